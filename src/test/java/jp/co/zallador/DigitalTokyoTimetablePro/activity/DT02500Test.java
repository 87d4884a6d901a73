/*
 * Exercises the ticket screen DT02500 across licence states set by TestSupport.licence and values
 * written into its own setting file. Each test opens the screen with the DT00100 Intent, idles,
 * taps product rows found by label prefix, then checks the alert text and the stored licence
 * values. Server replies arrive off the main thread, so awaitMessage keeps idling the main looper
 * until the expected alert appears or 20 seconds pass. Test purchases are cleared after each test
 * so none reaches the next.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.function.PurchaseUtility;
import stubs.server.StubServer;

/** チケットの購入・利用状況、購入情報の復元（DT02500）：課金はスタンドイン（未購入）、登録・復元はスタブサーバー（拒否） */
@RunWith(RobolectricTestRunner.class)
public class DT02500Test {

	/**
	 * Only compared against what the caution WebView loaded.
	 */
	private static final String CAUTION = "https://app-server.example/caution/purchase_caution_android_tokyo.html";

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@After
	public void tearDown() {
		// Clears what setTestPurchases set, so later tests start with no purchase.
		BillingClient.setTestPurchases(null);
	}

	private String stored(int key) {
		// Reads one key of the DT02500 setting file; the key is the string resource's text, not
		// its id.
		return CommonUtility.getStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(key));
	}

	private void store(int key, String value) {
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(key), value);
	}

	private void agreed() {
		// Marks the terms as accepted in DT02700's setting file. Without it the screen sends the
		// user to the terms first, as the terms test shows.
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02700_Setting_File, ctx.getString(R.string.dt02700_riyou_flag), "true");
	}

	/** DT00100 が開くときの Intent で開き、課金の応答まで待つ */
	private DT02500 start() {
		Intent intent = new Intent(ctx, DT02500.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("firstActivity", "1");
		return started(intent);
	}

	private DT02500 started(Intent intent) {
		DT02500 screen = Robolectric.buildActivity(DT02500.class, intent).setup().get();
		// Idle lets the billing reply queued during setup arrive before the screen is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private View row(DT02500 screen, String text) {
		LinearLayout table = (LinearLayout) screen.findViewById(R.id.dt02500_kakin_item_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Rows match by prefix, so a label can be given without its price, and the first row
			// that starts with the text wins.
			if (((TextView) table.getChildAt(i).findViewById(R.id.dt02500_kakin_item_text)).getText().toString().startsWith(text)) {
				return table.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String message(Dialog d) {
		// Returns null both when there is no dialog and when it has no message, so the wait loop
		// treats both as not yet shown.
		CharSequence m = d == null ? null : shadowOf((AlertDialog) d).getMessage();
		return m == null ? null : m.toString();
	}

	/** 通信スレッドの応答を待ちながら、この文の警告が出るまでメインスレッドを回す */
	private void awaitMessage(int msg) throws InterruptedException {
		String expected = ctx.getString(msg);
		// The loop idles and sleeps 50 ms per round until the deadline. The final assertEquals
		// reports the last message seen if time runs out.
		long end = System.currentTimeMillis() + 20000;
		while (!expected.equals(message(ShadowAlertDialog.getLatestAlertDialog())) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(expected, message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void productsListedAndACancelledPurchaseLeavesTheUserUnpaid() throws Exception {
		// 体験期間が終わった利用者（規約には同意済み）
		TestSupport.licence(ctx, "-1", "-3", "202502030900", "");
		// A free period ending 202501312359 is shown below as 2025/01/31 with the expired marker.
		store(R.string.dt02500_kakin_free_endDate, "202501312359");
		agreed();
		DT02500 screen = start();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.dt02500_free_ll).getVisibility());
		assertEquals("利用期限：2025/01/31（期限切れ）", ((TextView) screen.findViewById(R.id.dt02500_kakin_free_time)).getText().toString());
		// Nine product rows; the check mark is hidden on the 30-day row because it is not the
		// current plan.
		assertEquals(9, ((LinearLayout) screen.findViewById(R.id.dt02500_kakin_item_table)).getChildCount());
		assertEquals(View.INVISIBLE, row(screen, "30日間チケット(¥300)").findViewById(R.id.dt02500_kakin_item_check).getVisibility());
		assertEquals("購入ID：", ((TextView) screen.findViewById(R.id.dt02500_buy_id)).getText().toString());

		// With no test purchase set, the tap ends in the M0048 alert. The stored type, remaining
		// days and pay end date match the values given to licence above.
		row(screen, "30日間チケット").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.Message_M0048), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("-1", stored(R.string.dt02500_kakin_type));
		assertEquals("-3", stored(R.string.dt02500_kakin_remain_Days));
		assertEquals("", stored(R.string.dt02500_kakin_pay_endDate));

		// 注意事項のページ（HEAD が 200 のとき表示）
		WebView caution = (WebView) screen.findViewById(R.id.dt02500_webView);
		// The caution page loads only after a network check, so the test polls under the same
		// 20-second limit until the WebView has any URL.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(caution).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(CAUTION, shadowOf(caution).getLastLoadedUrl());
	}

	@Test
	public void aPurchaseIsRegisteredWithTheServerAndRefusedLeavingTheUserUnpaid() throws Exception {
		// 体験期間を得られなかった利用者
		TestSupport.licence(ctx, "-2", "-1", "", "");
		agreed();
		// Taken before the screen starts so the expected finish date is derived from the same
		// purchase time the screen sees.
		long bought = System.currentTimeMillis();
		BillingClient.setTestPurchases(Arrays.asList(new Purchase("jp.co.zallador.digitaltokyotimetablepro.30day", bought,
				"token-30day", Purchase.PurchaseState.PURCHASED, false)));
		DT02500 screen = start();

		row(screen, "30日間チケット").performClick();
		awaitMessage(R.string.Message_M0050);

		// The purchase time is formatted as yyyyMMddHHmm, and the expected finish date is what
		// getAppendedDay returns for it with 0 and 30, matching the 30-day product.
		String buyDate = PurchaseUtility.long2String(bought, "yyyyMMddHHmm");
		// The purchase type and token are stored locally even though the server refused the
		// registration, while the licence type, remaining days and purchase ID stay unpaid.
		assertEquals("3", stored(R.string.dt02500_kakin_user_buyType));
		assertEquals("token-30day", stored(R.string.dt02500_kakin_user_buy_token));
		// 次回の起動で登録し直す
		assertEquals("3", stored(R.string.dt02500_kakin_user_buyType_re));
		assertEquals(PurchaseUtility.getAppendedDay(buyDate, 0, 30), stored(R.string.dt02500_kakin_user_finish_Date));
		assertEquals("-2", stored(R.string.dt02500_kakin_type));
		assertEquals("-1", stored(R.string.dt02500_kakin_remain_Days));
		assertEquals("", stored(R.string.dt02500_kakin_user_buyID));
	}

	@Test
	public void aRestoreByPurchaseIdIsRefused() throws Exception {
		TestSupport.licence(ctx, "-2", "-1", "", "");
		agreed();
		DT02500 screen = start();

		View recover = screen.findViewById(R.id.dt02500_recover_button);
		// Restore is clickable for an unpaid user; the paid-user test shows it is not clickable
		// there.
		assertTrue(recover.isClickable());
		recover.performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt02500_recover_dialog_editText)).setText("A1B2C3");
		input.findViewById(R.id.dt02500_recover_ok_button).performClick();
		awaitMessage(R.string.Message_M0055);

		assertEquals("-2", stored(R.string.dt02500_kakin_type));
		assertEquals("-1", stored(R.string.dt02500_kakin_remain_Days));
		assertEquals("", stored(R.string.dt02500_kakin_user_buyID));
	}

	@Test
	public void withoutAcceptedTermsTheTermsComeFirstAndNothingCanBeBoughtOrRestored() {
		TestSupport.licence(ctx, "-2", "-1", "", "");
		DT02500 screen = start();
		// Without agreement the screen finishes at once and starts DT02700, passing firstActivity
		// on.
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DT02700.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("firstActivity"));

		// DT02700 で同意しなかったとき
		Intent fromTerms = new Intent(ctx, DT02500.class);
		// An Intent carrying gamenid=DT02700 marks a return from the terms. The screen then stays
		// open but blocks buying with M0070 and restoring with M0071, and it starts nothing.
		fromTerms.putExtra("gamenid", "DT02700");
		screen = started(fromTerms);
		assertFalse(screen.isFinishing());
		row(screen, "30日間チケット").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.Message_M0070), message(ShadowAlertDialog.getLatestAlertDialog()));
		screen.findViewById(R.id.dt02500_recover_button).performClick();
		assertEquals(ctx.getString(R.string.Message_M0071), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aPaidUserSeesThePlanAndCannotBuyAnOverlappingTicket() {
		// This licence makes 365日間チケット the checked plan, with expiry 2025/04/11.
		TestSupport.licence(ctx, "6", "100", "202501010900", "202504111200");
		agreed();
		DT02500 screen = start();

		assertEquals(View.GONE, screen.findViewById(R.id.dt02500_free_ll).getVisibility());
		View plan = row(screen, "365日間チケット");
		assertEquals(View.VISIBLE, plan.findViewById(R.id.dt02500_kakin_item_check).getVisibility());
		assertEquals("利用期限：2025/04/11", ((TextView) plan.findViewById(R.id.dt02500_kakin_item_time)).getText().toString());
		assertFalse(screen.findViewById(R.id.dt02500_recover_button).isClickable());

		// Each pair is a row label and the message resource name expected on tapping it. Names are
		// resolved at run time with getIdentifier, and the label is the assertion message so a
		// failure names the row.
		String[][] refused = { { "90日間チケット", "Message_M0064" }, { "7日間チケット", "Message_M0063" }, { "1か月自動更新", "Message_M0063" } };
		for (String[] r : refused) {
			row(screen, r[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(r[0], ctx.getString(ctx.getResources().getIdentifier(r[1], "string", ctx.getPackageName())),
					message(ShadowAlertDialog.getLatestAlertDialog()));
		}
		// None of the refused taps changed the stored plan type.
		assertEquals("6", stored(R.string.dt02500_kakin_type));
	}
}
