/*
 * Opens the how-to screen DT01600 on installed data and drives its WebViewClient by hand. An HTML
 * link must be taken by the client and reloaded into the same WebView. A PDF link with a page
 * fragment must load data with the PDF URL as its base. After the page callbacks and an idle main
 * looper, pdfView searches the WebView's child tree for the PDFShowView, which must hold one
 * PDFPage on the requested page.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFPage;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFShowView;

/** 使い方ガイド（DT01600）：データ更新で入った howto/ のページと、その PDF */
@RunWith(RobolectricTestRunner.class)
public class DT01600Test {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** WebView の中に置かれた PDF ビュー（なければ null） */
	private static PDFShowView pdfView(ViewGroup group) {
		// The search is depth-first in child index order, and the first match wins. A nested view
		// under an earlier child is returned before a direct child that comes later. If nothing is
		// found, the null return makes the later getChildCount call throw instead of failing an
		// assertion.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof PDFShowView) {
				return (PDFShowView) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				PDFShowView found = pdfView((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aHowToPageAndItsPdfAreShown() throws Exception {
		TestSupport.installData();
		DT01600 screen = Robolectric.buildActivity(DT01600.class, new Intent(ctx, DT01600.class)).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.dt01600_webView);
		String howto = "file://" + ctx.getFilesDir().getAbsolutePath() + "/howto/";
		assertEquals(howto + "index.html", shadowOf(web).getLastLoadedUrl());

		// リンクをたどる（WebView が呼ぶ WebViewClient の処理を、ここで呼ぶ）
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true return means the client took the link itself; the next assertion shows it loaded
		// the page into the same view.
		assertTrue(client.shouldOverrideUrlLoading(web, howto + "page2.html"));
		assertEquals(howto + "page2.html", shadowOf(web).getLastLoadedUrl());

		// PDF の2ページ目へのリンク：空のページを読み込み、読み終えたところでアプリ内の PDF ビューに出す
		String pdf = howto + "guide.pdf#page=2";
		assertTrue(client.shouldOverrideUrlLoading(web, pdf));
		// For a PDF link the view receives data with the PDF URL as base, not a plain load, so the
		// base URL is read from getLastLoadDataWithBaseURL.
		assertEquals(pdf, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		client.onPageStarted(web, pdf, null);
		client.onPageFinished(web, pdf);
		// Drains the main looper so any work queued by onPageFinished has run before the view tree
		// is searched.
		shadowOf(Looper.getMainLooper()).idle();

		PDFShowView view = pdfView(web);
		assertEquals(1, view.getChildCount());
		assertEquals(1, ((PDFPage) view.getChildAt(0)).getPage()); // 0始まり：2ページ目
	}
}
