/*
 * Shows, in a WebView, the page whose address comes as the url entry of the params extra, and on
 * the first load failure hides the view and shows one error message. onCreate parses params and
 * sets up the view, then loads only when the url is non-empty and the network is up. preUrl, kept
 * from that parse, is what bookmarks and the history written in onPause record, and getBrief
 * supplies their display name from the page title. The notes, GPS and language buttons do nothing
 * here.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 業務情報（列車情報 DT00800 の「乗客条件」「合理化対象経費」ボタンから開くページ）
 * params の url を WebView に表示する。
 */
public class DT01500 extends BaseActivity {
	public static final String TAG = DT01500.class.getName();
	private static final String GAMEN_ID = "DT01500";
	private WebView webView;
	/**
	 * Address taken from params; when it is null or empty, the bookmark and history steps return
	 * early.
	 */
	private String preUrl;
	/**
	 * Set on the first load error, so a page with several failing requests shows the message only
	 * once.
	 */
	private boolean showError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01500);
		super.checkValid();
		Map<String, String> preParamsMap = CommonUtility.getParamtersMap(getIntent().getStringExtra("params"));
		preUrl = preParamsMap.get("url");
		setHeaderTitle(R.string.dt01500_title);

		webView = (WebView) findViewById(R.id.dt01500_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (!showError) {
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT01500.this, R.string.Message_M0007);
					showError = true;
				}
			}
		});

		// Returning here leaves a blank view with the client already installed, so no error
		// message appears.
		if (CommonUtility.isEmpty(preUrl)) {
			return;
		}
		// When offline nothing is loaded and a different message is shown, while the view stays
		// visible.
		if (!CommonUtility.isNetworkAvailable(this)) {
			CommonUtility.showErrorMessage(this, R.string.Message_M0008);
		} else {
			Log.v(TAG, "[url]" + preUrl);
			webView.loadUrl(preUrl);
		}
	}

	/** ブックマーク・履歴の表示名（ページの題名、なければURL） */
	private String getBrief() {
		String title = webView.getTitle();
		// The title exists only once a page has loaded, so before then, or after a failure, the
		// url follows the hint instead.
		return getString(R.string.dt01500_bookmarkHint) + (CommonUtility.isNotEmpty(title) ? title : preUrl);
	}

	@Override
	protected void onClickBack() {
		this.finish();
	}

	@Override
	protected void onClickBookmark() {
		if (CommonUtility.isEmpty(preUrl)) {
			return;
		}
		Bookmark bookmark = new Bookmark(GAMEN_ID);
		bookmark.setBrief(getBrief());
		// Uses the same gamenid and url pairs as the history entry written in onPause.
		bookmark.setInfo("gamenid=" + GAMEN_ID + "&url=" + preUrl);
		CommonUtility.saveBookmark(this, getBrief(), bookmark);
	}

	@Override
	protected void onClickSetting() {
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	@Override
	protected void onClickNotes() {
	}

	@Override
	protected void onClickGPS() {
	}

	@Override
	protected void onClickLanguage() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CommonUtility.isEmpty(preUrl)) {
			return;
		}
		// Appends title, screen ID, params and time to this screen's history file on every pause,
		// passing the same limit of 15 as the guide screens.
		CommonUtility.writeFile(this, R.string.Comm_DT01500_History_File, new String[] { getBrief(), GAMEN_ID,
				"gamenid=" + GAMEN_ID + "&url=" + preUrl, CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND, 15);
	}
}
