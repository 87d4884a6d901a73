/*
 * Renders one month grid per list position: each view gets a year-month heading and a grid made of
 * a weekday header row and six week rows of day cells. The grid starts on the Sunday on or before
 * the 1st. getView computes the cell width, builds the grid, works out the first visible date,
 * then walks 42 consecutive days. For each day it sets the cell's selected, changed and holiday
 * flags from that position's lists. top_Date and Cell_Width are shared fields that getView resets
 * before the helpers that read them run.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

public class MySimpleCalendarAdapter extends BaseAdapter {
    private Context mContext;
	public DateWidgetDayCell.OnItemClick mOnItemClick;

	/**
	 * Each calendars entry holds "Year" and a 1-based "Month" as strings. The three lists below
	 * are parallel to it by position, and each holds date keys like "2024/3/5", with no zero
	 * padding.
	 */
	private List<Map<String, String>> calendars;
	private List<List<String>> calSelectedLists;
	private List<List<String>> calChangedLists;
	private List<List<String>> calHolidayList;

	/**
	 * Pixel width of every header and day cell, recomputed in getView before any grid is
	 * generated.
	 */
	private int Cell_Width = 0;
	/**
	 * Fixed to Sunday in this class, though UpdateStartDateForMonth also handles a Monday start.
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;

	/**
	 * Heading of the view currently being bound; UpdateCurrentMonthDisplay writes into it.
	 */
	TextView top_Date;
	private int width;

	public MySimpleCalendarAdapter(Context c, List<Map<String, String>> calendars,
								   List<List<String>> calSelectedLists,
								   List<List<String>> calChangedLists,
								   List<List<String>> calHolidayList,
								   int width, DateWidgetDayCell.OnItemClick mOnItemClick) {
		mContext = c;
        this.calendars = calendars;
        this.calSelectedLists = calSelectedLists;
        this.calChangedLists = calChangedLists;
        this.calHolidayList = calHolidayList;
		this.mOnItemClick = mOnItemClick;
		this.width = width;
    }

	@Override
	public int getCount() {
		return calendars.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are filled on every call; a recycled convertView first has the month grid it was
		// built with removed, so it shows the month at this position.
		if(convertView == null){

			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.calendar_item, parent, false);
		} else {
			((LinearLayout)convertView).removeView((View)convertView.getTag());
		}

			Calendar calStartDate;
			ArrayList<DateWidgetDayCell> alCells = new ArrayList<DateWidgetDayCell>();
			LinearLayout llMain = null;

			// top_Date must be assigned before getCalendarStartDate writes the heading. The cell
			// width then splits the given width, less three spacing dimensions, into 14 parts:
			// width 1080 and spacing 12 give (1080 - 36) / 14 = 74 after truncation.
			top_Date = (TextView)convertView.findViewById(R.id.Top_Date);
			//列幅
			Cell_Width = (int)((width - mContext.getResources().getDimension(R.dimen.spacing) * 3) / 14f);

			// Month is 1-based here, and a missing or non-numeric value throws
			// NumberFormatException.
			int year = Integer.parseInt(calendars.get(position).get("Year"));
			int month = Integer.parseInt(calendars.get(position).get("Month"));

			calStartDate= getCalendarStartDate(year, month, Calendar.getInstance());
			// Fills alCells with 42 cells in row order, so cell i shows the start date plus i
			// days.
			llMain = generateCalendarMain(year, month, alCells);
			((LinearLayout)convertView).addView(llMain);
			// The tag holds the grid so a later reuse of this convertView can remove it before
			// adding a new one.
			convertView.setTag(llMain);
			// The last argument is the shown month as a 0-based value, matching Calendar.MONTH.
			updateCalendar(calStartDate, llMain, alCells, calSelectedLists.get(position), calChangedLists.get(position), calHolidayList.get(position), month-1);
			convertView.setBackgroundColor(Color.WHITE);

		return convertView;
	}

	private LinearLayout createLayout(int iOrientation)
	{
		LinearLayout llLayout = new LinearLayout(mContext);
		llLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llLayout.setOrientation(iOrientation);
		return llLayout;
	}

	private View generateCalendarHeader()
	{		
		LinearLayout llHeader = createLayout(LinearLayout.HORIZONTAL);
		
		// Seven labels ordered from iFirstDayOfWeek, each Cell_Width wide and 46 high.
		for (int iI = 0; iI < 7; iI++)
		{
			DateWidgetDayHeader day =	new DateWidgetDayHeader(mContext, Cell_Width, 46);
											
			day.setData(DayStyle.getWeekDay(iI, iFirstDayOfWeek));
			llHeader.addView(day);
		}
		return llHeader;		
	}

	private LinearLayout generateCalendarMain(int year, int month, ArrayList<DateWidgetDayCell> alCells)
	{
		LinearLayout llMain = createLayout(LinearLayout.VERTICAL);
		llMain.setBackgroundColor(Color.WHITE);
		llMain.addView(generateCalendarHeader());
		alCells.clear();
		Calendar calStartDate = Calendar.getInstance();
		calStartDate.set(Calendar.YEAR, year);
		calStartDate.set(Calendar.MONTH, month-1);
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		// Six rows cover every month: at most 6 leading days plus 31 days is 37, which is under
		// 42.
		for (int iI = 0; iI < 6; iI++)
		{
			llMain.addView(generateCalendarRow(alCells));
		
		}
		return llMain;
	}
		
	private View generateCalendarRow(ArrayList<DateWidgetDayCell> alCells)
	{		
		LinearLayout llRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iI = 0; iI < 7; iI++)
		{
			// Square cells, Cell_Width on each side, all sharing the adapter's click listener.
			DateWidgetDayCell day = new DateWidgetDayCell(mContext,
												Cell_Width, Cell_Width,
												true);
			day.setItemClick(mOnItemClick);
			alCells.add(day);

			llRow.addView(day);
		}		
		return llRow;		
	}

	/**
	 * Mutates and returns the passed Calendar, moving it to the first day shown in the grid.
	 */
	private Calendar getCalendarStartDate(int year, int month, Calendar calStartDate)
	{
		calStartDate.set(Calendar.YEAR, year);
		calStartDate.set(Calendar.MONTH, month-1);
		calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		UpdateStartDateForMonth(calStartDate);

		return calStartDate;
	}

	private void UpdateStartDateForMonth(Calendar calStartDate)
	{
		// The heading is written while the date is still the 1st, before it is moved back into the
		// previous month.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		UpdateCurrentMonthDisplay(calStartDate);

		// iDay counts back from the 1st to the week start. With Sunday first, March 1 2024 is a
		// Friday (DAY_OF_WEEK 6), so iDay is 5 and the start becomes Sunday February 25. With
		// Monday first, a Sunday 1st gives -1, which maps to 6.
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY)
		{
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
			{
				iDay = 6;
			}
		}

		if (iStartDay == Calendar.SUNDAY)
		{
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
			{
				iDay = 6;
			}			
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}
	
	private void updateCalendar(Calendar calStartDate, LinearLayout llMain, List<DateWidgetDayCell> alCells,
								List<String> calSelectedList, List<String> calChangeList, List<String> calHolidayList, int month)
	{
		// Works on a copy, so the caller's calStartDate is not advanced.
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int iI = 0; iI < alCells.size(); iI++)
		{
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = alCells.get(iI);
			// Key format matches the list entries: the month is made 1-based and no field is zero
			// padded.
			String selectDay = iYear + "/" + (iMonth+1) + "/" + iDay;
			dayCell.setSelected(calSelectedList.contains(selectDay));
			if(calChangeList.contains(selectDay)) {
				dayCell.setChanged(true);
			} else {
				dayCell.setChanged(false);
			}
			dayCell.setData(iYear, iMonth, iDay, iDayOfWeek, calHolidayList.contains(selectDay), month);
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		llMain.invalidate();
	}

	private void UpdateCurrentMonthDisplay(Calendar calCalendar)
	{
		// For March 2024 this gives "2024年3月".
		String mText = calCalendar.get(Calendar.YEAR) + "年"
				+ (calCalendar.get(Calendar.MONTH)+1) + "月";
		top_Date.setText(mText);
	}




}
