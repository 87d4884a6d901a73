/*
 * Opens My-line registration DT02600 from the settings screen and calls the methods the selection
 * page would call. The page URL passed to the WebViewClient's onPageStarted decides whether
 * getLineInfo stores its lines. Accepted lines are saved bar-joined in the DT02600 setting file.
 * sendSelectedLineToWebView returns them to the page as a JSON array inside a javascript: URL.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 運行情報の「My路線」登録（設定画面から） */
@RunWith(RobolectricTestRunner.class)
public class DT02600Test {

	@Test
	public void myLinesSavedFromTheSelectionPage() {
		Context ctx = RuntimeEnvironment.getApplication();
		DT00300 settings = Robolectric.buildActivity(DT00300.class, new Intent(ctx, DT00300.class)).setup().get();
		settings.findViewById(R.id.dt00300_lineBtn).performClick();
		DT02600 screen = Robolectric.buildActivity(DT02600.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.dt02600_webView);
		ShadowWebView page = shadowOf(webView);
		String url = "https://sp.transit-info.example/sp/digital/diainfo_line/select_area.php";
		assertEquals(url, page.getLastLoadedUrl());
		// Setting key read back after each getLineInfo call.
		String key = ctx.getString(R.string.dt02600_unkou_line_info);

		// 別のホストのページからの呼び出しは受け付けない
		page.getWebViewClient().onPageStarted(webView, "https://other.example/select_line.php", null);
		screen.getLineInfo("[\"1,11,みなと線\"]");
		assertEquals("", CommonUtility.getStrProperty(ctx, R.string.Comm_DT02600_Setting_File, key));

		// 路線選択ページ（同じホスト）が選んだ路線を渡す → 保存して M0068
		page.getWebViewClient().onPageStarted(webView, "https://sp.transit-info.example/sp/digital/diainfo_line/select_line.php", null);
		// The input is a JSON array of strings; its two entries are stored as one value with a
		// single bar between them.
		screen.getLineInfo("[\"1,11,みなと線\",\"1,13,川沿線\"]");
		assertEquals("1,11,みなと線|1,13,川沿線", CommonUtility.getStrProperty(ctx, R.string.Comm_DT02600_Setting_File, key));
		assertEquals(ctx.getString(R.string.Message_M0068), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// ページが保存済みの選択を求める → 同じ路線を返す
		screen.sendSelectedLineToWebView();
		// Idle so the load requested by sendSelectedLineToWebView has run before the last URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The stored bar-joined value is turned back into the same JSON array form that
		// getLineInfo received.
		assertEquals("javascript:getSelectedLineFromDevice('[\"1,11,みなと線\",\"1,13,川沿線\"]')", page.getLastLoadedUrl());
	}
}
