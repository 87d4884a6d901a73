/*
 * Exercises the station information screen, opened with the same params string that the
 * station-name search sends. It checks the name, kana and lines read from the installed data; the
 * departure-board URL that the WebView loads after a 300 ms delay; the Intent a direction button
 * sends to the line timetable; replacing the station from the walking-distance dialog; and
 * changing the departure date and time through the calendar and wheel dialog. The helpers read
 * TextViews, advance the main looper's clock, and search the view tree for a calendar day cell.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DateWidgetDayCell;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;

/** 駅情報：路線と方面（データから）、方面から路線時刻表へ、徒歩圏の駅、出発時刻案内の日時 */
@RunWith(RobolectricTestRunner.class)
public class DT00700Test {

	/**
	 * Common prefix of every departure-board URL. The tests append the encoded station, then year,
	 * month, day, hour and minute, then number=2.
	 */
	private static final String DEPARTURES = "https://sp.timetable-service.example/sp/digital2/ekideptime2.php?node=";

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// The application context is used only to build Intents and to read resources.
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	/** 駅名検索（DT00703）の一覧と同じ Intent で開く */
	private DT00700 open(String ekiid, String time) {
		// The params hold gamenid, ekiid and a 12-digit yyyyMMddHHmm time. setup() runs create,
		// start and resume, so the views are filled when this method returns.
		Intent intent = new Intent(ctx, DT00700.class);
		intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiid + "&time=" + time);
		return Robolectric.buildActivity(DT00700.class, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(DT00700 screen, int id) {
		// Ids are looked up under base_content rather than across the whole window.
		return text(screen.findViewById(R.id.base_content), id);
	}

	/** 出発時刻案内のページ（300ms 後に読み込む） */
	private static String departures(DT00700 screen) {
		// idleFor advances the main looper's clock by 300 ms, which runs the delayed load. Without
		// it, getLastLoadedUrl would still return null or the previously loaded page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf((WebView) screen.findViewById(R.id.dt00700_webview)).getLastLoadedUrl();
	}

	@Test
	public void stationPageShowsItsLinesAndADirectionOpensThatLine() throws Exception {
		DT00700 screen = open("2003", "202503051230");
		assertEquals("港町(東京都)", text(screen, R.id.dt00700_tvEkiName));
		assertEquals("みなとまち", text(screen, R.id.dt00700_tvEkiNameKana));
		ViewGroup lines = (ViewGroup) screen.findViewById(R.id.dt00700_layouLines);
		assertEquals(1, lines.getChildCount());
		// Each child of the lines layout is a wrapper whose first child holds one line's name and
		// its two direction buttons.
		View line = ((ViewGroup) lines.getChildAt(0)).getChildAt(0);
		assertEquals("みなと線", text(line, R.id.dt00700_tvLineName));
		assertEquals("空港方面", text(line, R.id.dt00700_btnDown));
		assertEquals("中央方面", text(line, R.id.dt00700_btnUp));
		// The station name is URL-encoded as Shift_JIS. The twelve-digit time is split into fields
		// without leading zeros, so 1230 becomes hour=12&minute=30.
		assertEquals(DEPARTURES + URLEncoder.encode("港町", "Shift_JIS") + "&year=2025&month=3&day=5&hour=12&minute=30&number=2",
				departures(screen));

		// The direction button opens the line timetable with the line id and the station id only;
		// no time is passed on.
		line.findViewById(R.id.dt00700_btnUp).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT00900.class.getName(), next.getComponent().getClassName());
		assertEquals("gamenid=DT00900&senkuid=111&ekiid=2003", next.getStringExtra("params"));
	}

	@Test
	public void stationWithinWalkingDistanceReplacesThePage() {
		DT00700 screen = open("2003", "202503051230");
		screen.findViewById(R.id.dt00700_ImaBtnWalk).performClick();
		// The walking-distance dialog is the latest one shown. A count of 1 means the data has
		// exactly one station within walking distance.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dt00700_listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("川辺", text(row, R.id.dt00700_item_textView));
		assertEquals("(徒歩7分)", text(row, R.id.dt00700_listview_textView_distance));

		// Clicking a row replaces the station in the same activity: the name, the lines and the
		// departure URL all switch, and no new Intent is started.
		row.performClick();
		assertEquals("川辺(東京都)", text(screen, R.id.dt00700_tvEkiName));
		ViewGroup lines = (ViewGroup) screen.findViewById(R.id.dt00700_layouLines);
		assertEquals("川沿線", text(((ViewGroup) lines.getChildAt(0)).getChildAt(0), R.id.dt00700_tvLineName));
		// Only the encoded node of the new station is compared here; the time fields that follow
		// it are not checked.
		assertTrue(departures(screen).startsWith(DEPARTURES + "%90%EC%95%D3&"));
	}

	@Test
	public void departuresFromADayChosenInTheCalendarAndATimeOnTheWheels() {
		DT00700 screen = open("2003", CommonUtility.getCurrentFormatDateYMDHM());
		// The initial load is drained first, so the later departures() call returns the URL built
		// from the chosen day and time.
		departures(screen);
		screen.findViewById(R.id.btn_searchTime).performClick();
		// idle() runs the posted work, so the picker dialog exists before getLatestDialog is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		dayCell(dialog.getWindow().getDecorView(), CommonUtility.getFormatString(tomorrow.getTime(), "yyyyMMdd")).performClick();
		((WheelView) dialog.findViewById(R.id.wheelView01)).setCurrentItem(7);
		((WheelView) dialog.findViewById(R.id.wheelView02)).setCurrentItem(45);
		dialog.findViewById(R.id.btn_search).performClick();
		// The node is the fixed encoding for the station opened with ekiid 2003. Year, month and
		// day come from tomorrow, with the month adjusted by +1.
		assertEquals(DEPARTURES + "%8D%60%92%AC&year=" + tomorrow.get(Calendar.YEAR) + "&month=" + (tomorrow.get(Calendar.MONTH) + 1)
				+ "&day=" + tomorrow.get(Calendar.DAY_OF_MONTH) + "&hour=7&minute=45&number=2", departures(screen));
	}

	/** カレンダーの日付セル */
	private static DateWidgetDayCell dayCell(View view, String yyyyMMdd) {
		if (view instanceof DateWidgetDayCell
				&& yyyyMMdd.equals(CommonUtility.getFormatString(((DateWidgetDayCell) view).getDate().getTime(), "yyyyMMdd"))) {
			return (DateWidgetDayCell) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DateWidgetDayCell cell = dayCell(((ViewGroup) view).getChildAt(i), yyyyMMdd);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}
}
