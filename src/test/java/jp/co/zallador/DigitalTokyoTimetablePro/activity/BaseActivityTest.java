package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** checkValid を呼ぶ画面 */
	public static class Screen extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState, android.R.layout.simple_list_item_1);
			super.checkValid();
			setHeaderTitle("駅周辺地図");
		}
	}

	private static void kakin(String type, String remainDays) {
		Context ctx = RuntimeEnvironment.getApplication();
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_type), type);
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_remain_Days), remainDays);
	}

	@Test
	public void unpaidOrExpiredUserIsSentToStartScreenForPurchase() {
		// 体験期間が得られなかった利用者（DT00100 が -2 / -1 を保存）、期限切れのチケット、期限切れの体験期間
		String[][] states = { { "-2", "-1" }, { "3", "-1" }, { "-1", "-5" }, { "", "" } };
		for (String[] state : states) {
			kakin(state[0], state[1]);
			Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
			assertTrue(state[0], screen.isFinishing());
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals("jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00100", next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("checkValid"));
		}
	}

	@Test
	public void paidTrialOrInboundUserStays() {
		String[][] states = { { "3", "10" }, { "0", "0" }, { "-1", "3" }, { "8", "29" } };
		for (String[] state : states) {
			kakin(state[0], state[1]);
			Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
			assertFalse(state[0], screen.isFinishing());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void headerHoldsTitleAndButtonsThatCallTheScreen() {
		kakin("3", "10");
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.base_content)).getChildCount());
		assertEquals("駅周辺地図", ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.head_btnBookmark).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.head_btnGPS).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imageNotes).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.head_btnLanguage).getVisibility());

		screen.toFullScreen();
		assertEquals(View.GONE, screen.findViewById(R.id.base_header).getVisibility());
		screen.exitFullScreen();
		assertFalse(screen.isFullScreen());

		screen.findViewById(R.id.head_btnSetting).performClick();
		assertEquals("jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00300",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.head_btnBack).performClick();
		assertTrue(screen.isFinishing());
	}
}
