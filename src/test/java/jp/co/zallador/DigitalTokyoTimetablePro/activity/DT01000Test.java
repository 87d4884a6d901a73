/*
 * Checks the airline timetable DT01000 opened with history-style params: departure airport 1,
 * arrival airport 3 and the next Saturday. The test waits for the outbound table to fill, then
 * compares the airport names, the weekday suffix and the flight numbers in both directions.
 * Finally it presses search and reads the history file that the search writes. Using a Saturday
 * fixes which flights are expected.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 航空時刻表（2空港間の行き・帰りの便を利用日で） */
@RunWith(RobolectricTestRunner.class)
public class DT01000Test {

	/** 表の便名（1行目は空港名、2行目は見出し） */
	private static List<String> flights(LinearLayout table) {
		List<String> list = new ArrayList<>();
		// Child 0 is the airport row and child 1 the heading, so flights start at index 2. Each
		// row's flight number is read from dt01000_tableTitle_nikuName.
		for (int i = 2; i < table.getChildCount(); i++) {
			list.add(((TextView) table.getChildAt(i).findViewById(R.id.dt01000_tableTitle_nikuName)).getText().toString());
		}
		return list;
	}

	@Test
	public void flightsOutAndBackOnADate() throws Exception {
		TestSupport.installData();
		TestSupport.paidLicence();
		Context ctx = RuntimeEnvironment.getApplication();
		Calendar saturday = Calendar.getInstance();
		// The do-while adds a day before its first check, so the date is always in the future. If
		// today is Saturday, next week's Saturday is used.
		do {
			saturday.add(Calendar.DATE, 1);
		} while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
		// The date is formatted as compact yyyyMMdd, matching the date value in params.
		String date = new SimpleDateFormat("yyyyMMdd").format(saturday.getTime());

		// 履歴・ブックマークの行と同じ params：空港と利用日を選んで自動で検索する
		Intent intent = new Intent(ctx, DT01000.class)
				.putExtra("params", "gamenid=DT01000&dep_airportid=1&arv_airport_id=3&date=" + date);
		DT01000 screen = Robolectric.buildActivity(DT01000.class, intent).setup().get();
		LinearLayout out = (LinearLayout) screen.findViewById(R.id.dt01000_comeTable);
		LinearLayout back = (LinearLayout) screen.findViewById(R.id.dt01000_backTable);
		long end = System.currentTimeMillis() + 20000;
		// Results arrive asynchronously. The loop idles the main looper for up to 20 seconds until
		// the outbound table has rows; a timeout shows up only through the assertions that follow.
		while (out.getChildCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("東都空港", ((TextView) screen.findViewById(R.id.dt01000_start)).getText().toString());
		assertEquals("南島空港", ((TextView) screen.findViewById(R.id.dt01000_end)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.dt01000_riyohi_text2)).getText().toString().endsWith("（土）"));
		// 土曜：毎日運航の便と土日祝のみの便（平日のみの便はない）
		assertEquals("[MA301, MA305]", flights(out).toString());
		assertEquals("[MA302, MA306]", flights(back).toString());

		// 検索ボタン：同じ条件で検索し、履歴に利用日付きで残す
		screen.findViewById(R.id.dt01000_kukoSearch).performClick();
		assertEquals("[MA301, MA305]", flights(out).toString());
		List<String[]> history = CommonUtility.readFileLst(ctx, R.string.Comm_DT01000_History_File);
		// After both the start-up search and the button press, exactly one history row exists. Its
		// field 0 is the title and field 2 the full params, including the date.
		assertEquals(1, history.size());
		assertEquals("航空時刻表＞東都空港 → 南島空港", history.get(0)[0]);
		assertEquals("gamenid=DT01000&dep_airportid=1&arv_airport_id=3&date=" + date, history.get(0)[2]);
	}
}
