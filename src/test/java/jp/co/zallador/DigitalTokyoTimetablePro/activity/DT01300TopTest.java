/*
 * Pins a bookmark as the top screen and checks that a launcher start of DT00100 opens it. The top
 * button on the list row asks for confirmation with M0082. Confirming stores the row under the top
 * setting file. DT00100 is then polled until it starts the pinned screen, which is built to
 * confirm the params carry through.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** お気に入りをトップ画面に設定し、起動画面（DT00100）がそれを開く */
@RunWith(RobolectricTestRunner.class)
public class DT01300TopTest {

	@Test
	public void pinnedBookmarkOpensAtStart() throws Exception {
		TestSupport.installData();
		TestSupport.paidLicence();
		Context ctx = RuntimeEnvironment.getApplication();
		String[] row = { "交通機関・料金", "交通機関・料金", "DT02300", "gamenid=DT02300", "20250101120000" };
		// The list reads this single row, so it appears at child 0.
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File, row, Context.MODE_APPEND);

		// 一覧の行のトップボタン → 確認（M0082）→ トップ画面に設定
		DT01300 bookmarks = Robolectric.buildActivity(DT01300.class, new Intent()).setup().get();
		// The looper is idled so the list rows exist before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) bookmarks.findViewById(R.id.dt01300_listView);
		list.getChildAt(0).findViewById(R.id.btn_top).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.Message_M0082), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The top setting is the bookmark's five fields joined with commas.
		assertEquals(String.join(",", row), CommonUtility.getStrProperty(ctx, R.string.Comm_Top_Setting_File, ctx.getString(R.string.Comm_Top_bookmark)));

		// ランチャーからの起動：トップ画面に設定した画面を params 付きで開く
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, DT00100.class);
		DT00100 start = Robolectric.buildActivity(DT00100.class, launcher).setup().get();
		Intent next = null;
		// DT00100 starts the next screen after some delay. The loop idles the looper and checks
		// for up to 30 seconds, sleeping in the update clause.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(DT02300.class.getName(), next.getComponent().getClassName());
		assertEquals("gamenid=DT02300", next.getStringExtra("params"));
		// Building the started screen shows its header title, which is the bookmark's name.
		DT02300 pinned = Robolectric.buildActivity(DT02300.class, next).setup().get();
		assertEquals("交通機関・料金", ((TextView) pinned.findViewById(R.id.head_title)).getText().toString());
	}
}
