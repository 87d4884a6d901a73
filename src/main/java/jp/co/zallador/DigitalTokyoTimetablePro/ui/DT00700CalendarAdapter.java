/*
 * Builds one month calendar view for each entry of the year/month map list. getView inflates or
 * reuses an item view and computes a square cell width from the screen width. It then adds a
 * weekday header and six rows of seven day cells, and fills the cells with consecutive dates
 * starting from the first day of the week that holds the 1st. The selected, changed and holiday
 * date lists are read at the same position as the month, so all four lists run in parallel. The
 * cell list and parent are replaced on each build, while searchday keeps the last cell found
 * selected.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * カレンダー Adapter
 */
public class DT00700CalendarAdapter  extends BaseAdapter {
	/**
	 * 前月スイッチボタン
	 */
	Button btn_preMonth;
	/**
	 * 次月スイッチボタン
	 */
	Button btn_nextMonth;
	/**
	 * カレンダーの上部の時間
	 */
	TextView top_Date;
	/**
	 * カレンダーのセル幅
	 */
	private int Cell_Width = 0;
	/**
	 * カレンダー設定：意味は曜日の開始日設定である。デフォルトは1
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * 選択済みのデータ
	 */
	private DateWidgetDayCell searchday;
	/**
	 * Context
	 */
	private Context mContext;
	/**
	 * 表示年月のMAPリスト
	 */
	private List<Map<String,String>> calendars;
	/**
	 * 画面幅
	 */
	private int w;
	/**
	 * 選択済の日付リスト
	 */
	private List<List<String>> calSelectedLists;
	/**
	 * 変更済の日付リスト
	 */
	private List<List<String>> calChangedLists;
	/**
	 * 祝日のリスト
	 */
	private List<List<String>> calHolidayList;
	/**
	 * 外部から設置されるClickファクトリー
	 */
	public DateWidgetDayCell.OnItemClick mOnItemClick;
	/**
	 * parent
	 */
	private ViewGroup mparent;
	/**
	 * カレンダーのcell
	 */
	private ArrayList<DateWidgetDayCell > days;


	/**
	* コンストラクタ
	 * @param Context : Context
	 * @param calendars : List<Map<String,String>>
	 * @param calSelectedLists : List<List<String>>
	 * @param calChangedLists : List<List<String>>
	 * @param calHolidayList : List<List<String>>
	 * @param w : 画面幅
	 * @param onItemClick : onItemClick
	*/
	public DT00700CalendarAdapter(Context Context,
								  List<Map<String,String>> calendars,List<List<String>> calSelectedLists,
								  List<List<String>> calChangedLists,List<List<String>> calHolidayList,
								  int w,DateWidgetDayCell.OnItemClick onItemClick)
	{
		// The lists are kept by reference, so changes the caller makes show on the next getView; w
		// is the width that the seven cells and three spacing gaps share.
		this.mContext = Context;
		this.calendars = calendars;
		this.calSelectedLists = calSelectedLists;
		this.calChangedLists = calChangedLists;
		this.calHolidayList = calHolidayList;
		this.mOnItemClick = onItemClick;
		this.w = w;
	}

	@Override
	public int getCount() {
		// There is one item per month map, and the three date lists are read at the same position,
		// so each must have at least as many entries as calendars.
		return calendars.size();
	}

	@Override
	public Object getItem(int position) {
		// Ignores position and returns the cell most recently matched in a selected list, or null
		// before any match.
		return searchday;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A month view is inflated only when no recycled view is given; a recycled view has its
		// previous month removed and is filled again for this position.
		if (convertView == null) {
			// The item layout's root is cast to LinearLayout below, so it must be one.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dt00700_calendar_item, parent, false);
		} else if (convertView.getTag() instanceof View) {
			((LinearLayout) convertView).removeView((View) convertView.getTag());
		}
			mparent = parent;
			// days and mparent are replaced on each view filled, so clearChoices acts only on the
			// cells of the month built most recently.
			days = new ArrayList<DateWidgetDayCell>();
			// The cell width removes three spacing gaps and splits the rest in seven: with w 1080
			// and spacing 12, (1080 - 36) / 7 = 149.14, truncated to 149, which is used as both
			// the width and the height of a day cell.
			LinearLayout layout;
			// セル幅
			Cell_Width = (int) ((w - mContext.getResources().getDimension(R.dimen.dt00700_spacing) * 3) / 7);
			// Year and Month are numeric strings, and Month is 1-based; a missing key or
			// non-numeric text throws here.
			int year = Integer.parseInt(calendars.get(position).get("Year"));
			int month = Integer.parseInt(calendars.get(position).get("Month"));
			// 表示月の情報取得
			Calendar calStartDate = getCalendarStartDate(year,month,Calendar.getInstance());
			// カレンダーの追加
			layout = generateCalendarMain(year,month,days);
			((LinearLayout)convertView).addView(layout);
			// The tag keeps the month layout so that a later reuse of this view can remove it
			// before a new one is added.
			convertView.setTag(layout);
			// 表示の更新
			updateCalendar(
					calStartDate, layout, days,
					calSelectedLists.get(position), calChangedLists.get(position), calHolidayList.get(position),
					(month -1));
			convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	/**
	 * クリアデータ
	 */
	public void clearChoices(){
		// Only the cells of the last month built are cleared; getView must have run first, because
		// days is null until then.
		for(DateWidgetDayCell cell: days){
			cell.setSelected(false);
		}
	}

	/**
	 * Layoutを作成する
	 * @param orientation 0 が　水平表示を制御する。1 は縦表示を制御する。
	 * @return layout
	 */
	private LinearLayout createLayout(int orientation){
		// Every row and column wraps its content and is centred, so the month's size comes from
		// the fixed cell sizes.
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		layout.setLayoutParams(params);
		layout.setOrientation(orientation);
		return layout;
	}

	/**
	 * 曜日の表示を設定
	 * @return headerLayout
	 */
	private View generateCalendarHeader() {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayHeader day = null;
		// Header labels come from DayStyle.getWeekDay with the same iFirstDayOfWeek used for
		// dates, so the columns line up; each header is 40 high.
		for (int i = 0; i < 7; i++) {
			day = new DateWidgetDayHeader(mContext, Cell_Width, 40);
			day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
			layout.addView(day);
		}
		return layout;
	}

	/**
	 * カレンダーの構造を動的作成
	 * @param year　:　表示年
	 * @param month　:　表示月
	 * @param days　:　cell List
	 * @return layout
	 */
	private LinearLayout generateCalendarMain(int year,int month,ArrayList<DateWidgetDayCell> days) {
		LinearLayout layout = createLayout(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		// 曜日の行
		layout.addView(generateCalendarHeader());
		// Clearing before the rows are added leaves exactly 42 cells in row order, which
		// updateCalendar walks by index.
		days.clear();

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.YEAR, year);
		startCalendar.set(Calendar.MONTH, month - 1);
		startCalendar.set(Calendar.DATE, 1);
		// Six rows always fit a month, since a 31-day month starting on the last column spans six
		// weeks; any extra cells show dates of the next month.
		for (int i = 0; i < 6; i++) {//固定に6行表示
			layout.addView(generateCalendarRow(days));
		}
		return layout;
	}


	/**
	 * 一行の追加
	 * @return layout
	 */
	private View generateCalendarRow(ArrayList<DateWidgetDayCell> days) {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayCell day = null;
		for (int i = 0; i < 7; i++) {
			// Each cell is square and starts with the outside click handler; updateCalendar may
			// remove it for changed dates.
			day = new DateWidgetDayCell(mContext, Cell_Width, Cell_Width,false);
			day.setItemClick(mOnItemClick);
			days.add(day);
			layout.addView(day);
		}
		return layout;
	}

	/**
	 * カレンダー開始時間の設定
	 * @return cal
	 */
	private Calendar getCalendarStartDate(int year,int month,Calendar cal) {
		// month is 1-based and is turned into Calendar's 0-based MONTH; the Calendar passed in is
		// changed in place and returned.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.setFirstDayOfWeek(iFirstDayOfWeek);
		UpdateStartDateForMonth(cal);
		return cal;
	}

	/**
	 * 月の1日を含む週の開始日にカレンダーを移動する
	 * @param cal:Calendar
	 */
	private void UpdateStartDateForMonth(Calendar cal) {
		// Moving to the 1st before the rewind makes the grid begin in the week that holds the
		// month's first day.
		cal.set(Calendar.DATE, 1);
		getCalendarStartDate(cal);
	}

	/**
	 * 時刻を0時にし、週の開始曜日までカレンダーを戻す
	 * @param cal:Calendar
	 */
	private void getCalendarStartDate(Calendar cal) {
		// Hour, minute and second are zeroed; milliseconds are left as they were.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		int iCurrentDay = 0;
		// iDay is the number of days from the week start to cal's weekday. For a Monday start, a
		// Sunday (1) gives 1 - 2 = -1, which becomes 6, so the grid backs up six days to the
		// Monday before.
		if (iStartDay == Calendar.MONDAY) {
			iDay = cal.get(Calendar.DAY_OF_WEEK);
			iDay -= Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// For a Sunday start, DAY_OF_WEEK minus 1 is the offset: a 1st on a Wednesday (4) gives 3,
		// so cal moves back three days to Sunday.
		if (iStartDay == Calendar.SUNDAY) {
			iDay = cal.get(Calendar.DAY_OF_WEEK);
			iCurrentDay = iDay - Calendar.SUNDAY;
			if (iCurrentDay >= 0) {
				iDay = iCurrentDay;
			} else {
				iDay = 6;
			}
		}
		// Only Sunday and Monday starts set iDay; any other start leaves it at 0, and the grid
		// begins on the 1st itself.
		cal.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * カレンダーの更新
	 * @param calStartDate : Calendar
	 * @param layout : LinearLayout
	 * @param days : Cell List
	 * @param calSelectedList1 : 選択済みのCell
	 * @param calSelectedList2 : DateWidgetDayCellのClickファクトリー削除しCell背景を変えるCell
	 * @param calHolidayList : 祝祭日のためのCell
	 * @param iToday : 表示月（0始まり）
	 */
	private void updateCalendar(Calendar calStartDate,LinearLayout layout,
								List<DateWidgetDayCell>  days,
								List<String> calSelectedList1,List<String> calSelectedList2,List<String> calHolidayList,
								int iToday){
		// The start time is copied into a new Calendar so that stepping forward day by day leaves
		// calStartDate unchanged.
		Calendar iSelected = Calendar.getInstance();
		iSelected.setTimeInMillis(calStartDate.getTimeInMillis());
		// Cell i gets the start date plus i days, so the 42 cells cover six full weeks across
		// month borders.
		for (int i = 0; i < days.size(); i++) {
			final int year = iSelected.get(Calendar.YEAR);
			final int month = iSelected.get(Calendar.MONTH);
			final int day = iSelected.get(Calendar.DATE);
			final int dayOfWeek = iSelected.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);
			// year/(month+1)/day
			String s = year+"/"+(month+1)+"/"+day;
			boolean isSelected = false;
			if(calSelectedList1.contains(s)){
				// When several cells match, searchday ends on the last one; it is not reset when
				// none match.
				searchday = dayCell;
				isSelected = true;
			}
			dayCell.setSelected(isSelected);
			// A changed date is marked and loses its click handler, so tapping it starts nothing;
			// cells are rebuilt on each getView, so other months get the handler again.
			if(calSelectedList2.contains(s)){
				dayCell.setChanged(true);
				dayCell.setItemClick(null);
			}else{
				dayCell.setChanged(false);
			}
			boolean isToday = false;
			// The local isToday is true when the date is in the holiday list, not when it is the
			// current date.
			if (calHolidayList.contains(s)){
				isToday = true;
			}
			// iToday is the shown month, 0-based like month, so setData gets both the cell's month
			// and the month on show.
			dayCell.setData(year, month, day, dayOfWeek, isToday, iToday);
			iSelected.add(Calendar.DATE, 1);
		}
		layout.invalidate();
	}

	/**
	 * カレンダータイトルの更新
	 * @param date : Calendar
	 */
	private void UpdateCurrentMonthDisplay(Calendar date){
		int year = date.get(Calendar.YEAR);
		// Calendar's MONTH is 0-based, so 1 is added for the 年/月 title.
		int month = date.get(Calendar.MONTH) + 1;
		String StrSelectDate = year + "年" + month +"月";
		top_Date.setText(StrSelectDate);
	}
}
