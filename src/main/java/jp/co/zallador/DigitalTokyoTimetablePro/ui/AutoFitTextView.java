/*
 * Shrinks the text size one pixel at a time until the widest line fits inside the compound
 * padding, never going below 8sp or above the size set in the layout. It refits whenever the text
 * or the width changes, and it measures with a private copy of the paint so that trial sizes do
 * not touch the view.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 幅に収まるまで文字を小さくする TextView
 * <p>レイアウトで指定した文字サイズを上限とし、一番長い行が幅に収まる大きさまで縮める
 * （下限は MIN_TEXT_SIZE_SP）。
 */
public class AutoFitTextView extends TextView {

	/** 縮める下限（sp） */
	private static final float MIN_TEXT_SIZE_SP = 8;

	/** 上限の文字サイズ（px） */
	private final float maxTextSize;
	/**
	 * 8sp converted to pixels and capped at maxTextSize, so a layout size below 8sp is never
	 * enlarged.
	 */
	private final float minTextSize;
	/**
	 * Scratch paint for trial measurements, copied from the view's paint before each fit.
	 */
	private final TextPaint testPaint = new TextPaint();

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read before any refit happens, so this is the size set in the layout.
		maxTextSize = getTextSize();
		minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				MIN_TEXT_SIZE_SP, context.getResources().getDisplayMetrics()));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// getWidth() is 0 before the first layout, so refitText returns early and onSizeChanged
		// does the first fit.
		refitText(text, getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText(), w);
		}
	}

	private void refitText(CharSequence text, int viewWidth) {
		// コンストラクタの中（maxTextSize 未設定）と、幅の決まる前は何もしない
		if (maxTextSize == 0 || viewWidth <= 0 || text == null) {
			return;
		}
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		testPaint.set(getPaint());
		float size = maxTextSize;
		testPaint.setTextSize(size);
		// Example: with max 40px and min 21px, sizes 40, 39 and so on are tried until the widest
		// line fits; if it never fits, the loop stops at 21 and the text may overflow.
		while (size > minTextSize && widestLine(text) > available) {
			// Math.max keeps the last step from going below the minimum when the gap is
			// fractional, so 21.5 steps to 21, not 20.5.
			size = Math.max(minTextSize, size - 1);
			testPaint.setTextSize(size);
		}
		// Skipping an unchanged size avoids a needless layout request from setTextSize.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private float widestLine(CharSequence text) {
		float widest = 0;
		// Splits on explicit line breaks only and keeps empty lines; soft wrapping is not taken
		// into account.
		for (String line : text.toString().split("\n", -1)) {
			widest = Math.max(widest, testPaint.measureText(line));
		}
		return widest;
	}
}
