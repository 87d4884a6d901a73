/*
 * Writes two rows straight into the bookmark file, opens the bookmark list DT01300, and follows
 * the only listed row into DT02200. The guide must show the row's title and load its HTML page
 * from the files directory. Pausing the guide then writes one history row, read back from its own
 * history file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 外国語案内の画面をブックマークの行から開く */
@RunWith(RobolectricTestRunner.class)
public class DT02200Test {

	@Test
	public void guideOpenedFromItsBookmarkRow() throws Exception {
		TestSupport.installData();
		Context ctx = RuntimeEnvironment.getApplication();
		// 空港行案内（DT02100）の行は一覧に出さない
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File,
				new String[] { "空港行案内", "空港行案内", "DT02100", "gamenid=DT02100", "20250101120000" }, Context.MODE_APPEND);
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File,
				new String[] { "概要", "概要", "DT02200", "gamenid=DT02200", "20250101130000" }, Context.MODE_APPEND);

		DT01300 bookmarks = Robolectric.buildActivity(DT01300.class, new Intent()).setup().get();
		// Idle so the list is filled and its rows are attached before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) bookmarks.findViewById(R.id.dt01300_listView);
		// A count of 1 proves the DT02100 row was left out, so child 0 is the DT02200 row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("概要", ((TextView) list.getChildAt(0).findViewById(R.id.dt01300_title)).getText().toString());
		list.getChildAt(0).performClick();

		ActivityController<DT02200> controller = Robolectric.buildActivity(DT02200.class, shadowOf(bookmarks).getNextStartedActivity()).setup();
		DT02200 guide = controller.get();
		assertEquals("概要", ((TextView) guide.findViewById(R.id.head_title)).getText().toString());
		// The page file must exist under travel/, named after the screen id, before its URL is
		// compared.
		File page = new File(ctx.getFilesDir(), "travel/DT02200.html");
		assertTrue(page.isFile());
		assertEquals("file://" + page.getAbsolutePath(), shadowOf((WebView) guide.findViewById(R.id.dt02100_webView)).getLastLoadedUrl());

		// 離れると閲覧履歴（利用履歴一覧が読む）に残る
		controller.pause();
		// History is written on pause. Size 1 shows that one visit makes one row, with name,
		// screen id and params in columns 0 to 2.
		List<String[]> history = CommonUtility.readFileLst(ctx, R.string.Comm_DT02200_History_File);
		assertEquals(1, history.size());
		assertEquals("概要", history.get(0)[0]);
		assertEquals("DT02200", history.get(0)[1]);
		assertEquals("gamenid=DT02200", history.get(0)[2]);
	}
}
