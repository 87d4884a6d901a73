/*
 * Shows route search results by loading a search page in a WebView, and lets the page's script
 * reach native screens through this object, exposed as "android". The incoming query-style
 * parameters are parsed into searchParams and preLang. Each new search (a language change, or an
 * earlier or later train) replaces them and calls showResult again. A busy indicator and a
 * 20-second Timer start with each page, and errors, the timeout and page finish share the
 * showError flag so that only one message appears. When a page that is not a search error page
 * finishes, the station and search history files are updated, and Back returns searchParams to the
 * caller with result code 1.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 乗換案内 検索結果画面
 * 渡された検索条件（params）で経路検索ページを表示する。
 * ページの表示が終わると検索履歴・駅名履歴を保存し、戻るときは検索条件を呼び出し元（DT00600）へ返す。
 */
public class DT00601 extends DT00600BaseActivity {
	public static final String TAG = DT00601.class.getCanonicalName();
	/** 経路検索ページ */
	private static final String ROUTE_URL = "https://transit-api.example/hyperdia/digital2_c/cgi/hyperdia2.cgi";
	/** 印刷ページ（外部ブラウザ） */
	private static final String PRINT_URL = "http://203.0.113.10/hyperdia/digital2_c/cgi/hyperdia2.cgi";

	/**
	 * Same object as this, kept for use inside the anonymous classes.
	 */
	private Context context;
	/** 表示中の検索条件 */
	private SearchResultParams searchParams;
	/**
	 * Language sent to the search page. It defaults to "ja", is changed by clickLanguage, and is
	 * stored with bookmarks and history.
	 */
	private String preLang;
	private WebView webView;
	private LinearLayout webviewLayout;
	private ScrollView sv;
	private ProgressBar mBusyIndicator;
	/**
	 * Set once an error or timeout message has been shown, so a later error, timeout or finish
	 * does not show another. showResult clears it before each load.
	 */
	private boolean showError = false;
	/**
	 * Set from the page title; when true, onPageFinished skips saving history.
	 */
	private boolean isErrorPage = false;
	/**
	 * True while mBusyIndicator is attached to webviewLayout.
	 */
	private boolean showProgressBar = false;
	/**
	 * Timer for the current load's timeout. It is replaced at each page start and cancelled on
	 * finish, error and destroy.
	 */
	private Timer timer;

	/** 読込タイムアウト時のエラー表示 */
	Handler timeoutHandler = new Handler() {
		// The handler is created on the main thread, so this runs there even though the message is
		// sent from the Timer thread; the views may only be touched on that thread.
		@Override
		public void handleMessage(Message msg) {
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00601.this, getString(R.string.Message_M0007));
			removeBusyIndicator();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00601);
		init();
	}

	private void init() {
		// When entitlement fails this starts DT00100 and calls finish(), but init still goes on to
		// build the screen and load the page.
		super.checkValid();
		context = this;
		String params = getIntent().getStringExtra("params");
		Map<String, String> preParamsMap = CommonUtility.getParamtersMap(params == null ? "" : params);
		// Missing keys get defaults inside createSearchResultParams, so searchParams is never null
		// after this.
		searchParams = createSearchResultParams(preParamsMap);
		preLang = preParamsMap.get("lang");
		// 語言情報が未指定時はjaをデフォルト値めに設定
		if (CommonUtility.isEmpty(preLang)) {
			preLang = "ja";
		}

		initComponents();
		bindInitEvents();
		// 显示路线结果
		showResult();
	}

	/**
	 * bind components
	 */
	private void initComponents() {
		setHeaderTitle(R.string.dt00601_title);
		webviewLayout = (LinearLayout) findViewById(R.id.dt00601_webviewLayout);
		sv = (ScrollView) findViewById(R.id.dt00601_sv);
		webView = (WebView) findViewById(R.id.dt00601_webview);
		// A wide viewport with overview mode lets the page lay out at its own width and be zoomed
		// out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content mode exists only from API 21. Compatibility mode lets an HTTPS page
			// load some HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// The cache is cleared so that each visit fetches fresh results.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts can call only the methods of this activity that are marked
		// @JavascriptInterface.
		webView.addJavascriptInterface(this, "android");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * bind initial event.
	 */
	private void bindInitEvents() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// タイトルで検索エラー画面かを判定
				isErrorPage = CommonUtility.isNotEmpty(title) && title.contains("\u691c\u7d22\u30a8\u30e9\u30fc");
				super.onReceivedTitle(view, title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			/** redirectを含むURLはブラウザで開く */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL containing "redirect" anywhere is opened by an external app through
				// ACTION_VIEW. Returning true stops the WebView from loading it.
				if (url.contains("redirect")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The spinner is removed and the timer stopped, so the timeout cannot add a second
				// message. showError prevents repeated messages when several loads fail.
				removeBusyIndicator();
				cancelTimer();
				if (!showError) {
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00601.this, R.string.Message_M0007);
					showError = true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only one indicator is made per load; later page starts reuse it while
				// mBusyIndicator is non-null.
				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(DT00601.this, null, android.R.attr.progressBarStyle);
					mBusyIndicator.setIndeterminate(true);
					// The indicator is 500 dp tall and centred, filling the space left by the
					// hidden WebView.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 500));
					lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					webviewLayout.addView(mBusyIndicator, lp);
					webView.setVisibility(View.GONE);
					showProgressBar = true;
				}
				// Any earlier timer is cancelled first, so only the latest page start can time
				// out.
				cancelTimer();
				// 20秒で読込タイムアウト
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// This runs on the Timer thread. The message passes the UI work to
						// timeoutHandler, and setting showError keeps the error and finish
						// callbacks from showing the page or another message.
						if (!showError) {
							timeoutHandler.sendMessage(new Message());
							showError = true;
						}
					}
				}, 1000 * 20);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!showError) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The 300 ms delay gives the page time to lay out. The script sends
							// the body height in CSS pixels and the pixel ratio to resize, which
							// sizes the WebView so the outer ScrollView scrolls the whole page.
							webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
						}
					}, 300);
					webView.setVisibility(View.VISIBLE);
				}
				removeBusyIndicator();
				cancelTimer();
				// Saving depends only on isErrorPage, so it also happens after a language switch
				// or an earlier or later train search.
				if (!isErrorPage) {
					saveEkiHistory();
					saveHistory();
				}
			}
		});
	}

	private void removeBusyIndicator() {
		// The isFinishing check leaves the views alone while the activity is closing.
		if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
			webviewLayout.removeView(mBusyIndicator);
			mBusyIndicator = null;
			showProgressBar = false;
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			// cancel ends the Timer thread, and purge drops the cancelled task from its queue.
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping pending handler messages first keeps the timeout handler
		// from touching views after destroy.
		cancelTimer();
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// ==========================9900 C L I C K======================
	/**
	 * JS調用，eki名称点击响应事件。
	 */
	@JavascriptInterface
	public void clickEkiName(String ekiid, String time) {
		Intent intent = new Intent();
		intent.setClass(this, DT00700.class);
		intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiid + "&time=" + time);
		startActivity(intent);
	}

	/**
	 * JS調用，列車名点击响应事件
	 */
	@JavascriptInterface
	public void clickTrainName(String trainid, String date, String ekiid, String dest_ekiid) {
		Intent intent = new Intent();
		intent.setClass(this, DT00800.class);
		intent.putExtra("params", "gamenid=DT00800&date=" + date + "&trainid=" + trainid
				+ "&ekiid=" + ekiid + "&dest_ekiid=" + dest_ekiid);
		startActivity(intent);
	}

	/**
	 * JS調用，「経路」ボタン：区間（線区）を選んで時刻表を開く
	 */
	@JavascriptInterface
	public void clickTimetable(String senkuIds, final String trainid, final String ekiid, final String date, final String dest_ekiid) {
		// The list alternates ID and name, split on a separator character: even indices hold line
		// section IDs and odd indices their display names, so [id0, name0, id1, name1] gives two
		// rows.
		final String[] senkuidArr = senkuIds.split("\uff0c");
		// Bridge calls arrive off the main thread, so the dialog is built inside runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		View view = LayoutInflater.from(DT00601.this).inflate(R.layout.dt00601_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(DT00601.this).setCustomTitle(view).create();
		ListView lv = (ListView) view.findViewById(R.id.dt00601_lv);
		lv.setAdapter(new SenkuAdapter(DT00601.this, senkuidArr));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DT00601.this, DT00900.class);
				// Row position maps to element position*2, the ID of that pair. The date, train
				// and station values go on to DT00900 unchanged.
				intent.putExtra("params", "gamenid=DT00900&senkuid=" + senkuidArr[position * 2]
						+ "&date=" + date + "&trainid=" + trainid + "&ekiid=" + ekiid + "&dest_ekiid=" + dest_ekiid);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		((Button) view.findViewById(R.id.dt00601_btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// そのあと大きさ設定
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is four fifths of the visible frame, for example 1080 px becomes 864 px;
		// multiplying before dividing keeps integer precision.
		lp.width = rect.width() * 4 / 5;
		dialog.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * JS調用，island点击响应事件
	 */
	@JavascriptInterface
	public void clickJumpTo(final int top, final int devicePixelRatio) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// top is in CSS pixels; multiplying by the ratio gives device pixels for the
				// ScrollView that holds the full-height WebView.
				sv.scrollTo(0, top * devicePixelRatio);
			}
		});
	}

	/**
	 * JS調用，運行情報：路線（ルートNAVIラベル）の運行情報と迂回経路を表示する
	 */
	@JavascriptInterface
	public void clickUnkoJoho(String joho) {
		Intent intent = new Intent();
		intent.setClass(this, DT01100.class);
		// The current search conditions go to DT01100 with the label, and FROM_DT00601 tells it
		// which screen opened it.
		intent.putExtra("params", searchParams.toString());
		intent.putExtra("rn_label", joho);
		intent.putExtra("menu", DT01100.FROM_DT00601);
		startActivity(intent);
	}

	/**
	 * JS調用，切換多国语言
	 */
	@JavascriptInterface
	public void clickLanguage(String lang) {
		// The new language is kept in preLang and used by the reload, bookmarks and history.
		preLang = lang;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult();
			}
		});
	}

	/**
	 * JS調用，条件を指定し直す（検索画面へ戻る）
	 */
	@JavascriptInterface
	public void clickResearch() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Behaves like the header back button, returning the current conditions to the
				// caller.
				onClickBack();
			}
		});
	}

	/**
	 * JS調用，检查当前路线是否属于首车/末车
	 */
	@JavascriptInterface
	public void checkDisplayArrowButton() {
		// Each script call is posted separately to the WebView's thread, because loadUrl must run
		// on the UI thread while this method runs on the bridge thread.
		for (final String js : new String[] { "displayArrowButton();", "sumSenkuId();", "checkDiaInfo();", "displayPrintButton(jQuery);" }) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + js);
				}
			});
		}
	}

	/**
	 * JS調用，「前の列車」：表示中の経路の1分前に到着する経路を検索する
	 */
	@JavascriptInterface
	public void callClickBeforeButton(String dateStr) {
		researchAt(dateStr, -1, "arrival");
	}

	/**
	 * JS調用，「次の列車」：表示中の経路の1分後に出発する経路を検索する
	 */
	@JavascriptInterface
	public void callClickAfterButton(String dateStr) {
		researchAt(dateStr, 1, "departure");
	}

	private void researchAt(String dateStr, final int addMinute, final String searchType) {
		// dateStr must follow yyyyMMddHHmm. The parts are used as year, 1-based month, day, hour
		// and minute, which is why the month is reduced by 1 for Calendar.
		final int[] dateArr = CommonUtility.parseDateString(dateStr, "yyyyMMddHHmm");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A copy is changed and then swapped in, so searchParams keeps the old conditions
				// until the new ones are complete.
				SearchResultParams params = new SearchResultParams(searchParams);
				Calendar calendar = new GregorianCalendar(dateArr[0], dateArr[1] - 1, dateArr[2], dateArr[3], dateArr[4]);
				// Calendar.add carries across boundaries; for example, 00:00 minus one minute
				// becomes 23:59 of the previous day.
				calendar.add(Calendar.MINUTE, addMinute);
				params.setDate(calendar.getTime());
				params.search_type = searchType;
				searchParams = params;
				showResult();
			}
		});
	}

	/**
	 * JS調用，線区の注意事項を表示する
	 */
	@JavascriptInterface
	public void getPopupMessage(String senkuid) {
		// This uses the callback form of loadCsv. A message is shown only if the response has at
		// least 3 rows and row 1 starts with "0".
		CommonUtility.loadCsv("target=JSE00906&senkuid=" + senkuid, new CommonUtility.Callback() {
			@Override
			public void invoke(String responseText) {
				String[] lines = responseText.split("\n");
				if (lines.length < 3 || !"0".equals(lines[1].split(",")[0])) {
					return;
				}
				// Only the first comma field of row 2 is shown, with each "%0a" turned into a line
				// break.
				CommonUtility.showErrorMessage(DT00601.this, lines[2].split(",")[0].replace("%0a", "\n"));
			}
		});
	}

	/**
	 * JS調用，印刷用ページを外部ブラウザで開く
	 */
	@JavascriptInterface
	public void openPrintPage(int type) {
		// The print page gets the same parameters as the shown search, plus the print type, and
		// opens in an external browser.
		String url = PRINT_URL + "?" + createApiParams() + "&xsl=hrsr_print_tokyo&print=" + type;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * JS調用，表示中の経路を定期券として登録する（DT00606で表示）
	 */
	@JavascriptInterface
	public void registerTeiki(String route) {
		// Stored under the key "teiki", replacing any route saved earlier.
		CommonUtility.setStrProperty(this, R.string.Comm_Teiki_Setting_File, "teiki", route);
	}

	@JavascriptInterface
	public void resize(final float height, final float devicePixelRatio) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keeps the current width and sets the height in device pixels; for example, 2000
				// CSS px at ratio 2.75 gives 5500.
				webView.setLayoutParams(new LinearLayout.LayoutParams(webView.getWidth(), (int) (height * devicePixelRatio)));
			}
		});
	}

	/**
	 * 検索条件を呼び出し元へ返して終了する
	 */
	@Override
	protected void onClickBack() {
		Intent intent = new Intent();
		intent.putExtra("previousGamenID", "DT00601");
		intent.putExtra("params", searchParams.toString());
		// Result code 1 with previousGamenID lets the caller recognise this return, and params
		// carries any conditions changed here.
		setResult(1, intent);
		finish();
	}

	/**
	 * マイルート（種別DT00601のブックマーク）として登録する。日時・検索方法は保存しない
	 */
	@Override
	protected void onClickBookmark() {
		// The changes are made on a copy, so the shown search stays as it is; the pass fields are
		// cleared along with the date and search type.
		SearchResultParams sr_params = new SearchResultParams(searchParams);
		sr_params.gamenid = "DT00601";
		sr_params.setDate(null);
		sr_params.search_type = "";
		sr_params.jrpass = "";
		sr_params.zipangu = "";
		sr_params.kippu18 = "";
		String brief = getString(R.string.dt00601_bookmarkHint) + sr_params.dep_node + "\uff5e" + sr_params.arv_node;
		Bookmark bookmark = new Bookmark("DT00601");
		bookmark.setBrief(brief);
		bookmark.setInfo(sr_params.toString() + "&lang=" + preLang);
		CommonUtility.saveBookmark(this, brief, bookmark);
	}

	@Override
	protected void onClickSetting() {
		// Opens DT00300, as the base implementation does.
		startActivity(new Intent(this, DT00300.class));
	}

	/**
	 * The GPS, language and notes buttons do nothing here; the language is switched from the page
	 * through clickLanguage.
	 */
	@Override
	protected void onClickGPS() {
	}

	@Override
	protected void onClickLanguage() {
	}

	@Override
	protected void onClickNotes() {
	}

	/**
	 * 経路検索結果をWebViewに表示する
	 */
	private void showResult() {
		// Without a network the page is hidden and nothing is loaded; showError and the timer are
		// left untouched.
		if (!CommonUtility.isNetworkAvailable(this)) {
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(this, R.string.Message_M0008);
			return;
		}
		String url = ROUTE_URL + "?" + createApiParams();
		Log.v(TAG, "[url]" + url);
		// Reset before each load so that the next error or timeout can show its message again.
		showError = false;
		webView.loadUrl(url);
		// A usage record is written for each search request, before the page has loaded.
		saveRiyoHistory(searchParams.toString());
	}

	/**
	 * 検索条件から経路検索APIのパラメータを生成する
	 */
	private String createApiParams() {
		SearchResultParams p = searchParams;
		StringBuilder url = new StringBuilder();
		url.append("search_target=route");
		// Station names are URL-encoded as UTF-8, while numbers and option values are appended as
		// they are.
		url.append("&dep_node=").append(encode(p.dep_node));
		url.append("&arv_node=").append(encode(p.arv_node));
		url.append("&via_node01=").append(encode(p.via_node01));
		url.append("&via_node02=").append(encode(p.via_node02));
		url.append("&via_node03=").append(encode(p.via_node03));
		url.append("&year=").append(p.year);
		url.append("&month=").append(p.month);
		url.append("&day=").append(p.day);
		url.append("&hour=").append(p.hour);
		url.append("&minute=").append(p.minute);
		url.append("&search_type=").append(p.search_type);
		url.append("&search_way=time");
		// 新幹線
		url.append("&sprexprs=").append(getBooleanString(p.shinkansen));
		// のぞみ
		url.append("&sprnozomi=").append(getBooleanString(p.nozomi));
		// 寝台
		url.append("&slputr=").append(getBooleanString(p.shindai));
		// One option can drive two API flags: sleeper sets both slputr and slpexprs, and paid
		// express sets both exprs and utrexprs.
		url.append("&slpexprs=").append(getBooleanString(p.shindai));
		// 有料特急
		url.append("&exprs=").append(getBooleanString(p.express));
		url.append("&utrexprs=").append(getBooleanString(p.express));
		// 空路
		url.append("&airplane=").append(getBooleanString(p.airplane));
		// 路線バス
		url.append("&bus=").append(getBooleanString(p.bus));
		url.append("&jr=").append(getBooleanString(p.jr));
		url.append("&privately=").append(getBooleanString(p.privately));
		url.append("&sort=").append(p.sort);
		url.append("&transfer=").append(p.transfer);
		url.append("&max_route=").append(p.max_route);
		// sum_target, faretype and search_way are fixed, and the user's fare type is sent as
		// init_faretype instead.
		url.append("&sum_target=7");
		url.append("&nearexpress=").append(getBooleanString(p.nearexpress));
		url.append("&faretype=2");
		url.append("&init_faretype=").append(p.faretype);
		url.append("&use_pass=").append(p.use_pass);
		url.append("&18kippu=").append(p.kippu18);
		url.append("&jrpass=").append(p.jrpass);
		url.append("&zipangu=").append(p.zipangu);
		if (CommonUtility.isNotEmpty(p.rn_label)) {
			// 迂回経路（DT01100から）のときはUTF-8でエンコード済み
			url.append("&rn_label=").append(p.rn_label);
		}
		// The language is always sent, taken from preLang rather than searchParams.
		url.append("&lang=").append(preLang);
		return url.toString();
	}

	private String encode(String value) {
		try {
			// Null becomes an empty string. UTF-8 is always supported, so the catch returns empty
			// only as a formality.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 受け取ったパラメータから検索条件を生成する（日時・検索方法が未指定なら現在日時・出発）
	 */
	private SearchResultParams createSearchResultParams(Map<String, String> map) {
		SearchResultParams p = new SearchResultParams();
		p.dep_node = nvl(map.get("dep_node"));
		p.arv_node = nvl(map.get("arv_node"));
		p.via_node01 = nvl(map.get("via_node01"));
		p.via_node02 = nvl(map.get("via_node02"));
		p.via_node03 = nvl(map.get("via_node03"));
		// 検索日時未指定時は現在日時をデフォルト値めに設定（SearchResultParamsの初期値）
		if (CommonUtility.isNotEmpty(map.get("year"))) {
			p.year = Integer.parseInt(map.get("year"));
			p.month = Integer.parseInt(map.get("month"));
			p.day = Integer.parseInt(map.get("day"));
		}
		if (CommonUtility.isNotEmpty(map.get("hour"))) {
			p.hour = Integer.parseInt(map.get("hour"));
			p.minute = Integer.parseInt(map.get("minute"));
		}
		p.search_type = CommonUtility.isEmpty(map.get("search_type")) ? "departure" : map.get("search_type");
		// Each flag is on only for the exact value "on"; a missing key or any other value means
		// off.
		p.shinkansen = "on".equals(map.get("shinkansen"));
		p.airplane = "on".equals(map.get("airplane"));
		p.shindai = "on".equals(map.get("shindai"));
		p.express = "on".equals(map.get("express"));
		p.nozomi = "on".equals(map.get("nozomi"));
		p.bus = "on".equals(map.get("bus"));
		p.jr = "on".equals(map.get("jr"));
		p.privately = "on".equals(map.get("privately"));
		// The defaults are sort "time", transfer "normal" and, below, faretype "ic".
		p.sort = CommonUtility.isEmpty(map.get("sort")) ? "time" : map.get("sort");
		p.transfer = CommonUtility.isEmpty(map.get("transfer")) ? "normal" : map.get("transfer");
		// max_route keeps the value SearchResultParams starts with when it is absent.
		if (CommonUtility.isNotEmpty(map.get("max_route"))) {
			p.max_route = Integer.parseInt(map.get("max_route"));
		}
		p.nearexpress = "on".equals(map.get("nearexpress"));
		p.faretype = CommonUtility.isEmpty(map.get("faretype")) ? "ic" : map.get("faretype");
		p.use_pass = nvl(map.get("use_pass"));
		p.kippu18 = nvl(map.get("18kippu"));
		p.jrpass = nvl(map.get("jrpass"));
		p.zipangu = nvl(map.get("zipangu"));
		p.rn_label = nvl(map.get("rn_label"));
		return p;
	}

	private String nvl(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 利用情報を利用履歴ファイルの末尾に追加する
	 */
	private void saveRiyoHistory(String params) {
		// replace changes every occurrence of the text; for example, "faretype=ic" becomes
		// "init_faretype=ic".
		StringBuilder content = new StringBuilder(params.replace("faretype", "init_faretype"));
		content.append("&").append("os_type").append("=").append("2");
		Log.v("DT00601RIYO", content.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
				new String[] { content.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	/**
	 * 駅名入力履歴を保存する（最大20件、新しい順）
	 */
	private void saveEkiHistory() {
		List<String[]> newOne = new ArrayList<String[]>();
		// Stations are collected from arrival back to departure, skipping empty ones, so the
		// arrival station heads the list.
		for (String eki : new String[] { searchParams.arv_node, searchParams.via_node03, searchParams.via_node02,
				searchParams.via_node01, searchParams.dep_node }) {
			if (CommonUtility.isNotEmpty(eki)) {
				newOne.add(new String[] { eki });
			}
		}
		List<String[]> readFileLst = CommonUtility.readFileLst(this, R.string.Comm_EKI_History_File);
		// 新リストの重複排除
		for (int i = 0; i < newOne.size() - 1; i++) {
			String val01 = newOne.get(i)[0];
			for (int j = i + 1; j < newOne.size(); j++) {
				if (newOne.get(j)[0].equals(val01)) {
					newOne.remove(i);
					i--;
					break;
				}
			}
		}
		// 旧リストの重複排除
		for (int i = 0; i < readFileLst.size(); i++) {
			String val01 = readFileLst.get(i)[0];
			for (int j = 0; j < newOne.size(); j++) {
				if (newOne.get(j)[0].equals(val01)) {
					readFileLst.remove(i);
					i--;
					break;
				}
			}
		}
		// new + old <= 2 * 10
		int size = readFileLst.size() + newOne.size() <= 2 * 10 ? readFileLst.size() : 2 * 10 - newOne.size();
		for (int i = 0; i < size; i++) {
			newOne.add(readFileLst.get(i));
		}
		// MODE_PRIVATE overwrites the file with the merged list, newest entries first.
		CommonUtility.writeFile(this, R.string.Comm_EKI_History_File, newOne, Context.MODE_PRIVATE);
	}

	/**
	 * 検索履歴を保存する（最大15件）。行は「タイトル,DT00601,検索条件,日時」
	 */
	private void saveHistory() {
		SearchResultParams sr_params = searchParams;
		String[] str = new String[4];
		// The title is the hint, departure, a separator, arrival, another separator, then the date
		// and time.
		str[0] = getString(R.string.dt00601_bookmarkHint)
				+ sr_params.dep_node
				+ "\uff5e"
				+ sr_params.arv_node
				+ "\uff1e"
				+ sr_params.getDateStr()
				+ " "
				+ sr_params.getHour() + ":" + sr_params.getMinute();
		str[1] = "DT00601";
		str[2] = sr_params.toString() + "&" + "lang=" + preLang;
		str[3] = CommonUtility.getCurrentFormatDate();
		// Appended with the current time as the fourth field.
		CommonUtility.writeFile(this, R.string.Comm_DT00601_History_File, str, Context.MODE_APPEND, 15);
	}

	/**
	 * true→「on」、false→「off」
	 */
	private String getBooleanString(boolean tf) {
		return tf ? "on" : "off";
	}

	class SenkuAdapter extends BaseAdapter {
		private Context context;
		private String[] data;

		public SenkuAdapter(Context context, String[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// There are two array entries per row, so [id, name, id, name] gives 2 rows; integer
			// division ignores an odd trailing entry.
			return data.length / 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			// Odd index 2*position+1 is the pair's name, while the click handler takes the even
			// index as the ID.
			text1.setText(data[2 * position + 1]);
			return convertView;
		}
	}
}
