/*
 * Checks that the usage history list DT01400 merges rows from more than one history file and
 * reopens a screen. Rows are written directly, and one more is produced by pausing DT02100. The
 * list then shows the newest first, and tapping a row starts that screen with its stored params.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 利用履歴から見た画面を開き直す */
@RunWith(RobolectricTestRunner.class)
public class DT01400Test {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyRowReopensItsScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		// 航空時刻表の検索履歴（DT01000 が書く形）と、項目の欠けた行
		CommonUtility.writeFile(ctx, R.string.Comm_DT01000_History_File, new String[] { "航空時刻表＞東都空港 → 北浜空港", "DT01000",
				"gamenid=DT01000&dep_airportid=1&arv_airport_id=2&date=0", "20250101090000" }, Context.MODE_APPEND, 15);
		// This row has only three fields and is expected to be left out of the list.
		CommonUtility.writeFile(ctx, R.string.Comm_DT00800_History_File, new String[] { "列車情報＞", "DT00800", "20250102090000" },
				Context.MODE_APPEND, 15);
		// 案内画面を見て離れる（onPause で履歴を書く）
		Robolectric.buildActivity(DT02100.class, new Intent().putExtra("params", "gamenid=DT02100")).setup().pause();

		DT01400 screen = Robolectric.buildActivity(DT01400.class, new Intent()).setup().get();
		ListAdapter rows = ((ListView) screen.findViewById(R.id.dt01400_listView)).getAdapter();
		// Only two rows are listed, because the short row is skipped.
		assertEquals(2, rows.getCount());
		assertEquals("航空時刻表＞東都空港 → 北浜空港", text(rows.getView(1, null, null), R.id.dt01400_title));
		// The compact stored timestamp is shown split with slashes and colons.
		assertEquals("2025/01/01 09:00:00", text(rows.getView(1, null, null), R.id.dt01400_date));
		// Position 0 is the newest row, which is the one the pause wrote.
		View newest = rows.getView(0, null, null);
		assertEquals("空港行案内", text(newest, R.id.dt01400_title));

		newest.performClick();
		// Tapping the row starts DT02100 with the params it was opened with, and rebuilding the
		// screen shows its header title.
		Intent reopen = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT02100.class.getName(), reopen.getComponent().getClassName());
		assertEquals("gamenid=DT02100", reopen.getStringExtra("params"));
		DT02100 guide = Robolectric.buildActivity(DT02100.class, reopen).setup().get();
		assertEquals("空港行案内", text(guide.findViewById(R.id.base_header), R.id.head_title));
	}
}
