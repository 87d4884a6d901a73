/*
 * Loops over the current screen: on the launcher it answers a new dialog or builds the screen that
 * was started, and on DT01200 it runs the update, goes back and launches again. The loop ends at
 * the first screen that is neither of those, which is then drawn to a bitmap. answered keeps the
 * last handled dialog so the same one is never answered twice. waitForDialogOrStart idles the main
 * looper until a dialog or a started screen appears.
 */
package jp.co.zallador.DigitalTokyoTimetablePro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * The start command (README): starts the stub server, launches the app as the OS does (its
 * MAIN/LAUNCHER activity), answers its dialogs and follows the screens it opens until the home screen
 * shows (a first start runs the forced data update, after which the app is opened again), prints which
 * Activity shows and writes a picture of its window to target/start-screen.png.
 * Not named *Test: only the start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.EmbeddedActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private AlertDialog answered;

	@Test
	public void start() throws Exception {
		StubServer.start();
		TestSupport.hostActivityGroups();
		Activity screen = TestSupport.launch();
		String launcher = screen.getClass().getName();
		System.out.println("起動: " + launcher);

		while (true) {
			if (screen.getClass().getSimpleName().equals("DT01200")) {
				// データ更新画面：更新して戻り、アプリをもう一度開く
				screen.findViewById(R.id.dt01200_updateButton).performClick();
				answer(waitForDialogOrStart(screen));
				screen.findViewById(R.id.head_btnBack).performClick();
				screen = TestSupport.launch();
				System.out.println("もう一度起動: " + launcher);
				continue;
			}
			// Only the launcher is looped on, so any other screen ends the loop, including
			// whatever DT01200 led to after its relaunch.
			if (!screen.getClass().getName().equals(launcher)) {
				break;
			}
			AlertDialog dialog = waitForDialogOrStart(screen);
			if (dialog != null) {
				answer(dialog);
				continue;
			}
			// No new dialog means the launcher started a screen. It is built from that same
			// intent, so its extras reach it.
			Intent next = shadowOf(screen).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("画面: " + type.getName());
		}

		// 地図の画像を読み込ませてから描く
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The sleep gives worker threads time to finish, and the idle that follows runs what they
		// posted to the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("表示中の画面: " + screen.getClass().getName());
		System.out.println("画面の画像: " + png.getAbsolutePath());
	}

	/** Waits until the screen shows a new dialog (returned) or starts another screen (null). */
	private AlertDialog waitForDialogOrStart(Activity screen) {
		TestSupport.waitUntil(() -> newDialog() != null || shadowOf(screen).peekNextStartedActivity() != null);
		return newDialog();
	}

	private AlertDialog newDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog not yet answered counts, because getLatestAlertDialog can keep
		// returning the same dialog after it has been handled.
		return d != null && d != answered && d.isShowing() ? d : null;
	}

	/** Prints the dialog and answers it: "閉じる" where offered (go on with the start), otherwise OK. */
	private void answer(AlertDialog dialog) {
		answered = dialog;
		System.out.println("ダイアログ: " + shadowOf(dialog).getMessage().toString().trim());
		// The negative button is used only when it exists and is visible, so one-button dialogs
		// are answered with OK.
		Button close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (close != null && close.getVisibility() == View.VISIBLE) {
			close.performClick();
		} else {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}
}
