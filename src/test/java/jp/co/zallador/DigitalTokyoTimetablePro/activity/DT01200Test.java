/*
 * Checks the data update screen DT01200 against a stub server. installed starts the server and
 * seeds the files directory with a station file and a version, so the screen compares that version
 * with the server's. With an older version, the first test presses update and follows the progress
 * bar and the result on the main thread, then checks that the new version and the guide pages
 * landed on disk. With a matching version, the second test expects no update to be offered.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import stubs.server.StubServer;

/** データ更新（DT01200）：JSE00102 で確認し、JSE01200 でスタブサーバーから取得、進捗を表示 */
@RunWith(RobolectricTestRunner.class)
public class DT01200Test {

	/**
	 * The application context; its files directory is where installed writes and where the update
	 * result is read back.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String text(Dialog d) {
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	private static String serverVersion() throws Exception {
		// Read from the stub data on disk, relative to the working directory, and trimmed so the
		// trailing newline does not affect comparisons.
		return new String(Files.readAllBytes(Paths.get("stubs/data/version")), StandardCharsets.UTF_8).trim();
	}

	/** この版のデータが入っている状態にする（JSE01200 は使わない） */
	private File installed(String version) throws Exception {
		StubServer.start();
		File files = ctx.getFilesDir();
		new File(files, "jse_data").mkdirs();
		// Files.copy throws if the target already exists, so installed can run only once per test.
		Files.copy(Paths.get("stubs/data/jse_data/eki.csv"), new File(files, "jse_data/eki.csv").toPath());
		Files.write(new File(files, "jse_data/version").toPath(), (version + "\n").getBytes(StandardCharsets.UTF_8));
		return files;
	}

	@Test
	public void olderInstalledDataIsUpdatedToTheServersVersionWithProgress() throws Exception {
		// An older version guarantees the screen offers an update.
		File files = installed("20200101");

		// 設定画面の「データ更新」から開く
		DT00300 settings = Robolectric.buildActivity(DT00300.class).setup().get();
		settings.findViewById(R.id.button_dt00300_dataKoushin).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		DT01200 screen = Robolectric.buildActivity(DT01200.class, intent).setup().get();

		TextView title = (TextView) screen.findViewById(R.id.dt01200_updateTitle);
		// M0005 is the title shown while an update is available.
		assertEquals(ctx.getString(R.string.Message_M0005), title.getText().toString());
		LinearLayout table = (LinearLayout) screen.findViewById(R.id.dt01200_table);
		String labels = "";
		for (int i = 0; i < table.getChildCount(); i++) {
			// Each label is followed by a comma, so the contains checks match whole labels and not
			// prefixes.
			labels += ((TextView) table.getChildAt(i).findViewById(R.id.dt01200_updateLabel)).getText() + ",";
		}
		assertTrue(labels, labels.contains("時刻表データ,") && labels.contains("使い方ガイド,"));
		// The total size must end in digits with one decimal place followed by MB, such as 12.3MB.
		assertTrue(((TextView) screen.findViewById(R.id.dt01200_sum)).getText().toString().matches(".*\\d+\\.\\dMB"));

		screen.findViewById(R.id.dt01200_updateButton).performClick();
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.dt01200_progressBar1);
		// 進捗は jseGetDownloadSize を1秒ごとに読んで進む（結果はメインスレッドで受ける）
		long end = System.currentTimeMillis() + 30000;
		// The bar is advanced from outside the main looper, so plain sleeping is enough here. The
		// 30-second deadline is shared with the next loop.
		while (bar.getProgress() < 100 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(100, bar.getProgress());
		// The finished result is posted to the main thread, so the looper is idled until the title
		// leaves M0005.
		while (title.getText().toString().equals(ctx.getString(R.string.Message_M0005)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// Completion shows M0006 and title M0004 and hides the table and the button. The installed
		// version then equals the server's.
		assertEquals(ctx.getString(R.string.Message_M0006), text(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(ctx.getString(R.string.Message_M0004), title.getText().toString());
		assertEquals(View.GONE, table.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.dt01200_updateButton).getVisibility());
		assertEquals(serverVersion(), new String(Files.readAllBytes(new File(files, "jse_data/version").toPath()), StandardCharsets.UTF_8).trim());
		assertTrue(new File(files, "howto/index.html").isFile());
	}

	@Test
	public void upToDateDataOffersNoUpdate() throws Exception {
		// Installing the server's own version means no newer data exists.
		installed(serverVersion());
		// DT00100 が起動時に開くときの Intent
		Intent intent = new Intent(ctx, DT01200.class);
		// This is the intent shape used at launch, with firstActivity set to "1".
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("firstActivity", "1");
		DT01200 screen = Robolectric.buildActivity(DT01200.class, intent).setup().get();

		assertEquals(ctx.getString(R.string.Message_M0004), ((TextView) screen.findViewById(R.id.dt01200_updateTitle)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.dt01200_table).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.dt01200_updateButton).getVisibility());
	}
}
