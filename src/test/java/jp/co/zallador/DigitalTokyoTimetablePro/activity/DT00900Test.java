/*
 * Checks the vertical line timetable. For a weekday, it lists one direction's trains in order of
 * departure from the first station. Switching direction rebuilds the table, a new Intent for
 * another line shows that line, and the header bookmark adds "line-direction" to the line-name
 * favourites. The table is built asynchronously, so each check waits on the private tableAdapter1
 * field through reflection, and a rebuild is detected by a change of adapter instance. The trains
 * helper reads each column's header and its first-station cell.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/** 縦型時刻表：指定日の列車が時刻順に並び、方面を切り替えられる */
@RunWith(RobolectricTestRunner.class)
public class DT00900Test {

	@Test
	public void lineTimetableForADateInTimeOrderAndOtherDirection() throws Exception {
		TestSupport.paidLicence();
		TestSupport.installData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		// DT00700 の方面ボタンと同じ形（senkuid, ekiid）に日付を付ける
		intent.putExtra("params", "gamenid=DT00900&senkuid=110&ekiid=2001&date=" + ScreenTests.weekday());
		// The controller is kept so the screen can be paused and stopped later in the test.
		org.robolectric.android.controller.ActivityController<DT00900> controller = Robolectric.buildActivity(DT00900.class, intent).setup();
		final DT00900 screen = controller.get();
		final TextView routeArea = (TextView) screen.findViewById(R.id.dt00900_tvRouteArea);
		TestSupport.waitUntil(() -> ScreenTests.field(screen, "tableAdapter1") != null);
		// The route area shows the line name and the direction on two lines.
		assertEquals("みなと線\n空港方面", routeArea.getText().toString());

		// 平日のみなと線空港方面：普通15本・快速2本・特急3本（休日だけの臨時列車は出ない）、中央の発車順
		List<String[]> trains = trains(screen);
		// Twenty columns are expected: 15 local, 2 rapid and 3 limited express trains, with 1101M
		// first.
		assertEquals(20, trains.size());
		assertEquals("1101M", trains.get(0)[1]);
		assertEquals(15, count(trains, "普通"));
		assertEquals(2, count(trains, "快速"));
		assertEquals(3, count(trains, "特急"));
		// last starts at -1, so the first train passes. Each first-station time must parse as an
		// integer and must not decrease; equal times are allowed.
		int last = -1;
		for (String[] t : trains) {
			int time = Integer.parseInt(t[2]);
			assertTrue(t[1] + " " + t[2], time >= last);
			last = time;
		}

		// 反対方面へ
		final BaseTableAdapter before = (BaseTableAdapter) ScreenTests.field(screen, "tableAdapter1");
		screen.findViewById(R.id.dt00900_btnUp).performClick();
		TestSupport.waitUntil(() -> ScreenTests.field(screen, "tableAdapter1") != before);
		assertEquals("みなと線\n中央方面", routeArea.getText().toString());
		trains = trains(screen);
		assertEquals(20, trains.size());
		assertEquals("1102M", trains.get(0)[1]);

		// 停止したまま別の路線を Intent で開くと、その路線を表示する
		controller.pause().stop();
		Intent other = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		other.putExtra("params", "gamenid=DT00900&senkuid=120&ekiid=2001");
		final DT00900 second = Robolectric.buildActivity(DT00900.class, other).setup().get();
		TestSupport.waitUntil(() -> ScreenTests.field(second, "tableAdapter1") != null);
		assertEquals("緑が丘線\n高原方面", ((TextView) second.findViewById(R.id.dt00900_tvRouteArea)).getText().toString());
	}

	/** 見出しの登録ボタンで保存した路線は、路線名INDEX のお気に入りに「線区-方面」で出て、その時刻表を開く */
	@Test
	public void headerBookmarkListedInLineFavourites() throws Exception {
		TestSupport.paidLicence();
		TestSupport.installData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		intent.putExtra("params", "gamenid=DT00900&senkuid=110");
		final DT00900 screen = Robolectric.buildActivity(DT00900.class, intent).setup().get();
		TestSupport.waitUntil(() -> ScreenTests.field(screen, "tableAdapter1") != null);
		// The bookmark button opens a confirmation dialog. Its positive button saves the line, and
		// idle() runs any posted work before the favourites are read.
		screen.findViewById(R.id.head_btnBookmark).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent toFavourites = new Intent(RuntimeEnvironment.getApplication(), DT01801.class);
		// areaid and areaname are left empty, and gamen_type FAVORITE selects the favourites list.
		toFavourites.putExtra("params", "gamenid=DT01801&areaid=&areaname=&gamen_type=FAVORITE");
		DT01801 favourites = Robolectric.buildActivity(DT01801.class, toFavourites).setup().get();
		ListAdapter rows = ((ListView) favourites.findViewById(R.id.dt01801_listView)).getAdapter();
		// Row 0 is expected to be the entry just saved; it is built with a null parent.
		TextView name = (TextView) rows.getView(0, null, null).findViewById(R.id.dt01801_item_textView);
		assertEquals("みなと線-空港方面", name.getText().toString());
		name.performClick();
		// Tapping the favourite opens the timetable with params ending in senkuid=110.
		assertTrue(shadowOf(favourites).getNextStartedActivity().getStringExtra("params").endsWith("senkuid=110"));
	}

	/** 表の列（列車）ごとに、見出し（種別・列車名, 列車番号）と最初の駅の時刻 */
	private static List<String[]> trains(DT00900 screen) throws Exception {
		// Each adapter column is one train. Row -1 is the header and row 0 the first station. The
		// entry holds the type and name, the train number, and the first time.
		BaseTableAdapter adapter = (BaseTableAdapter) ScreenTests.field(screen, "tableAdapter1");
		List<String[]> list = new ArrayList<>();
		for (int c = 0; c < adapter.getColumnCount(); c++) {
			List<String> head = ScreenTests.cellTexts(adapter.getView(-1, c, null, null));
			List<String> first = ScreenTests.cellTexts(adapter.getView(0, c, null, null));
			list.add(new String[] { head.get(0), head.get(1), first.get(0) });
		}
		return list;
	}

	private static int count(List<String[]> trains, String type) {
		int n = 0;
		for (String[] t : trains) {
			// startsWith lets a header text such as 特急みなとライナー count under 特急.
			n += t[0].startsWith(type) ? 1 : 0;
		}
		return n;
	}
}
