/*
 * Abstract adapter that a fixed-header table reads its size, cell views, cell sizes and view types
 * from. Subclasses supply all data, and the base class only keeps a DataSetObservable so the table
 * can register for change notices.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * TableFixHeaders のアダプタ
 * <p>行・列の -1 は固定の見出し（行 -1 が上の見出し行、列 -1 が左の見出し列、両方 -1 が左上）。
 * 本体は行 0..getRowCount()-1、列 0..getColumnCount()-1。
 * getItemViewType は 0..getViewTypeCount()-1 を返し、同じ種別のセルが再利用される。
 */
public abstract class BaseTableAdapter {

	/**
	 * Holds every registered observer, and notifyDataSetChanged broadcasts through it, so an
	 * observer hears nothing until it has been registered here.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public abstract int getRowCount();

	public abstract int getColumnCount();

	/**
	 * セルのビュー
	 * @param row : 行（-1 は見出し行）
	 * @param column : 列（-1 は見出し列）
	 * @param convertView : 再利用するビュー（同じ種別）、または null
	 * @param parent : 表
	 * @return ビュー
	 */
	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	/** 列の幅（px）。-1 は見出し列 */
	public abstract int getWidth(int column);

	/** 行の高さ（px）。-1 は見出し行 */
	public abstract int getHeight(int row);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * データや大きさが変わったことを表に知らせる（表はセルを並べ直す）
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
