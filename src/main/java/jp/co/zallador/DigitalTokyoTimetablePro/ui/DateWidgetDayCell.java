/*
 * Draws one day of a month grid as a framed or filled square with its day number, and forwards
 * taps to an OnItemClick. setData, setSelected and setChanged only store values and call
 * invalidate, so onDraw always repaints from the stored fields. getDate rebuilds a Calendar from
 * those same fields.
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
 * カレンダーの日付セル
 * <p>選択（setSelected）は青、変更（setChanged）は赤で塗り、祝日は茶色、日曜は赤、土曜は青の
 * 文字で日を描く。表示月以外の日は灰色（簡易表示では空白で押せない）。
 * 押すと OnItemClick に知らせる。
 */
public class DateWidgetDayCell extends View {

	/**
	 * セルが押されたとき
	 */
	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private static final int COLOR_SELECTED = Color.rgb(0x33, 0x66, 0xCC);
	private static final int COLOR_CHANGED = Color.rgb(0xCC, 0x33, 0x33);
	private static final int COLOR_HOLIDAY = Color.rgb(0x99, 0x4C, 0x00);
	private static final int COLOR_BORDER = Color.rgb(0xDD, 0xDD, 0xDD);

	private OnItemClick itemClick;
	/** 簡易表示（表示月以外の日を出さない） */
	private final boolean bSimple;
	private boolean bSelected;
	private boolean bChanged;
	private boolean bHoliday;

	private int iYear;
	private int iMonth;
	private int iDay;
	private int iDayOfWeek;
	private int iShownMonth;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param width : 幅
	 * @param height : 高さ
	 * @param simple : true で表示月以外の日を空白にする
	 */
	public DateWidgetDayCell(Context context, int width, int height, boolean simple) {
		super(context);
		this.bSimple = simple;
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same test onDraw uses, so a simple-mode cell from another month,
				// which is left blank, never reports a tap.
				if (itemClick != null && !(bSimple && !isShownMonth())) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	/**
	 * 押されたときの通知先（null で押しても何もしない）
	 */
	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * 日付を設定する
	 * @param year : 年
	 * @param month : 月（0始まり）
	 * @param day : 日
	 * @param dayOfWeek : Calendar の曜日
	 * @param holiday : 祝日
	 * @param shownMonth : 表示月（0始まり）
	 */
	public void setData(int year, int month, int day, int dayOfWeek, boolean holiday, int shownMonth) {
		iYear = year;
		iMonth = month;
		iDay = day;
		iDayOfWeek = dayOfWeek;
		bHoliday = holiday;
		iShownMonth = shownMonth;
		invalidate();
	}

	/**
	 * セルの日付（0時0分）
	 */
	public Calendar getDate() {
		// clear() zeroes every field, so the time parts are 0 rather than the current time. iMonth
		// is 0-based as Calendar expects, so 1 gives February.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(iYear, iMonth, iDay);
		return calendar;
	}

	@Override
	public void setSelected(boolean selected) {
		bSelected = selected;
		// The super call keeps View's selected state in step, while bSelected alone picks the
		// colours in onDraw.
		super.setSelected(selected);
		invalidate();
	}

	public boolean isbSelected() {
		return bSelected;
	}

	public void setChanged(boolean changed) {
		bChanged = changed;
		invalidate();
	}

	public boolean isbChanged() {
		return bChanged;
	}

	private boolean isShownMonth() {
		return iMonth == iShownMonth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// iDay stays 0 until setData runs, so a cell that was never filled draws nothing.
		if (iDay == 0 || (bSimple && !isShownMonth())) {
			return;
		}
		boolean filled = bSelected || bChanged;
		// Selection wins over a change, and a cell with neither gets a light outline inset by one
		// pixel.
		paint.setColor(bSelected ? COLOR_SELECTED : bChanged ? COLOR_CHANGED : COLOR_BORDER);
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		canvas.drawRect(1, 1, w - 1, h - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		int textColor;
		// The first match wins, so a holiday on a Sunday gets the holiday colour and any filled
		// cell gets white text.
		if (filled) {
			textColor = Color.WHITE;
		} else if (!isShownMonth()) {
			textColor = Color.LTGRAY;
		} else if (bHoliday) {
			textColor = COLOR_HOLIDAY;
		} else if (iDayOfWeek == Calendar.SUNDAY) {
			textColor = Color.RED;
		} else if (iDayOfWeek == Calendar.SATURDAY) {
			textColor = Color.BLUE;
		} else {
			textColor = Color.BLACK;
		}
		paint.setColor(textColor);
		paint.setTextSize(Math.min(w, h) * 0.5f);
		// ascent() is negative and descent() positive, so subtracting their average centres the
		// text; with h 60, ascent -22 and descent 6, y = 30 + 8 = 38.
		float y = h / 2f - (paint.ascent() + paint.descent()) / 2f;
		canvas.drawText(String.valueOf(iDay), w / 2f, y, paint);
	}
}
