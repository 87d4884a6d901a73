/*
 * Checks the shared header and the licence check through DT00702, started with one fixed station
 * in its params. Each case writes the licence type and remaining days, builds the screen, and
 * asserts one of two outcomes. Either the screen finishes and starts DT00100 with checkValid 1, or
 * it stays and starts nothing.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 共通ヘッダーと利用権チェック（checkValid を呼ぶ DT00702 駅周辺地図で確かめる） */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// 通信なし：地図ページを読み込まない
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
	}

	/**
	 * Writes only the two keys the check is tested on, and each call overwrites what the previous
	 * pass of a loop stored.
	 */
	private void kakin(String type, String remainDays) {
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_type), type);
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_remain_Days), remainDays);
	}

	private DT00702 start() {
		Intent intent = new Intent(ctx, DT00702.class);
		// params is a single string of key=value pairs joined with &.
		intent.putExtra("params", "ekiid=1001&ekiname=東京&latitude=35.68&longitude=139.76");
		return Robolectric.buildActivity(DT00702.class, intent).setup().get();
	}

	@Test
	public void unpaidOrExpiredUserIsSentToStartScreenForPurchase() {
		// 体験期間が得られなかった利用者（DT00100 が "-2"/"-1" を保存）、期限切れのチケット・体験期間、未起動
		String[][] states = { { "-2", "-1" }, { "3", "-1" }, { "-1", "-5" }, { "", "" } };
		for (String[] state : states) {
			kakin(state[0], state[1]);
			DT00702 screen = start();
			// The type is used as the assertion message, so a failure names the state that went
			// wrong.
			assertTrue(state[0], screen.isFinishing());
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals("jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00100", next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("checkValid"));
		}
	}

	@Test
	public void paidTrialOrInboundUserStays() {
		// Compared with the other test, type -1 stays with 3 days but is sent away with -5, and
		// type 0 stays even with 0 days left.
		String[][] states = { { "3", "10" }, { "0", "0" }, { "-1", "3" }, { "8", "29" } };
		for (String[] state : states) {
			kakin(state[0], state[1]);
			DT00702 screen = start();
			assertFalse(state[0], screen.isFinishing());
			// A null intent shows that no screen was started at all.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void headerHoldsTitleAndButtonsThatCallTheScreen() {
		kakin("3", "10");
		DT00702 screen = start();
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.base_content);
		assertTrue(content.findViewById(R.id.dt00702_webview) instanceof android.webkit.WebView);
		assertEquals(ctx.getString(R.string.dt00702_title_suffix), ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.head_btnBookmark).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.head_btnGPS).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imageNotes).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.head_btnLanguage).getVisibility());

		screen.toFullScreen();
		// Full screen hides the header, while leaving it is checked only through isFullScreen.
		assertEquals(View.GONE, screen.findViewById(R.id.base_header).getVisibility());
		screen.exitFullScreen();
		assertFalse(screen.isFullScreen());

		screen.findViewById(R.id.head_btnSetting).performClick();
		// The setting button starts DT00300, and the back button only finishes the screen.
		assertEquals(DT00300.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.head_btnBack).performClick();
		assertTrue(screen.isFinishing());
	}
}
