/*
 * Opens the transfer timetable DT01900 from the popup menu of the vertical timetable DT00900.
 * Choosing a start station, a transfer station and a line through it must add a second table under
 * the first. Tables are filled after setup returns, so each step that needs an adapter or child
 * view waits with TestSupport.waitUntil and reads private fields through ScreenTests.field.
 * station and cellText find cells in the first table's station column by header text. The end
 * reuses the same Intent to check a freshly opened screen and one recreated by the controller.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/** 乗継時刻表：DT00900 のメニューから開き、乗換駅で 2 本目の路線を加える */
@RunWith(RobolectricTestRunner.class)
public class DT01900Test {

	@Test
	public void secondLineAddedAtTransferStation() throws Exception {
		TestSupport.paidLicence();
		TestSupport.installData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		intent.putExtra("params", "gamenid=DT00900&senkuid=110&ekiid=2001&date=" + ScreenTests.weekday());
		final DT00900 timetable = Robolectric.buildActivity(DT00900.class, intent).setup().get();
		// The menu is opened only once DT00900's first table adapter exists, so the menu acts on a
		// loaded timetable.
		TestSupport.waitUntil(() -> ScreenTests.field(timetable, "tableAdapter1") != null);

		// メニューの項目0で DT01900 を開く
		timetable.findViewById(R.id.dt00900_btnMenu).performClick();
		// The menu is a PopupWindow, not a dialog, so its list is reached through the application
		// shadow's latest popup and android.R.id.list.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(android.R.id.list);
		// A null view with position 0 fires the list's item listener as if the first entry were
		// tapped.
		menu.performItemClick(null, 0, 0);
		Intent open = shadowOf(timetable).getNextStartedActivity();
		assertEquals(DT01900.class.getName(), open.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<DT01900> controller = Robolectric.buildActivity(DT01900.class, open).setup();
		final DT01900 screen = controller.get();
		TestSupport.waitUntil(() -> ScreenTests.field(screen, "adapter") != null);
		assertEquals("みなと線 空港方面", ((TextView) screen.findViewById(R.id.dt01900_table_tile)).getText().toString());
		BaseTableAdapter main = (BaseTableAdapter) ScreenTests.field(screen, "adapter");
		assertEquals(20, main.getColumnCount());

		// 中央を出発駅に、桜橋を乗換駅にする
		station(main, "中央").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dt01900_startEki).performClick();
		assertEquals("中央", ((TextView) screen.findViewById(R.id.dt01900_start_content)).getText().toString());
		station(main, "桜橋").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dt01900_transEki).performClick();

		// 桜橋を通る路線（JSE01901）から川沿線 北原方面を選ぶ
		Dialog lines = ShadowDialog.getLatestDialog();
		ListAdapter list = ((ListView) lines.findViewById(R.id.dt01900_popup_listview)).getAdapter();
		// Every row is built and checked, and the last match wins. If no row reads 川沿線（北原方面）,
		// choice stays null and the click below throws a NullPointerException.
		View choice = null;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, null);
			if (((TextView) row.findViewById(R.id.dt01900_listview_textView)).getText().toString().equals("川沿線（北原方面）")) {
				choice = row.findViewById(R.id.dt01900_listview_textView);
			}
		}
		choice.performClick();

		// 中央→桜橋の時刻表の下に、桜橋からの川沿線の表が加わる
		final LinearLayout added = (LinearLayout) screen.findViewById(R.id.dt01900_add_table_layout);
		// The added table is filled later, so the test waits for a child before it reads the end
		// station and the added title.
		TestSupport.waitUntil(() -> added.getChildCount() > 0);
		assertEquals("桜橋", ((TextView) screen.findViewById(R.id.dt01900_end_content)).getText().toString());
		assertTrue(((TextView) added.findViewById(R.id.dt01900_add_table_tile)).getText().toString().startsWith("川沿線"));
		// Once the route ends at the transfer station, the first table gets a new adapter rather
		// than having the old one changed; the reference comparison proves that.
		assertTrue(ScreenTests.field(screen.findViewById(R.id.dt01900_table), "adapter") != main);
		TestSupport.waitUntil(() -> ScreenTests.field(added.findViewById(R.id.dt01900_add_table), "adapter") != null);
		BaseTableAdapter second = (BaseTableAdapter) ScreenTests.field(added.findViewById(R.id.dt01900_add_table), "adapter");
		assertTrue(second.getColumnCount() > 0);
		// Row 0 of the header column in the added table is its first station, which must be the
		// transfer station 桜橋.
		assertEquals("桜橋", cellText(second.getView(0, -1, null, null), R.id.dt01900_a01_header));

		// 戻ってメニューからもう一度開くと、新しい画面も Intent の路線を表示する
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(DT01900.class, open).setup();
		final DT01900 again = controller.get();
		TestSupport.waitUntil(() -> ScreenTests.field(again, "adapter") != null);
		assertEquals("みなと線 空港方面", ((TextView) again.findViewById(R.id.dt01900_table_tile)).getText().toString());

		// 回転などで作り直された画面も、止めたときの表を描き直す
		final DT01900 rebuilt = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		TestSupport.waitUntil(() -> ScreenTests.field(rebuilt, "adapter") != null);
		assertEquals("みなと線 空港方面", ((TextView) rebuilt.findViewById(R.id.dt01900_table_tile)).getText().toString());
	}

	/** 駅名列の駅（タップで駅のポップアップを開く部分） */
	private static View station(BaseTableAdapter adapter, String name) {
		// Row r with column -1 gives that row's station column cell; the tappable part is the body
		// layout inside it, not the text view.
		for (int r = 0; r < adapter.getRowCount(); r++) {
			View cell = adapter.getView(r, -1, null, null);
			if (name.equals(cellText(cell, R.id.dt01900_a01_header))) {
				return cell.findViewById(R.id.dt01900_table_body_layout);
			}
		}
		// The station name becomes the failure message when no row matches.
		throw new AssertionError(name);
	}

	private static String cellText(View cell, int id) {
		return ((TableCellTextView) cell.findViewById(id)).getText();
	}
}
