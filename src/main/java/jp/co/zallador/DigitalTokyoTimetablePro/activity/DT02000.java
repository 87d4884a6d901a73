/*
 * Shows a locally stored about page. init enables JavaScript and file access on the WebView, then
 * loads index.html from the about folder under the app's internal files directory when that file
 * exists. After that it writes a usage-history row.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class DT02000 extends BaseActivity {
	private WebView webview;
	private String strUrl;
	private String pathName;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState, R.layout.dt02000);
		// 画面のヘッダ部分を動的に書き換える
		this.setHeaderTitle(R.string.title_dt02000);
		setBtnBookmarkVisibility(android.view.View.GONE);
		init();
	}

	/**
	 * 初期化
	 */
	private void init() {
		webview = (WebView) findViewById(R.id.dt02000_webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		
		pathName = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "about";
		pathName = pathName + File.separator + "index.html";
		File indexFile = new File(pathName);
		// If the page is absent the WebView stays blank, but the usage row is still written.
		if(indexFile.exists()){
			strUrl = "file://" + pathName;
			webview.loadUrl(strUrl);
		}
		saveRiyoHistory();
	}
	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("gamenid");
		tmp.append("=DT02000");
		tmp.append("&");
		tmp.append("os_type");
		tmp.append("=");
		tmp.append("2");
		Log.v("DT02000RIYO", tmp.toString());
		// Same record shape as the other screens: gamenid=DT02000&os_type=2 plus the current
		// formatted date, appended to the usage-history file.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{ tmp.toString() , CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	@Override
	protected void onClickBack() {
		// 戻る
		finish();
	}

	@Override
	protected void onClickBookmark() {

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
	protected void onClickSetting() {
		// 「 設定」ボタンを押すと、設定画面（DT00300)に移動
		Intent myIntent = new Intent();
		myIntent.setClass(this, DT00300.class);
		startActivity(myIntent);
	}
}
