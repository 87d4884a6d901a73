/*
 * Robolectric tests for the free-word search screen DT00400, which has three search buttons:
 * search_a finds stations and lists them in a plain ListView, search_b finds lines, and search_c
 * finds train names, both shown in an ExpandableListView. The screen is opened with a params
 * extra, as another app would open it, and then driven through the word field and the buttons.
 * Rows are taken straight from the adapters, clicked, and judged by the params of the next started
 * intent, which leads to DT00700, DT00800 or DT00900.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;

/** フリーワード検索（駅・路線・列車名） */
@RunWith(RobolectricTestRunner.class)
public class DT00400Test {

	/**
	 * Reads the text of one TextView inside a row built by an adapter; the cast fails if the id is
	 * not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void stationLineAndTrainFoundByFreeWord() throws Exception {
		TestSupport.installData();
		Context ctx = RuntimeEnvironment.getApplication();
		// 他のアプリからの呼び出し：search_query と search_type で駅を検索
		Intent intent = new Intent(ctx, DT00400.class).putExtra("params", "search_query=緑が丘&search_type=0");
		// With search_type=0 the station search has already run by the end of setup, with no
		// button pressed.
		DT00400 screen = Robolectric.buildActivity(DT00400.class, intent).setup().get();
		ListAdapter stations = ((ListView) screen.findViewById(R.id.dt00400_ListView)).getAdapter();
		assertEquals(1 + 1, stations.getCount()); // 緑が丘 + フッター
		// A null parent is enough here, since only the row's child views are read.
		View row = stations.getView(0, null, null);
		assertEquals("緑が丘", text(row, R.id.dt00400_ekiname));
		// The station row opens the station page with ekiid 2013 and the current time appended.
		row.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT00700.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("params").startsWith("gamenid=DT00700&ekiid=2013&time="));

		// 路線：路線ごとに方面（線区）を並べ、線区から縦型時刻表へ
		((EditText) screen.findViewById(R.id.dt00400_freeword)).setText("緑が丘");
		screen.findViewById(R.id.dt00400_search_b).performClick();
		// The adapter is read after the click, since the search produces the results shown in it.
		ExpandableListAdapter lines = ((ExpandableListView) screen.findViewById(R.id.dt00400_expandableListView)).getExpandableListAdapter();
		assertEquals(1, lines.getGroupCount());
		assertEquals("緑が丘線", text(lines.getGroupView(0, true, null, null), R.id.dt00400_road_header));
		// The line group has two direction rows; the second one opens the vertical timetable with
		// only senkuid=121.
		assertEquals(2, lines.getChildrenCount(0));
		lines.getChildView(0, 1, false, null, null).performClick();
		assertEquals("gamenid=DT00900&senkuid=121", shadowOf(screen).getNextStartedActivity().getStringExtra("params"));

		// 列車名：列車情報の行は列車詳細へ、線区の行はその列車名で縦型時刻表へ
		((EditText) screen.findViewById(R.id.dt00400_freeword)).setText("かいひん");
		screen.findViewById(R.id.dt00400_search_c).performClick();
		ExpandableListAdapter trains = ((ExpandableListView) screen.findViewById(R.id.dt00400_expandableListView)).getExpandableListAdapter();
		// Only a non-zero count is checked, so more than one train name may start with かいひん.
		assertTrue(trains.getGroupCount() > 0);
		String name = text(trains.getGroupView(0, true, null, null), R.id.dt00400_road_header);
		assertTrue(name, name.startsWith("かいひん"));
		View info = trains.getChildView(0, 0, false, null, null);
		assertEquals("列車情報", text(info, R.id.dt00400_road_child));
		info.performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT00800.class.getName(), next.getComponent().getClassName());
		// The id must be T11, one digit, X and two digits; which train comes first is left open.
		assertTrue(next.getStringExtra("params"), next.getStringExtra("params").matches("gamenid=DT00800&trainid=T11\\dX\\d\\d"));
	}

	@Test
	public void emptySearchTypeLineRowOfATrainAndNoHitSearches() throws Exception {
		TestSupport.installData();
		Context ctx = RuntimeEnvironment.getApplication();
		// 他のアプリから search_type が空で呼ばれても、検索文字列を入れて開く
		Intent intent = new Intent(ctx, DT00400.class).putExtra("params", "search_query=かいひん&search_type=");
		DT00400 screen = Robolectric.buildActivity(DT00400.class, intent).setup().get();
		EditText word = (EditText) screen.findViewById(R.id.dt00400_freeword);
		assertEquals("かいひん", word.getText().toString());
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.dt00400_expandableListView);

		// 列車名の線区の行：ほかのグループを描いた後でも、そのグループの列車 ID と名前で縦型時刻表へ
		screen.findViewById(R.id.dt00400_search_c).performClick();
		ExpandableListAdapter trains = groups.getExpandableListAdapter();
		String name = text(trains.getGroupView(0, true, null, null), R.id.dt00400_road_header);
		// Drawing the last group just before taking group 0's last child checks that a row's
		// target does not come from the group drawn most recently.
		trains.getGroupView(trains.getGroupCount() - 1, false, null, null);
		trains.getChildView(0, trains.getChildrenCount(0) - 1, false, null, null).performClick();
		String params = shadowOf(screen).getNextStartedActivity().getStringExtra("params");
		// The params carry date=0 and group 0's train id, and end with the name read from group
		// 0's header.
		assertTrue(params, params.matches("gamenid=DT00900&senkuid=\\d+&date=0&trainid=T11\\dX\\d\\d&trainname=" + name));

		// 該当なしの検索は前の結果を残さない
		word.setText("ＸＹＺ");
		screen.findViewById(R.id.dt00400_search_c).performClick();
		assertEquals(View.GONE, groups.getVisibility());
		// Each pass runs a hit and then a miss on one button, station search with its ListView and
		// line search with the expandable list, and the miss must hide the list the hit had just
		// shown.
		for (int button : new int[] { R.id.dt00400_search_a, R.id.dt00400_search_b }) {
			View list = button == R.id.dt00400_search_a ? screen.findViewById(R.id.dt00400_ListView) : groups;
			word.setText("緑が丘");
			screen.findViewById(button).performClick();
			assertEquals(View.VISIBLE, list.getVisibility());
			word.setText("ＸＹＺ");
			screen.findViewById(button).performClick();
			assertEquals(View.GONE, list.getVisibility());
		}
	}

	@Test
	public void blankWordIsRefusedWithoutSearching() {
		Context ctx = RuntimeEnvironment.getApplication();
		// No data is installed, since a blank word must be refused before any search runs.
		DT00400 screen = Robolectric.buildActivity(DT00400.class, new Intent(ctx, DT00400.class)).setup().get();
		((EditText) screen.findViewById(R.id.dt00400_freeword)).setText("　　");
		screen.findViewById(R.id.dt00400_search_a).performClick();
		assertEquals(ctx.getString(R.string.Message_M0029), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The result header stays hidden because no search ran.
		assertEquals(View.GONE, screen.findViewById(R.id.dt00400_header).getVisibility());
	}
}
