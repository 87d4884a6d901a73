/*
 * Drives the terms-of-use screen DT02700 under Robolectric and checks what agreeing and
 * disagreeing leave behind. start() opens it with the same flags and extra the entry screens use.
 * agreedFlag() reads the stored agreement flag from the settings file. confirm() accepts the alert
 * that follows a button. Each start() builds a new activity instance, so a second call within one
 * test sees whatever the first instance saved.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 利用規約（DT02700）：同意を記録し、次からはボタンを出さない */
@RunWith(RobolectricTestRunner.class)
public class DT02700Test {

	/**
	 * The application context builds the intents and reads the stored flag. The disagree test
	 * expects an empty flag, so it relies on each test starting with fresh application storage.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** DT00100（と DT02500）が開くときの Intent */
	private DT02700 start() {
		Intent intent = new Intent(ctx, DT02700.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("firstActivity", "1");
		// setup() takes the activity through create, start and resume, so its views are inflated
		// and their visibility is final before the test looks at them.
		return Robolectric.buildActivity(DT02700.class, intent).setup().get();
	}

	private String agreedFlag() {
		return CommonUtility.getStrProperty(ctx, R.string.Comm_DT02700_Setting_File, ctx.getString(R.string.dt02700_riyou_flag));
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is compared before the button is pressed, which proves which of the two
		// confirmations the click raised.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work (finishing, starting the next screen) is queued on the main
		// looper, and it only runs once the looper is drained here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void termsAcceptedAreRemembered() {
		// 体験期間を得られなかった利用者（初回起動で DT00100 が保存する状態）
		TestSupport.licence(ctx, "-2", "-1", "", "");
		// This stored state makes the screen show the agree and disagree buttons on its first
		// visit.
		DT02700 screen = start();
		WebView page = (WebView) screen.findViewById(R.id.dt02700_webView);
		assertEquals("https://terms.timetable.example/terms/index_android_tokyo.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dt02700_button_agree).getVisibility());

		screen.findViewById(R.id.dt02700_button_agree).performClick();
		// The flag is already "true" before the dialog is confirmed, so the agreement is written
		// when the button is clicked, not when the dialog is accepted.
		assertEquals("true", agreedFlag());
		confirm(ctx.getString(R.string.Message_M0072));
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT02500.class.getName(), next.getComponent().getClassName());
		// No gamenid extra separates this path from the disagree path, which tags the purchase
		// intent with "DT02700".
		assertNull(next.getStringExtra("gamenid"));

		// 購入画面はもう規約へ戻さない
		DT02500 purchase = Robolectric.buildActivity(DT02500.class, next).setup().get();
		// A purchase screen built from that intent starts nothing, so once the flag is stored it
		// does not send the user back to the terms.
		assertNull(shadowOf(purchase).getNextStartedActivity());
		// 規約の画面を開き直しても、同意のボタンは出ない
		screen = start();
		// Both buttons are hidden with INVISIBLE rather than GONE, so they still take their place
		// in the layout.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.dt02700_button_agree).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.dt02700_button_disagree).getVisibility());
	}

	@Test
	public void disagreeingRecordsNothingAndOpensThePurchaseScreenFromTheTerms() {
		DT02700 screen = start();
		screen.findViewById(R.id.dt02700_button_disagree).performClick();
		confirm(ctx.getString(R.string.Message_M0070));
		// Disagreeing writes nothing, so the flag read back is the empty default.
		assertEquals("", agreedFlag());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT02500.class.getName(), next.getComponent().getClassName());
		// The purchase screen is told it was opened from the terms through this screen id.
		assertEquals("DT02700", next.getStringExtra("gamenid"));
	}
}
