/*
 * Exercises the train-number search screen DT03100 against the installed data set. It checks input
 * validation, choosing a day type from a popup list, reading the expandable result list, opening
 * the vertical timetable, and clearing results when nothing matches. Every search runs on one
 * activity instance, so the entered number, the chosen day type and the line name carry over from
 * each step to the next.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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

/** 列車番号検索：番号で列車を探し、その列車の縦型時刻表を開く */
@RunWith(RobolectricTestRunner.class)
public class DT03100Test {

	@Test
	public void trainFoundByNumberOpensItsTimetable() throws Exception {
		// The data must be in place before the activity is built, so that its searches find the
		// stub trains.
		TestSupport.installData();
		DT03100 screen = Robolectric.buildActivity(DT03100.class,
				new Intent(RuntimeEnvironment.getApplication(), DT03100.class)).setup().get();

		// 番号が空（全角空白だけ）なら M0075
		((EditText) screen.findViewById(R.id.dt03100_freeword)).setText("　");
		// A query of only a full-width space counts as empty, so the search stops at message
		// M0075.
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(screen.getString(R.string.Message_M0075),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 2001M を平日で探す（同じ番号の休日ダイヤの列車は出ない）
		((EditText) screen.findViewById(R.id.dt03100_freeword)).setText("2001M");
		screen.findViewById(R.id.dt03100_btnClass).performClick();
		// The day-type choices appear in a popup window, not in the activity, so the list is
		// looked up through the application's latest popup by the platform list id.
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(android.R.id.list);
		// Position 1 is the choice whose label 平日 is asserted next. The view argument may be null
		// because only the position and id are used.
		classes.performItemClick(null, 1, 1);
		assertEquals("平日", ((TextView) screen.findViewById(R.id.dt03100_btnClass)).getText().toString());
		screen.findViewById(R.id.btn_search).performClick();

		ExpandableListView results = (ExpandableListView) screen.findViewById(R.id.dt03100_expandableListView);
		ExpandableListAdapter adapter = results.getExpandableListAdapter();
		// Weekday filtering leaves one group (the train number) with one child (its line and day
		// type), even though a holiday train shares the same number.
		assertEquals(1, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		TextView group = (TextView) adapter.getGroupView(0, true, null, results).findViewById(R.id.dt03100_road_header);
		assertEquals("2001M", group.getText().toString());
		View child = adapter.getChildView(0, 0, true, null, results);
		assertEquals("みなと線（空港方面）　平日", ((TextView) child.findViewById(R.id.dt03100_road_child)).getText().toString());

		// 線区をタップすると、その列車を指定して縦型時刻表を開く
		child.performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT00900.class.getName(), open.getComponent().getClassName());
		// The params carry the line id, the train id and date=0. date=0 is the day-type id that
		// asks the engine for the 平日 timetable (see JseEngineTest).
		assertEquals("gamenid=DT00900&senkuid=110&trainid=T110W18&date=0", open.getStringExtra("params"));

		// 該当する列車がなければ、前の結果を消して見つからないと伝える
		((EditText) screen.findViewById(R.id.dt03100_freeword)).setText("9999X");
		screen.findViewById(R.id.btn_search).performClick();
		// A failed search hides the whole result list with GONE and does not leave the earlier
		// 2001M result visible.
		assertEquals(View.GONE, results.getVisibility());
		assertEquals("指定された列車が見つかりません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) screen.findViewById(R.id.dt03100_freeword)).setText("2002M");
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, results.getVisibility());
		((EditText) screen.findViewById(R.id.dt03100_lineName)).setText("緑が丘線");
		screen.findViewById(R.id.btn_search).performClick();
		// The line name narrows a search that otherwise matches. 2002M on 平日 is found until 緑が丘線
		// is added, and then nothing remains.
		assertEquals(View.GONE, results.getVisibility());

		// 他のアプリから空の検索文字列で呼ばれても、欄を空のまま開く
		DT03100 empty = Robolectric.buildActivity(DT03100.class,
				new Intent(RuntimeEnvironment.getApplication(), DT03100.class).putExtra("params", "search_query=")).setup().get();
		// A params extra whose search_query value is empty leaves the field empty and raises no
		// error.
		assertEquals("", ((EditText) empty.findViewById(R.id.dt03100_freeword)).getText().toString());
	}
}
