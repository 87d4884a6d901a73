/*
 * Opens the train information screen the way a user does. It builds the line timetable for a
 * weekday, waits for the timetable's table adapter, finds the column whose header holds train
 * number 2001M and clicks the first cell in that header, then builds the train screen from the
 * Intent the click starts. It checks the train number, name, running-day text and stop list. It
 * then opens the calendar, asserts that every selected day of the current month is a weekday, and
 * picks one to redraw the stops for that day. The helpers walk the view tree and read rows of the
 * stop table.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DateWidgetDayCell;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/** 列車情報：時刻表の列車から開き、停車駅と時刻、運転日を見る */
@RunWith(RobolectricTestRunner.class)
public class DT00800Test {

	@Test
	public void trainStopsAndRunningDaysFromTimetableColumn() throws Exception {
		TestSupport.paidLicence();
		TestSupport.installData();
		String date = ScreenTests.weekday();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		intent.putExtra("params", "gamenid=DT00900&senkuid=110&ekiid=2001&date=" + date);
		final DT00900 timetable = Robolectric.buildActivity(DT00900.class, intent).setup().get();
		// The table is filled asynchronously, so waitUntil polls the private tableAdapter1 field
		// through reflection until it is set.
		TestSupport.waitUntil(() -> ScreenTests.field(timetable, "tableAdapter1") != null);

		// 列車見出し（特急みなとライナー 2001M）をタップ
		BaseTableAdapter table = (BaseTableAdapter) ScreenTests.field(timetable, "tableAdapter1");
		View header = null;
		for (int c = 0; c < table.getColumnCount() && header == null; c++) {
			// In this adapter, row -1 is the header row. The loop stops at the first column whose
			// header texts contain 2001M.
			View h = table.getView(-1, c, null, null);
			if (ScreenTests.cellTexts(h).contains("2001M")) {
				header = h;
			}
		}
		// The click goes to the first TableCellTextView found inside the header, not to the header
		// view itself.
		first(header).performClick();
		Intent open = shadowOf(timetable).getNextStartedActivity();
		// The train screen receives the train id together with the same date the timetable was
		// opened for.
		assertEquals("gamenid=DT00800&trainid=T110W18&date=" + date, open.getStringExtra("params"));
		DT00800 screen = Robolectric.buildActivity(DT00800.class, open).setup().get();

		assertTrue(text(screen, R.id.dt00800_tvTrainNo).contains("2001M"));
		assertTrue(text(screen, R.id.dt00800_tvTrainName).contains("みなとライナー"));
		assertTrue(text(screen, R.id.dt00800_tvRunningDay).contains("平日"));
		// 停車駅（通過駅は出ない）と着・発時刻
		assertEquals("[中央,,8:20, 海浜公園,8:30,8:31, 空港,8:40,]", stops(screen).toString());

		// カレンダー：今月の土日は運転せず（平日の列車）、運転日をタップするとその日の時刻になる
		screen.findViewById(R.id.dt00800_btnCalendar).performClick();
		GridView months = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		DateWidgetDayCell weekday = null;
		Calendar now = Calendar.getInstance();
		// Only position 0 of the month grid is scanned, and all day cells found inside it are
		// collected.
		for (DateWidgetDayCell cell : cells(months.getAdapter().getView(0, null, months), new ArrayList<>())) {
			Calendar d = cell.getDate();
			int dow = d.get(Calendar.DAY_OF_WEEK);
			// Cells from neighbouring months are skipped by comparing MONTH. isbSelected marks the
			// running days, and weekday ends up as the last selected day of the current month.
			if (d.get(Calendar.MONTH) == now.get(Calendar.MONTH) && cell.isbSelected()) {
				assertTrue(d.getTime().toString(), dow != Calendar.SATURDAY && dow != Calendar.SUNDAY);
				weekday = cell;
			}
		}
		weekday.performClick();
		// Calendar.MONTH is zero-based, so 1 is added to match the displayed date text.
		int m = weekday.getDate().get(Calendar.MONTH) + 1, d = weekday.getDate().get(Calendar.DATE);
		assertEquals(m + "月" + d + "日の時刻", text(screen, R.id.dt00800_tvDispDate));
		// After switching the date, the same three stops are expected for that running day.
		assertEquals(3, stops(screen).size());
	}

	/**
	 * Depth-first search that returns the first TableCellTextView in the tree, or null if there is
	 * none.
	 */
	private static View first(View v) {
		if (v instanceof TableCellTextView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Appends every DateWidgetDayCell to out in tree order and returns that same list.
	 */
	private static List<DateWidgetDayCell> cells(View v, List<DateWidgetDayCell> out) {
		if (v instanceof DateWidgetDayCell) {
			out.add((DateWidgetDayCell) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			cells(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** 停車駅の行（見出し行の後）: 駅名,着,発 */
	private static List<String> stops(DT00800 screen) {
		TableLayout rows = (TableLayout) screen.findViewById(R.id.dt00800_timetables);
		List<String> out = new ArrayList<>();
		// Starts at index 1 to skip the heading row. Each stop becomes name,arrival,departure; the
		// first station has an empty arrival and the last an empty departure.
		for (int i = 1; i < rows.getChildCount(); i++) {
			TableRow row = (TableRow) rows.getChildAt(i);
			out.add(text(row, R.id.dt00800_tvEki) + "," + text(row, R.id.dt00800_tvArv) + "," + text(row, R.id.dt00800_tvDep));
		}
		return out;
	}

	private static String text(Object parent, int id) {
		// Accepts either a View or an Activity as the parent; any other type throws
		// ClassCastException.
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
