/*
 * Shows a downloaded guide page from files/travel/<screen ID>.html and records each visit; DT02200
 * to DT02400 reuse it by passing their own ID, title and history file to the protected
 * constructor. onCreate resolves the title, fills in default params, loads the page and appends a
 * usage record straight away. Every onPause appends a browsing history line, and onClickBookmark
 * saves the same title and params. The screen ID drives the file name, the params default and
 * whether the bookmark button is hidden.
 */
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
 * 外国語案内 空港行案内（DT02100）
 * ブックマーク・利用履歴・トップ画面から params 付きで開かれ、
 * ダウンロード済みの案内ページ（files/travel/<画面ID>.html）を表示する。
 * 外国語案内の他の画面（DT02200～DT02400）は画面ID・タイトル・履歴ファイルだけが異なる。
 */
public class DT02100 extends BaseActivity {
	public static final String TAG = DT02100.class.getName();
	/**
	 * Fixed per class by the constructor; it names the HTML file, the default params and the
	 * bookmark type.
	 */
	private final String gamenId;
	private final int titleId;
	private final int historyFileId;

	private WebView webView;
	// 画面のパラメタ（ブックマーク・履歴に保存する）
	private String preParams;
	// 画面タイトル
	private String title;

	/**
	 * Public no-argument constructor that the platform calls; it supplies this screen's own ID,
	 * title and history file.
	 */
	public DT02100() {
		this("DT02100", R.string.title_dt02100, R.string.Comm_DT02100_History_File);
	}

	protected DT02100(String gamenId, int titleId, int historyFileId) {
		this.gamenId = gamenId;
		this.titleId = titleId;
		this.historyFileId = historyFileId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt02100);
		title = getString(titleId);
		setHeaderTitle(title);
		// DT01300 は DT02100・DT02400 のブックマークを一覧に出さないので、登録ボタンを出さない
		if (gamenId.equals("DT02100") || gamenId.equals("DT02400")) {
			setBtnBookmarkVisibility(android.view.View.GONE);
		}
		preParams = getIntent().getStringExtra("params");
		// With no params, DT02200 for example gets "gamenid=DT02200", so history and bookmarks
		// still carry the screen ID.
		if (CommonUtility.isEmpty(preParams)) {
			preParams = "gamenid=" + gamenId;
		}
		init();
		// Runs once per onCreate, whereas the browsing history is written on every pause.
		saveRiyoHistory();
	}

	/**
	 * 初期化：案内ページがあれば表示する（ないときは空白のまま）
	 */
	private void init() {
		webView = (WebView) findViewById(R.id.dt02100_webView);
		webView.getSettings().setAllowFileAccess(true);
		String pathName = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "travel"
				+ File.separator + gamenId + ".html";
		// A missing file is not treated as an error; the view just stays blank.
		if (new File(pathName).exists()) {
			webView.loadUrl("file://" + pathName);
		}
	}

	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		// The usage record holds only the screen ID and a fixed os_type pair, and it is dated with
		// the second date format, not the one used by the browsing history.
		String data = "gamenid=" + gamenId + "&os_type=2";
		Log.v(gamenId + "RIYO", data);
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
				new String[] { data, CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 閲覧履歴（タイトル,種別,パラメタ,日時）最大15件
		CommonUtility.writeFile(this, historyFileId,
				new String[] { title, gamenId, preParams, CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND, 15);
	}

	@Override
	protected void onClickBookmark() {
		Bookmark bookmark = new Bookmark(gamenId);
		bookmark.setBrief(title);
		bookmark.setInfo(preParams);
		CommonUtility.saveBookmark(this, title, bookmark);
	}
}
