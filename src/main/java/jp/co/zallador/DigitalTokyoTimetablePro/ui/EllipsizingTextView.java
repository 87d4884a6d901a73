/*
 * Keeps the caller's untrimmed text in fullText and trims it again during measuring whenever the
 * text, the line limit or the available width has changed. fit tries candidate strings with
 * StaticLayout at the measured width and sets the result through setText. It raises
 * programmaticChange meanwhile so onTextChanged does not take that text as new caller text.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 行数の上限（setMaxLines）を超える文字列を切って末尾に「…」を付ける TextView
 * <p>isEllipsized() は、表示中の文字列が切られたかを返す。
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "…";

	/** 切る前の文字列 */
	private CharSequence fullText = "";
	private boolean isEllipsized;
	/** 文字列・幅・行数が変わり、切り直しが要る */
	private boolean isStale = true;
	/** 切った文字列を自分で設定している間 */
	private boolean programmaticChange;
	private int fittedWidth = -1;

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run after the super constructor, so fullText is "" here even if text
		// was set during it, and it is read back from the view.
		fullText = getText();
	}

	/**
	 * 表示中の文字列が切られたか
	 */
	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		isStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!programmaticChange) {
			fullText = text;
			isStale = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Fitting runs only with a positive width and when something changed; fittedWidth starts
		// at -1, so the first sized pass always fits.
		if (width > 0 && (isStale || width != fittedWidth)) {
			fittedWidth = width;
			isStale = false;
			if (fit(width)) {
				// The trimmed text can need a different height, so the view is measured again.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * 幅 width で行数の上限に収まるよう切る
	 * @return 表示する文字列を変えたとき true
	 */
	private boolean fit(int width) {
		int maxLines = getMaxLines();
		CharSequence shown = fullText;
		boolean ellipsized = false;
		if (maxLines > 0 && maxLines != Integer.MAX_VALUE && lineCount(fullText, width) > maxLines) {
			Layout layout = createLayout(fullText, width);
			// getLineEnd of the last allowed line gives the cut point, so with maxLines 2 only the
			// first two wrapped lines are kept.
			String working = fullText.subSequence(0, layout.getLineEnd(maxLines - 1)).toString();
			// 上限の行の終わりで切り、「…」が入るまで末尾を削る（行末の改行も除く）
			while (working.endsWith("\n")) {
				working = working.substring(0, working.length() - 1);
			}
			// Drops one character at a time until the text plus "…" fits; if nothing fits, only
			// "…" is shown.
			while (working.length() > 0 && lineCount(working + ELLIPSIS, width) > maxLines) {
				working = working.substring(0, working.length() - 1);
			}
			shown = working + ELLIPSIS;
			ellipsized = true;
		}
		isEllipsized = ellipsized;
		// The strings are compared as plain text, and returning without setText avoids another
		// layout pass.
		if (shown.toString().equals(getText().toString())) {
			return false;
		}
		programmaticChange = true;
		try {
			setText(shown);
		} finally {
			programmaticChange = false;
		}
		return true;
	}

	private int lineCount(CharSequence text, int width) {
		return createLayout(text, width).getLineCount();
	}

	private Layout createLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
