/*
 * Runs the start screen DT00100 with StubServer started and follows where it sends the user. Each
 * test prepares stored state through TestSupport and CommonUtility: data set, licence keys, a
 * pinned bookmark or the terms flag. It then launches through the manifest, answers dialogs in
 * order with waitForDialog, and reads the next intent with nextStarted. Licence results are read
 * back from the same settings file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import stubs.server.StubServer;

/** 起動：DT00100 からホーム画面（路線図＋乗換案内）または固定したブックマークへ */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.EmbeddedActivity.class)
public class DT00100Test {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		StubServer.start();
		TestSupport.hostActivityGroups();
	}

	/**
	 * Reads one licence key by its resource id from the settings file the start screen writes.
	 */
	private String kakin(int key) {
		return CommonUtility.getStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(key));
	}

	/**
	 * A yyyyMMddHHmm timestamp offset by the given number of days; date(-2) is two days before
	 * now.
	 */
	private static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).format(c.getTime());
	}

	@Test
	public void firstStartIsRefusedATrialUpdatesTheDataAndReachesTheHomeScreen() throws Exception {
		DT00100 splash = TestSupport.launch();
		AlertDialog trial = TestSupport.waitForDialog();
		// With no stored licence, the first start gets M0066 and stores type -2 with -1 days, as
		// the next two asserts check.
		assertEquals(ctx.getString(R.string.Message_M0066), shadowOf(trial).getMessage().toString());
		assertEquals("-2", kakin(R.string.dt02500_kakin_type));
		assertEquals("-1", kakin(R.string.dt02500_kakin_remain_Days));
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// データがないので更新を求められ、データ更新画面へ
		AlertDialog update = TestSupport.waitForDialog();
		// The message only has to start with M0075a, so more text may follow it.
		assertTrue(shadowOf(update).getMessage().toString().startsWith(ctx.getString(R.string.Message_M0075a)));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = TestSupport.nextStarted(splash);
		assertEquals(DT01200.class.getName(), next.getComponent().getClassName());
		// Robolectric only records started intents, so each next screen is built by hand from its
		// intent.
		DT01200 dt01200 = Robolectric.buildActivity(DT01200.class, next).setup().get();
		dt01200.findViewById(R.id.dt01200_updateButton).performClick();
		AlertDialog done = TestSupport.waitForDialog();
		assertEquals(ctx.getString(R.string.Message_M0006), shadowOf(done).getMessage().toString());
		// eki.csv in app storage is the sign that the update wrote the data.
		assertTrue(new File(ctx.getFilesDir(), "jse_data/eki.csv").isFile());

		// もう一度起動：体験期間はまた得られず、データは最新なのでホーム画面
		splash = TestSupport.launch();
		trial = TestSupport.waitForDialog();
		assertEquals(ctx.getString(R.string.Message_M0066), shadowOf(trial).getMessage().toString());
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next = TestSupport.nextStarted(splash);
		assertEquals(ActivityGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("firstActivity"));
		// The home group hosts DT00500 and DT00600 as embedded activities, which needs
		// hostActivityGroups and the EmbeddedActivity shadow set up for this class.
		ActivityGroupActivity home = Robolectric.buildActivity(ActivityGroupActivity.class, next).setup().get();
		DT00500 map = (DT00500) home.getActivityManager().getActivity("DT00500");
		assertEquals(2, ((GridView) map.findViewById(R.id.dt00500_gvMenu)).getCount());
		assertTrue(home.getActivityManager().getActivity("DT00600") instanceof DT00600);
	}

	@Test
	public void paidUserWithDataGoesStraightToThePinnedStartScreenAndTheUsageLogIsSent() throws Exception {
		TestSupport.installData();
		TestSupport.paidLicence();
		// The third comma-separated field names the screen to open, and the fourth becomes its
		// params extra, as asserted below.
		CommonUtility.setStrProperty(ctx, R.string.Comm_Top_Setting_File, ctx.getString(R.string.Comm_Top_bookmark),
				"港町,駅情報＞港町,DT00700,gamenid=DT00700&ekiid=2003,20240101120000");
		DT00100 splash = TestSupport.launch();
		Intent next = TestSupport.nextStarted(splash);
		// No dialog at all: a paid user with current data gets neither a trial message nor an
		// update prompt.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(DT00700.class.getName(), next.getComponent().getClassName());
		assertEquals("gamenid=DT00700&ekiid=2003", next.getStringExtra("params"));
		assertEquals("1", next.getStringExtra("firstActivity"));
		assertEquals("6", kakin(R.string.dt02500_kakin_type));
		// 利用ログは受け付けられ、送信用の控えは残らない
		for (String f : ctx.fileList()) {
			// Files whose names start with the history file name but do not equal it count as
			// unsent copies, and none may be left.
			assertFalse(f, f.startsWith(ctx.getString(R.string.Comm_Riyo_History_File)) && !f.equals(ctx.getString(R.string.Comm_Riyo_History_File)));
		}
	}

	@Test
	public void expiryIsWarnedFromTheStoredLicenceAndOffersThePurchaseScreen() throws Exception {
		TestSupport.installData();
		// 30日券の残りが7日以内：M0040、「閉じる」で起動を続ける
		TestSupport.licence(ctx, "3", "20", "", date(5));
		DT00100 splash = TestSupport.launch();
		AlertDialog warning = TestSupport.waitForDialog();
		assertEquals(ctx.getString(R.string.Message_M0040), shadowOf(warning).getMessage().toString());
		long remain = Long.parseLong(kakin(R.string.dt02500_kakin_remain_Days));
		// Both 4 and 5 are accepted as the recomputed count.
		assertTrue(remain >= 4 && remain <= 5);
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(ActivityGroupActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());

		// 体験期間が終わった：M0039、「チケット購入画面」は利用規約が未同意なので DT02700
		TestSupport.licence(ctx, "-1", "3", "", "");
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_free_endDate), date(-2));
		splash = TestSupport.launch();
		AlertDialog expired = TestSupport.waitForDialog();
		assertEquals(ctx.getString(R.string.Message_M0039), shadowOf(expired).getMessage().toString());
		assertTrue(Long.parseLong(kakin(R.string.dt02500_kakin_remain_Days)) < 0);
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(DT02700.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void checkValidSendsToTheTermsOrThePurchaseScreenOnly() throws Exception {
		TestSupport.installData();
		// The same expired type 3 for both passes, so only the terms flag decides the target.
		TestSupport.licence(ctx, "3", "-3", date(0), date(-3));
		for (String agreed : new String[] { "", "true" }) {
			CommonUtility.setStrProperty(ctx, R.string.Comm_DT02700_Setting_File, ctx.getString(R.string.dt02700_riyou_flag), agreed);
			// 画面の利用権チェック（BaseActivity.checkValid）が起動画面を開く
			Intent intent = new Intent();
			intent.setClassName(ctx, DT00100.class.getName());
			intent.putExtra("checkValid", "1");
			DT00100 splash = Robolectric.buildActivity(DT00100.class, intent).setup().get();
			Intent next = TestSupport.nextStarted(splash);
			// An empty terms flag leads to DT02700, and true leads to DT02500.
			assertEquals(agreed.isEmpty() ? DT02700.class.getName() : DT02500.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
			// One more looper pass and then no further intent, so the screen starts exactly one
			// screen and nothing later.
			TestSupport.waitUntil(() -> true);
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
	}
}
