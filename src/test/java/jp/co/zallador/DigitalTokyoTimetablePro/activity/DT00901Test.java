package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/** 時刻表のカスタマイズ：DT00901 で種別（特急）を表示しないと DT00900 から消える */
@RunWith(RobolectricTestRunner.class)
public class DT00901Test {

	@Test
	public void trainTypeHiddenInCustomizeIsGoneFromTimetable() throws Exception {
		TestSupport.paidLicence();
		TestSupport.installData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00900.class);
		intent.putExtra("params", "gamenid=DT00900&senkuid=110&ekiid=2001&date=" + ScreenTests.weekday());
		final DT00900 timetable = Robolectric.buildActivity(DT00900.class, intent).setup().get();
		// The adapter is filled after setup, so nothing is read until tableAdapter1 is non-null.
		// `before` keeps that instance so the later wait can detect its replacement by reference.
		TestSupport.waitUntil(() -> ScreenTests.field(timetable, "tableAdapter1") != null);
		final BaseTableAdapter before = (BaseTableAdapter) ScreenTests.field(timetable, "tableAdapter1");
		// types takes the first header text of each column, and before customizing exactly three
		// columns start with the express label 特急.
		assertEquals(3, types(before).stream().filter(t -> t.startsWith("特急")).count());

		// メニューの「カスタマイズ」（項目2）で DT00901 を開く
		timetable.findViewById(R.id.dt00900_btnMenu).performClick();
		// The menu is a popup window rather than part of the activity's layout, so it is reached
		// through the application's latest popup. Position 2 is the third row, customize.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
		menu.performItemClick(null, 2, 2);
		// Robolectric only records the start, so DT00901 is built by hand from the captured
		// intent. Request code 100 is the code the result must later be delivered under.
		ShadowActivity.IntentForResult open = shadowOf(timetable).getNextStartedActivityForResult();
		assertEquals(100, open.requestCode);
		DT00901 customize = Robolectric.buildActivity(DT00901.class, open.intent).setup().get();

		// 種別・列車名・行先・停車駅・表示駅を JSE00902 で埋めたページ（特急は表示＝チェックあり）
		WebView web = (WebView) customize.findViewById(R.id.dt00901_webview);
		// The page is loaded as data with a base URL. The regex finds any leftover {letters}
		// placeholder, and the whole HTML is the failure message so a broken page is visible.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertFalse(html, Pattern.compile("\\{[a-zA-Z]+\\}").matcher(html).find());
		assertTrue(html, html.contains("value='4' checked>特急"));

		// 特急のチェックを外して「停車駅のみ」：ページは除外する種別を渡し、表示駅が描き直される
		bridge(() -> customize.clickOnlyShowStop("4", null, null, null, ""));
		// The screen answers with a javascript: URL that calls reloadTbKakuEki with new station
		// rows, the first one for 中央.
		TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:reloadTbKakuEki('<tr><td style=text-align:left;>中央"));

		// 画面下の「設定」はページの clickSetting() を呼び、ページはチェックの状態を渡す
		customize.findViewById(R.id.dt00901_btnSetting).performClick();
		TestSupport.waitUntil(() -> "javascript:clickSetting()".equals(shadowOf(web).getLastLoadedUrl()));
		// The arguments mirror what the page would send. The time and home selections are rebuilt
		// from the boxes still checked in the loaded HTML, and null is passed for any group with
		// none checked.
		bridge(() -> customize.clickSetting("4", null, null, null, "", "-1", "1", checked(html, "arvtime"), checked(html, "deptime"),
				checked(html, "home")));
		// Confirming the M0036 dialog finishes the screen with RESULT_FIRST_USER, which is the
		// code the timetable treats as a customize result.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(customize.getString(R.string.Message_M0036), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> customize.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(customize).getResultCode());

		// DT00900 は結果（view=1）でカスタマイズ表示に切り替わり、特急がなくなる
		shadowOf(timetable).receiveResult(open.intent, shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
		// The redraw is detected by reference inequality. Afterwards 17 columns remain and none of
		// them is an express.
		TestSupport.waitUntil(() -> ScreenTests.field(timetable, "tableAdapter1") != before);
		List<String> after = types((BaseTableAdapter) ScreenTests.field(timetable, "tableAdapter1"));
		assertEquals(17, after.size());
		assertFalse(after.toString(), after.stream().anyMatch(t -> t.startsWith("特急")));
	}

	/** JavaScript からの呼び出しは WebView の JavaBridge スレッドで動く */
	private static void bridge(Runnable call) throws InterruptedException {
		// join returns after at most 10 seconds even if the call is still running, and an
		// exception thrown inside the thread does not reach the test.
		Thread t = new Thread(call, "JavaBridge");
		t.start();
		t.join(10000);
	}

	/** ページでチェックの付いている項目の値を「|」区切りで（ページの checked() と同じ） */
	private static String checked(String html, String name) {
		List<String> ids = new ArrayList<>();
		// Matches inputs whose attributes appear in the order name, id, value, checked. For
		// example, name='home' id='h1' value='2' checked gives "2", and two matches "1" and "3"
		// give "1|3".
		Matcher m = Pattern.compile("name='" + name + "' id='\\w+' value='(\\d+)' checked").matcher(html);
		while (m.find()) {
			ids.add(m.group(1));
		}
		// When nothing is checked this returns null rather than an empty string.
		return ids.isEmpty() ? null : String.join("|", ids);
	}

	private static List<String> types(BaseTableAdapter adapter) {
		List<String> list = new ArrayList<>();
		for (int c = 0; c < adapter.getColumnCount(); c++) {
			// Row index -1 is passed to fetch each column's header view, and the first text found
			// in that view is taken as the column's train type.
			list.add(ScreenTests.cellTexts(adapter.getView(-1, c, null, null)).get(0));
		}
		return list;
	}
}
