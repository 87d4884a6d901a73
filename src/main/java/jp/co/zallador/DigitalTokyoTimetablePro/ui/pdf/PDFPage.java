/*
 * Shows one PDF page as a bitmap inside a view that the adapter reuses across positions. setPage
 * records the page number, shows a spinner and starts a MyThread. That thread opens the page under
 * a lock shared by all instances, computes a fitted size, renders through drawPage and posts the
 * bitmap to myHandler. myHandler installs the bitmap only if the page number still matches, so a
 * view reused for another page ignores late results. onMeasure and onLayout size the image and
 * centre the spinner.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidPlus.graphics.pdf.PdfRenderer;

import java.util.ArrayList;

/**
 * ViewGroup containing the bitmap of a PDF page drawn at some appropriate
 * scale. Optionally has a ProgressBar as a child.
 *
 */

public class PDFPage extends ViewGroup {
	protected int mPageNumber;
	private ImageView mEntire; // Image rendered at the appropriate size
	private ImageView mPatch;
	protected final Context mContext;

	private ProgressBar progressBar;

	// Page size fitted to the parent view
	protected Point mSize;
	// Parent view's size
	private Point mParentSize;
	protected ArrayList<ArrayList<PointF>> mDrawing;
	/**
	 * Static, so rendering is serialized across every PDFPage instance rather than per view.
	 */
	private static String pagelock = "1";

	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

	private boolean onNotInUse;
	private BitMapContorl mEntireBmh, mPatchBmh;
	private Handler handler;
	private boolean fitFlg;
	private PdfRenderer mRenderer;
	/**
	 * Caches each page's native width and height by page number, so later renders of the same page
	 * reuse them.
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

	public PDFPage(final Context context, PdfRenderer pPdfRenderer, Point parentSize, Handler inhandler,
			boolean infitFlg) {
		super(context);
		handler = inhandler;
		mContext = context;
		mParentSize = parentSize;
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitMapContorl();
		mPatchBmh = new BitMapContorl();
		fitFlg = infitFlg;
		mRenderer = pPdfRenderer;
	}

	/**
	 * Returns the view to an empty state. The ImageView is cleared before setBm(null) recycles its
	 * bitmap, so it never draws a recycled bitmap.
	 */
	public void reinit() {
		mPageNumber = 0;
		if (mSize == null) {
			mSize = mParentSize;
		}
		if (mEntire != null) {
			mEntire.setImageBitmap(null);
			mEntireBmh.setBm(null);
		}
		if (mPatch != null) {
			mPatch.setImageBitmap(null);
			mPatchBmh.setBm(null);
		}
		if (progressBar != null) {
			removeView(progressBar);
			progressBar = null;
		}
	}

	public void blank(int page) {
		reinit();
		mPageNumber = page;
		setBackgroundColor(BACKGROUND_COLOR);
	}

	// Renders the page, retrying after garbage collection when memory runs out
	private Bitmap drawPage(int sizeX, int sizeY, PdfRenderer.Page pPage, int page, int depth) {
		// A newer setPage may have changed mPageNumber in the meantime; returning null makes
		// myHandler skip this result.
		if (page != mPageNumber) {
			return null;
		}
		Bitmap bm = null;
		try {
			double rate = 1;
			// Landscape sizes render at twice the resolution, so a 1528x1080 fit becomes a
			// 3056x2160 bitmap that FIT_CENTER scales back down.
			if (sizeX > sizeY) {
				rate = 2;
			}
			int intsx = (int) (sizeX * rate);
			int intsy = (int) (sizeY * rate);
			bm = Bitmap.createBitmap(intsx, intsy, Bitmap.Config.ARGB_8888);
			pPage.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			// The page is closed here on success, so callers must not close it again.
			pPage.close();
			return bm;
		} catch (OutOfMemoryError e) {
			// Requests a collection and retries at the same size, returning null after 50 retries;
			// a null bitmap leaves the spinner showing.
			System.gc();
			if (depth + 1 <= 50) {
				return drawPage(sizeX, sizeY, pPage, page, depth + 1);
			} else {
				return null;
			}
		}
	}

	public void setPage(final int page) {
		Message message = new Message();
		handler.sendMessage(message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		if (progressBar != null) {
			removeView(progressBar);
		}
		progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);

		addView(progressBar, lp);

		mPageNumber = page;
		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}
		setBackgroundColor(BACKGROUND_COLOR);
		// Render the page in the background
		mEntire.setImageBitmap(null);
		// Recycles the previous page's bitmap only after the ImageView has let go of it.
		mEntireBmh.setBm(null);
		MyThread th = new MyThread(myHandler, mRenderer, page);
		th.start();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores results for a page this view no longer shows, as when it was reused for
			// another position before rendering finished.
			if (msg.arg1 == mPageNumber) {
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null) {
					mEntire.setImageBitmap(bm);
					mEntireBmh.setBm(bm);
					// The white background covers the view while loading and is made transparent
					// once a bitmap is shown.
					setBackgroundColor(Color.TRANSPARENT);
					if (progressBar != null) {
						removeView(progressBar);
						progressBar = null;
					}
					requestLayout();
				}
			}
		}
	};

	public class MyThread extends Thread {
		private Handler myTHandler;
		private PdfRenderer renderer;
		private int pageNum;
		public MyThread(Handler h, PdfRenderer rend, int pn) {
			myTHandler = h;
			renderer = rend;
			pageNum = pn;
		}
		@Override
		public void run() {
			synchronized (pagelock) {
				// Checks again after taking the lock, since the view may have moved to another
				// page while this thread waited.
				if (pageNum != mPageNumber) return;

				// Renders only while the renderer has input and its closeFlg is "0"; otherwise no
				// message is sent and the spinner stays.
				if (renderer.mInput != null && renderer.closeFlg.equals("0")) {
					PdfRenderer.Page currentPage = null;
					try {
						currentPage = renderer.openPage(pageNum);
					} catch (IllegalStateException e) {
						// If opening fails, closes the renderer's current page and opens again; if
						// that close also fails, the current-page reference is cleared before the
						// second attempt.
						try {
							renderer.getmCurrentPage().close();
						} catch (IllegalStateException e1) {
							renderer.setmCurrentPage(null);
						}
						currentPage = renderer.openPage(pageNum);
					}
					PointF pageSize = mPageSizes.get(pageNum);
					if (pageSize == null) {
						pageSize = new PointF(currentPage.getWidth(), currentPage.getHeight());
						mPageSizes.put(pageNum, pageSize);
					}
					if (fitFlg) {
						// Scales by the tighter axis to keep the aspect ratio: a 595x842 page in a
						// 1080x1920 parent gives s = min(1.815, 2.280) = 1.815, so mSize becomes
						// 1080x1528.
						float s = Math.min(mParentSize.x / pageSize.x, mParentSize.y / pageSize.y);
						mSize = new Point((int) (pageSize.x * s), (int) (pageSize.y * s));
					} else {
						// Without fitting, the bitmap takes the parent's full size whatever the
						// page's proportions.
						mSize = mParentSize;
					}
					Bitmap bytes = drawPage(mSize.x, mSize.y, currentPage, pageNum, 0);
					Message msg = new Message();
					msg.arg1 = pageNum;
					msg.obj = bytes;
					myTHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// Uses the fitted page size only when the parent imposes no constraint; otherwise it takes
		// the size offered.
		int width = View.MeasureSpec.getMode(parentWidthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mSize.x
				: View.MeasureSpec.getSize(parentWidthMeasureSpec);
		int height = View.MeasureSpec.getMode(parentHeightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mSize.y
				: View.MeasureSpec.getSize(parentHeightMeasureSpec);
		setMeasuredDimension(width, height);

		if (progressBar != null) {
			// Limits the spinner to half the parent's shorter side, for example 540 for a
			// 1080x1920 parent. OR-ing the mode with the size builds the measure spec.
			int w = Math.min(mParentSize.x, mParentSize.y) / 2;
			progressBar.measure(View.MeasureSpec.AT_MOST | w, View.MeasureSpec.AT_MOST | w);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;

		if (mEntire != null) {
			// The image fills the whole view, and its FIT_CENTER scale type keeps the page's
			// proportions.
			mEntire.layout(0, 0, w, h);
		}


		if (progressBar != null) {
			int pw = progressBar.getMeasuredWidth();
			int ph = progressBar.getMeasuredHeight();
			progressBar.layout((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
		}
	}

	public int getPage() {
		return mPageNumber;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar inprogressBar) {
		progressBar = inprogressBar;
	}

	public boolean isOnNotInUse() {
		return onNotInUse;
	}

	/**
	 * The adapter sets this to false each time it binds the view.
	 */
	public void setOnNotInUse(boolean inonNotInUse) {
		onNotInUse = inonNotInUse;
	}

}
