/*
 * Supplies one PDFPage for each page of the renderer to a list-style widget. It reuses the views
 * the widget hands back and rebinds them to the requested position.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidPlus.graphics.pdf.PdfRenderer;

public class PDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final PdfRenderer mRenderer;
	private Handler handler;
	private boolean fitFlg;

	public PDFPageAdapter(Context c, PdfRenderer pPdfRenderer, Handler inhandler, boolean infitFlg) {
		mContext = c;
		mRenderer = pPdfRenderer;
		handler = inhandler;
		fitFlg = infitFlg;
	}

	/**
	 * Defaults to fitting each page within the parent.
	 */
	public PDFPageAdapter(Context c, PdfRenderer pPdfRenderer, Handler inhandler) {
		mContext = c;
		mRenderer = pPdfRenderer;
		handler = inhandler;
		fitFlg = true;
	}

	@Override
	public int getCount() {
		return mRenderer.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PDFPage pageView;
		if (convertView == null) {
			// New views take the parent's current size as their fit target; reused views keep the
			// size they were created with.
			pageView = new PDFPage(mContext, mRenderer, new Point(parent.getWidth(), parent.getHeight()), handler, fitFlg);
		} else {
			pageView = (PDFPage) convertView;
		}
		// blank clears the old bitmap and spinner first, so a reused view shows white until
		// setPage's render arrives.
		pageView.blank(position);
		pageView.setOnNotInUse(false);

		pageView.setPage(position);
		return pageView;
	}

}
