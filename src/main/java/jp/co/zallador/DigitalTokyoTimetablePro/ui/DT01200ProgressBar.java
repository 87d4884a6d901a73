/*
 * ProgressBar that draws its progress as a whole percentage in white text centred over the bar.
 * setProgress turns the value into text before passing it on, and onDraw paints that text after
 * the bar itself.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 進捗率テキスト付きProgressBarクラス
 *
 */
public class DT01200ProgressBar extends ProgressBar {

	/**
	 * ペイント
	 */
	Paint mPaint;
	/**
	 * ペイントテキスト
	 */
	String text;

	/**
	 * コンストラクター
	 *
	 * @param context : Context
	 */
	public DT01200ProgressBar(Context context) {
		super(context);
		initText();
	}

	/**
	 * コンストラクター
	 *
	 * @param context : Context
	 * @param attrs : AttributeSet
	 * @param defStyle : defStyle
	 */
	public DT01200ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	/**
	 * コンストラクター
	 *
	 * @param context : Context
	 * @param attrs : AttributeSet
	 */
	public DT01200ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	/**
	 * ProgressBar進捗率
	 * @param progress 進捗率:progress
	 */
	synchronized public void setProgress(int progress) {
		// The text is updated before the base call, so any redraw after it shows the new
		// percentage.
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	/** 画面の描画処理 */
	synchronized protected void onDraw(Canvas canvas) {
		// The text is drawn after super.onDraw so it sits on top of the bar.
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the text bounds' centre from the view's centre centres the text; centerY is
		// negative above the baseline, so the baseline lands below the middle.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}

	/**
	 * Text初期化
	 */
	private void initText()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		// The text size is a fixed 40 pixels.
		mPaint.setTextSize(40);
	}

	/**
	 * ProgressBarのText設定
	 */
	private void setText() {
		setText(this.getProgress());
	}

	/**
	 * 設定されたテキストをProgressBarに表示
	 */
	private void setText(int progress) {
		// The math is integer: progress 37 with max 80 gives 3700 / 80 = 46, shown as "46%".
		text = String.valueOf(progress * 100 / this.getMax()) + "%";
	}
}
