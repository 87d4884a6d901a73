/*
 * Checks the URL that the status screen DT01100 loads into its WebView for each kind of caller.
 * The callers are a line name in params, empty params, lines saved by DT02600, a station page from
 * DT00700 and a route result from DT00611. Values are URL-encoded in Shift_JIS through sjis, so
 * expectations compare byte for byte. In the second test order matters: the saved lines written
 * partway through affect every later start.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 運行情報ページの URL（縦型時刻表・駅情報・経路結果から） */
@RunWith(RobolectricTestRunner.class)
public class DT01100Test {

	/**
	 * The base page; each case appends its query after the "?".
	 */
	private static final String PAGE = "https://sp.transit-info.example/sp/digital2/unko_s.php?";

	private static String sjis(String s) throws Exception {
		// URLEncoder also encodes "|" and "=", so whether a pipe or equals sign appears raw or
		// escaped shows how the screen built the query.
		return URLEncoder.encode(s, "shift-jis");
	}

	private String start(Intent intent) {
		DT01100 screen = Robolectric.buildActivity(DT01100.class, intent).setup().get();
		// Builds the screen fully and returns the URL most recently loaded into its WebView.
		return shadowOf((WebView) screen.findViewById(R.id.dt01100_webview)).getLastLoadedUrl();
	}

	@Test
	public void statusPageOfTheTimetablesLines() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// DT00900 の運行情報ボタン：時刻表の路線名を渡す
		Intent intent = new Intent(ctx, DT01100.class).putExtra("params", "gamenid=DT01100&linename=みなと線|川沿線");
		// The passed line names are encoded as one string, so the pipe is escaped here, and the
		// query begins with "&".
		assertEquals(PAGE + "&linename=" + sjis("みなと線|川沿線"), start(intent));
	}

	@Test
	public void otherCallersAndTheSavedLines() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// 路線名がなく My路線もない：全エリアの初期表示
		assertEquals(PAGE + "revert=initial&areaid=" + sjis("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU"),
				start(new Intent(ctx, DT01100.class).putExtra("params", "")));

		// My路線（DT02600 が保存）があれば、その路線名（重複は一つ）
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT02600_Setting_File, ctx.getString(R.string.dt02600_unkou_line_info),
				"1,11,みなと線|1,13,川沿線|2,13,川沿線");
		assertEquals(PAGE + "linename=" + sjis("みなと線") + "|" + sjis("川沿線"),
				start(new Intent(ctx, DT01100.class).putExtra("params", "gamenid=DT01100")));

		// DT00700 の駅情報ページから：ページの params に My路線を revert で添える
		Intent fromStation = new Intent(ctx, DT01100.class).putExtra("params", "areaid=KANTOKOSHINETSU").putExtra("menu", "form_DT00700");
		// When the menu extra is form_DT00700, the page's own params are kept and the saved lines
		// are added as revert=linename with the equals sign escaped.
		assertEquals(PAGE + "areaid=KANTOKOSHINETSU&revert=linename" + sjis("=") + sjis("みなと線") + "|" + sjis("川沿線"), start(fromStation));

		// DT00611 の経路結果ページが運行情報リンクを呼ぶ：経路の路線名
		TestSupport.paidLicence();
		Intent result = new Intent(ctx, DT00611.class).putExtra("params", "gamenid=DT00611&dep_node=中央&arv_node=空港");
		DT00611 route = Robolectric.buildActivity(DT00611.class, result).setup().get();
		route.clickUnkoJoho("みなと線|緑が丘線|");
		assertEquals(PAGE + "&rn_label=" + sjis("みなと線|緑が丘線"), start(shadowOf(route).getNextStartedActivity()));
	}
}
