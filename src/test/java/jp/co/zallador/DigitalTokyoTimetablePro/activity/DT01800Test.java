/*
 * Walks the line index from the area list to the line list, bookmarks a line, and opens it again
 * from the bookmark list. All of this is one test because each step uses the Intent or file left
 * by the previous one. Screens are chained by taking getNextStartedActivity and building the next
 * activity with it. The bookmark file written by the dialog's positive button is read back with
 * CommonUtility.readFileLst before the favourites list, also a DT01801, is checked.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 路線名INDEX（地域 → 路線一覧 → お気に入り登録 → お気に入り一覧） */
@RunWith(RobolectricTestRunner.class)
public class DT01800Test {

	@Test
	public void areaLinesListedAndOneBookmarked() throws Exception {
		TestSupport.installData();
		Context ctx = RuntimeEnvironment.getApplication();

		DT01800 index = Robolectric.buildActivity(DT01800.class, new Intent(ctx, DT01800.class)).setup().get();
		ListAdapter areas = ((ListView) index.findViewById(R.id.dt01800_listView)).getAdapter();
		assertEquals(2 + 1, areas.getCount()); // 2 地域 + フッター
		// getView with a null parent builds a fresh row outside the ListView. Clicking it starts
		// the next screen only because the row view carries its own click listener, not the list's
		// item listener.
		areas.getView(0, null, null).performClick();
		Intent toLines = shadowOf(index).getNextStartedActivity();
		// The area row's id and name travel in the params string; DT01801 shows the name in its
		// title below.
		assertEquals("gamenid=DT01801&areaid=1&areaname=都心・湾岸&gamen_type=NORMAL", toLines.getStringExtra("params"));

		DT01801 lines = Robolectric.buildActivity(DT01801.class, toLines).setup().get();
		assertEquals("路線名INDEX ＞ 都心・湾岸", ((TextView) lines.findViewById(R.id.dt01801_title)).getText().toString());
		ListAdapter rows = ((ListView) lines.findViewById(R.id.dt01801_listView)).getAdapter();
		assertEquals(2 + 1, rows.getCount()); // みなと線, 川沿線 + フッター
		android.view.View row = rows.getView(0, null, null);
		assertEquals("みなと線", ((TextView) row.findViewById(R.id.dt01801_item_textView)).getText().toString());

		// 登録ボタン：両方向を一つの名前で登録
		row.findViewById(R.id.dt01801_item_btnBookmark).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle after the positive button so the bookmark file is written before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String[]> saved = CommonUtility.readFileLst(ctx, R.string.Comm_BOOKMARK_File);
		// One tap saves two rows, one per direction. Column 2 is the target screen and column 3
		// its params, so senkuid 110 and 111 are the two directions of the same line.
		assertEquals(2, saved.size());
		assertEquals("縦型時刻表＞みなと線-空港方面", saved.get(0)[0]);
		assertEquals("DT00900", saved.get(0)[2]);
		assertEquals("gamenid=DT00900&senkuid=110", saved.get(0)[3]);
		assertEquals("gamenid=DT00900&senkuid=111", saved.get(1)[3]);

		// お気に入り一覧：方面名（JSE01300）付きで両方向
		index.findViewById(R.id.dt01800_llBookmark).performClick();
		// The favourites button starts DT01801 again, and its list comes from the bookmark file
		// just written.
		DT01801 favorites = Robolectric.buildActivity(DT01801.class, shadowOf(index).getNextStartedActivity()).setup().get();
		rows = ((ListView) favorites.findViewById(R.id.dt01801_listView)).getAdapter();
		assertEquals(2 + 1, rows.getCount());
		// Row 1 is the second saved direction. Clicking its name must open DT00900 with that row's
		// senkuid=111, not the first row's.
		row = rows.getView(1, null, null);
		assertEquals("中央方面", ((TextView) row.findViewById(R.id.dt01801_direction)).getText().toString());
		row.findViewById(R.id.dt01801_item_textView).performClick();
		Intent toTimetable = shadowOf(favorites).getNextStartedActivity();
		assertEquals(DT00900.class.getName(), toTimetable.getComponent().getClassName());
		assertTrue(toTimetable.getStringExtra("params").endsWith("senkuid=111"));
	}
}
