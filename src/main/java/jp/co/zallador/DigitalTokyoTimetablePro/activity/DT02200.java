package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 外国語案内 概要（DT02200）
 * ブックマーク・利用履歴・トップ画面から params 付きで開かれ、
 * ダウンロード済みの案内ページ（files/travel/DT02200.html）を表示する。
 */
public class DT02200 extends BaseActivity {
	public static final String TAG = DT02200.class.getName();
	private static final String GAMEN_ID = "DT02200";

	private WebView webView;
	// 画面のパラメタ（ブックマーク・履歴に保存する）
	private String preParams;
	// 画面タイトル
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt02200);
		title = getString(R.string.title_dt02200);
		setHeaderTitle(title);
		preParams = getIntent().getStringExtra("params");
		if (CommonUtility.isEmpty(preParams)) {
			preParams = "gamenid=" + GAMEN_ID;
		}
		init();
		saveRiyoHistory();
	}

	/**
	 * 初期化：案内ページがあれば表示する（ないときは空白のまま）
	 */
	private void init() {
		webView = (WebView) findViewById(R.id.dt02200_webView);
		webView.getSettings().setAllowFileAccess(true);
		String pathName = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "travel"
				+ File.separator + GAMEN_ID + ".html";
		if (new File(pathName).exists()) {
			webView.loadUrl("file://" + pathName);
		}
	}

	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		String data = "gamenid=" + GAMEN_ID + "&os_type=2";
		Log.v("DT02200RIYO", data);
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
				new String[] { data, CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 閲覧履歴（タイトル,種別,パラメタ,日時）最大15件
		CommonUtility.writeFile(this, R.string.Comm_DT02200_History_File,
				new String[] { title, GAMEN_ID, preParams, CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND, 15);
	}

	@Override
	protected void onClickBookmark() {
		Bookmark bookmark = new Bookmark(GAMEN_ID);
		bookmark.setBrief(title);
		bookmark.setInfo(preParams);
		CommonUtility.saveBookmark(this, title, bookmark);
	}
}
