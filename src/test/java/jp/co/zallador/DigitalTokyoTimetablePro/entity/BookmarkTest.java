/*
 * Saves bookmarks through the name dialog of CommonUtility.saveBookmark and reads the bookmark
 * file back with readFileLst, the same reader the bookmark list uses. The tests check the five
 * stored columns, how a line break in the name is kept inside one row, and the limit of twenty
 * bookmarks of one type.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 画面と同じ手順（CommonUtility.saveBookmark）で保存し、ブックマーク一覧と同じ読み方で読み戻す */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	@Test
	public void savedBookmarkIsReadBackAsFiveColumns() {
		// A bare Activity is enough to host the dialog and to give access to the files folder.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Bookmark bookmark = new Bookmark("DT00700");
		bookmark.setBrief("駅：東京");
		bookmark.setInfo("gamenid=DT00700&ekiid=1001&trainnum=3");
		CommonUtility.saveBookmark(act, "駅：東京", bookmark);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// saveBookmark shows an AlertDialog whose custom view is an EditText prefilled with the
		// title it was given.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("駅：東京", input.getText().toString());
		// The name holds a line break, which is stored as %0a so that the saved entry stays on one
		// row of the file.
		input.setText("東京駅\n北口");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save is finished on the main looper after the positive button is pressed.
		ShadowLooper.idleMainLooper();

		List<String[]> rows = CommonUtility.readFileLst(act, R.string.Comm_BOOKMARK_File);
		assertEquals(1, rows.size());
		String[] row = rows.get(0);
		assertEquals(5, row.length);
		assertEquals("東京駅%0a北口", row[0]);
		assertEquals("駅：東京", row[1]);
		assertEquals("DT00700", row[2]);
		assertEquals("gamenid=DT00700&ekiid=1001&trainnum=3", row[3]);
		// The columns are: the name the user typed, the brief, the screen id from the constructor,
		// the info string, and a 14-digit timestamp.
		assertTrue(row[4], row[4].matches("\\d{14}"));
	}

	@Test
	public void twentyBookmarksOfOneTypeAreTheLimit() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			Bookmark b = new Bookmark("DT00800");
			b.setName("列車" + i);
			// Twenty DT00800 bookmarks are appended directly with writeFile in toArray form, which
			// skips the dialog, to fill the quota.
			CommonUtility.writeFile(act, R.string.Comm_BOOKMARK_File, b.toArray(), Context.MODE_APPEND);
		}
		CommonUtility.saveBookmark(act, "列車", new Bookmark("DT00800"));
		assertEquals(act.getString(R.string.Message_M0002),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// A 21st bookmark of the same type only raises M0002, and the file keeps its twenty rows.
		assertEquals(20, CommonUtility.readFileLst(act, R.string.Comm_BOOKMARK_File).size());
	}
}
