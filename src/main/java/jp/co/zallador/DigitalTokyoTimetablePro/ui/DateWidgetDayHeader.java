/*
 * Draws one weekday heading of the calendar as a grey box with the name centred the same way as
 * DateWidgetDayCell, chosen by the Calendar weekday passed to setData.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * カレンダーの曜日見出しのセル
 */
public class DateWidgetDayHeader extends View {

	/** Calendar.SUNDAY(1)〜SATURDAY(7) の名前 */
	private static final String[] WEEK_DAY_NAMES = { "日", "月", "火", "水", "木", "金", "土" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Defaults to Sunday, so a header drawn before setData shows the first name.
	 */
	private int weekDay = Calendar.SUNDAY;

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param width : 幅
	 * @param height : 高さ
	 */
	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 曜日を設定する
	 * @param weekDay : Calendar の曜日
	 */
	public void setData(int weekDay) {
		this.weekDay = weekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		// The paint is still in its default fill style here, and the one-pixel inset leaves a gap
		// between headers.
		canvas.drawRect(1, 1, w - 1, h - 1, paint);
		// 日曜は赤、土曜は青
		paint.setColor(weekDay == Calendar.SUNDAY ? Color.RED : weekDay == Calendar.SATURDAY ? Color.BLUE : Color.BLACK);
		paint.setTextSize(Math.min(w, h) * 0.5f);
		float y = h / 2f - (paint.ascent() + paint.descent()) / 2f;
		// Calendar weekdays run from 1 to 7, hence the minus one; any other value indexes outside
		// the array.
		canvas.drawText(WEEK_DAY_NAMES[weekDay - 1], w / 2f, y, paint);
	}
}
