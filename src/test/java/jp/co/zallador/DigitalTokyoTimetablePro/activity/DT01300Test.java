/*
 * Drives bookmarks through their whole life using the bookmark file as the single shared state.
 * Each row holds title, brief, screen id, params and timestamp, as the DT01301 extras map them.
 * The screens are built and rebuilt in sequence, with saved() rereading the file after every
 * action so each assertion sees what was actually written. The tests cover saving from a header
 * button, listing, opening, renaming, drag reordering, deleting, keeping a title containing "%0a"
 * intact, the limit per type, and rejecting a blank name.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01300DragListView;

/** ブックマーク（画面から登録、一覧、名前変更、並べ替え、開く、削除） */
@RunWith(RobolectricTestRunner.class)
public class DT01300Test {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Rereads the file on every call, so nothing is cached between assertions.
	 */
	private List<String[]> saved() {
		return CommonUtility.readFileLst(ctx, R.string.Comm_BOOKMARK_File);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DT01300 list() {
		// A fresh list screen is built each time, and the looper is idled so its rows exist before
		// they are read.
		DT01300 screen = Robolectric.buildActivity(DT01300.class, new Intent()).setup().get();
		idle();
		return screen;
	}

	private static View row(DT01300 screen, int position) {
		// getChildAt counts visible children, so these positions match adapter positions only
		// while the list is not scrolled.
		return ((DT01300DragListView) screen.findViewById(R.id.dt01300_listView)).getChildAt(position);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.dt01300_title)).getText().toString();
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state is 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void bookmarkSavedListedRenamedReorderedOpenedAndDeleted() {
		// A station bookmark is seeded first, so the one saved next becomes row 1.
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File,
				new String[] { "駅情報＞中央", "駅情報＞中央", "DT00700", "gamenid=DT00700&ekiid=2001", "20250101120000" }, Context.MODE_APPEND);

		// 画面のヘッダーの登録ボタン → 名前を入れて保存
		DT02300 guide = Robolectric.buildActivity(DT02300.class, new Intent().putExtra("params", "gamenid=DT02300")).setup().get();
		// The dialog proposes the screen's title as the name. Confirming appends a row with screen
		// id DT02300 and its params.
		guide.findViewById(R.id.head_btnBookmark).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交通機関・料金", ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, saved().size());
		assertEquals("DT02300", saved().get(1)[2]);
		assertEquals("gamenid=DT02300", saved().get(1)[3]);

		// 一覧：名前と種別
		DT01300 screen = list();
		assertEquals("駅情報＞中央", title(row(screen, 0)));
		assertEquals("交通機関・料金", title(row(screen, 1)));
		assertEquals("交通機関・料金", ((TextView) row(screen, 1).findViewById(R.id.dt01300_type)).getText().toString());
		// 他のアプリから値の空の gamen_type で呼ばれても開く
		assertEquals(2, ((DT01300DragListView) Robolectric.buildActivity(DT01300.class, new Intent().putExtra("params", "gamen_type=")).setup().get()
				.findViewById(R.id.dt01300_listView)).getAdapter().getCount());

		// 行を押すとその画面を params 付きで開く
		row(screen, 1).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT02300.class.getName(), open.getComponent().getClassName());
		assertEquals("gamenid=DT02300", open.getStringExtra("params"));

		// 編集モードで行を押す → 名前変更画面（DT01301）で保存
		screen.findViewById(R.id.dt01300_edit_button).performClick();
		idle();
		row(screen, 0).performClick();
		DT01301 rename = Robolectric.buildActivity(DT01301.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) rename.findViewById(R.id.dt01301_name)).setText("中央駅");
		rename.findViewById(R.id.dt01301_button).performClick();
		assertEquals(DT01300.class.getName(), shadowOf(rename).getNextStartedActivity().getComponent().getClassName());
		assertEquals("中央駅", saved().get(0)[0]);

		// 並べ替え：2行目のハンドルを押して1行目の上で離す
		screen = list();
		screen.findViewById(R.id.dt01300_edit_button).performClick();
		idle();
		DT01300DragListView listView = (DT01300DragListView) screen.findViewById(R.id.dt01300_listView);
		View second = row(screen, 1);
		ImageView handle = (ImageView) second.findViewById(R.id.dt01300_imgDrag);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		// x is the centre of the drag handle on screen, so the down event falls on the handle.
		float x = at[0] + handle.getDrawable().getIntrinsicWidth() / 2f;
		// The down lands mid-height on the second row and goes through onInterceptTouchEvent so
		// the drag can begin. The up lands one pixel inside the first row, and the new order is
		// written to the file at once.
		listView.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, x, second.getTop() + second.getHeight() / 2f));
		listView.onTouchEvent(touch(MotionEvent.ACTION_UP, x, row(screen, 0).getTop() + 1));
		assertEquals("DT02300", saved().get(0)[2]);
		assertEquals("中央駅", saved().get(1)[0]);

		// 削除：削除アイコン → 確認の「削除」
		idle();
		// The first icon reveals dt01300_imgD, and the looper is idled so it is laid out. Tapping
		// it deletes the row.
		row(screen, 1).findViewById(R.id.dt01300_img).performClick();
		idle();
		row(screen, 1).findViewById(R.id.dt01300_imgD).performClick();
		assertEquals(1, saved().size());
		assertEquals("DT02300", saved().get(0)[2]);
	}

	@Test
	public void lineTimetableBookmarkStaysOneRowWhenAnotherIsDeleted() {
		// "%0a" is kept literally in the title, so the bookmark stays on one line of the file.
		String[] line = { "縦型時刻表＞緑が丘線%0a高原方面", "縦型時刻表＞緑が丘線%0a高原方面", "DT00900", "gamenid=DT00900&senkuid=120", "20250101120000" };
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File,
				new String[] { "駅情報＞中央", "駅情報＞中央", "DT00700", "gamenid=DT00700&ekiid=2001", "20250101110000" }, Context.MODE_APPEND);
		CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File, line, Context.MODE_APPEND);

		// 1行目を削除しても、時刻表のブックマークは "%0a" のままファイルの1行に残る
		DT01300 screen = list();
		screen.findViewById(R.id.dt01300_edit_button).performClick();
		idle();
		row(screen, 0).findViewById(R.id.dt01300_img).performClick();
		idle();
		row(screen, 0).findViewById(R.id.dt01300_imgD).performClick();
		assertEquals(1, saved().size());
		// After the other row is deleted and the file rewritten, the remaining row is unchanged
		// field for field.
		assertArrayEquals(line, saved().get(0));

		// 一覧に出て、押すとその時刻表を開く
		screen = list();
		// The list shows "%0a" as a real line break.
		assertEquals("緑が丘線\n高原方面", title(row(screen, 0)));
		row(screen, 0).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT00900.class.getName(), open.getComponent().getClassName());
		assertEquals(line[3], open.getStringExtra("params"));
	}

	@Test
	public void atMostTwentyOfATypeAndNoBlankName() {
		String[] row = { "交通機関・料金", "交通機関・料金", "DT02300", "gamenid=DT02300", "20250101120000" };
		// Twenty rows of the same type reach the limit.
		for (int i = 0; i < 20; i++) {
			CommonUtility.writeFile(ctx, R.string.Comm_BOOKMARK_File, row, Context.MODE_APPEND);
		}
		DT02300 guide = Robolectric.buildActivity(DT02300.class, new Intent().putExtra("params", "gamenid=DT02300")).setup().get();
		// A twenty-first save is refused with M0002, and the file keeps 20 rows.
		guide.findViewById(R.id.head_btnBookmark).performClick();
		assertEquals(ctx.getString(R.string.Message_M0002), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(20, saved().size());

		// 全角空白だけの名前は保存しない
		Intent edit = new Intent().putExtra("title", row[0]).putExtra("date", row[4]).putExtra("info", row[3]).putExtra("brief", row[1])
				.putExtra("typeName", row[2]).putExtra("type", "交通機関・料金").putExtra("color", "#80C241").putExtra("flag_top", "false");
		DT01301 rename = Robolectric.buildActivity(DT01301.class, edit).setup().get();
		((EditText) rename.findViewById(R.id.dt01301_name)).setText("　　");
		// A name of full-width spaces only is rejected with M0016, and row 0 keeps its old name.
		rename.findViewById(R.id.dt01301_button).performClick();
		assertEquals(ctx.getString(R.string.Message_M0016), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("交通機関・料金", saved().get(0)[0]);
	}
}
