/*
 * Overrides the threshold check so filtering runs for any input length, including empty text,
 * which lets the adapter's full list appear before anything is typed.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 入力が空でも候補（履歴）を出せる AutoCompleteTextView
 */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 文字数に関係なく候補を絞り込む（空欄のときはアダプタの全件＝履歴が候補になる）
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
