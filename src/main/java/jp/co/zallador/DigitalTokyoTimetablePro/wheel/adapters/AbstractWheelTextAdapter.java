/*
 * Base for wheel adapters whose items are text. For each position it inflates itemResource or
 * reuses convertView, finds the TextView either by itemTextResource or as the layout root, and
 * fills it from getItemText. Empty items use the same layout with no text, and observer
 * registration goes to the class's own DataSetObservable.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ホイールの文字列項目アダプタ
 * <p>項目は itemResource のレイアウトから作る。itemTextResource が NO_RESOURCE のときは、
 * レイアウトのルートが TextView ならそれに文字列を入れる。サブクラスは getItemsCount と
 * getItemText を実装し、色などは getItem を上書きして super.getItem の戻り値に設定する。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 文字列のビューIDを指定しない */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	/** 項目のレイアウト */
	protected int itemResource;
	/** 項目内の文字列ビューのID */
	protected int itemTextResource;

	private final DataSetObservable observable = new DataSetObservable();

	/**
	 * コンストラクタ
	 * @param context : Context
	 * @param itemResource : 項目のレイアウト
	 * @param itemTextResource : 項目内の TextView のID（NO_RESOURCE 可）
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 項目の文字列
	 * @param index : 項目の位置
	 * @return 文字列
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// 範囲外は表示しない（WheelView が getEmptyItem を使う）
		if (index < 0 || index >= getItemsCount()) {
			// The index is checked against getItemsCount, and a null return is replaced by a plain
			// View in WheelView.buildItems.
			return null;
		}
		// attachToRoot is false, so the parent only supplies layout params and the caller adds the
		// view itself.
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		TextView textView = getTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text is shown as empty, so a reused view never keeps the previous item's
			// text.
			textView.setText(text != null ? text : "");
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// 項目と同じ高さにするため同じレイアウトを空文字で使う
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		TextView textView = getTextView(view);
		if (textView != null) {
			textView.setText("");
		}
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResource == NO_RESOURCE) {
			// With no ID set, the root itself must be a TextView; any other root gets no text and
			// is returned unchanged.
			return view instanceof TextView ? (TextView) view : null;
		}
		// findViewById gives null when the ID is not in the layout, and the caller then sets no
		// text.
		return (TextView) view.findViewById(itemTextResource);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
