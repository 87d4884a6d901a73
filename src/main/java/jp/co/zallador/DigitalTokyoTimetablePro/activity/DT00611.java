/*
 * Shows a route-search result page from a web service inside a WebView and keeps an editable
 * search form (stations, date, time, search type, filters) beside it so the user can search again.
 * The form is filled from the intent's "params" string, and `showResult` reads the form back
 * through `createApiParams` to build the request URL. The page calls back through the "android"
 * JavaScript bridge to open other screens, step to earlier or later trains, resize itself and jump
 * within the scroll view. When a page finishes without an error title, the form is copied into
 * `lastSearchCondition` and saved to the station, search and usage history files. Station fields
 * get suggestions from the saved history when empty and from a CSV service while typing, which
 * arrive through `handlerNs`.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.InstantAutoCompleteTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.IEkiClickListener;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

public class DT00611 extends DT00600BaseActivity {
	public static final String TAG = DT00611.class.getCanonicalName();
	/**
	 * Form state as of the last page that finished without an error title; stays null until then,
	 * and the bookmark, print and earlier/later train actions all start from it.
	 */
	private SearchResultParams lastSearchCondition;
	private Context context;
	/**
	 * Usage-day data parsed from the JSEC0001 CSV, which the date picker lists; null until that
	 * load succeeds and reset to null whenever a response reports an error.
	 */
	private JSEC0001DTO jsec0001dto;
	private WebView webView;
	private LinearLayout webviewLayout;
	private ScrollView sv;
	private ProgressBar mBusyIndicator;
	private Button btnSearch, btnNearStation;
	private RadioGroup rgSearchType;
	private Button btnSearchDate, btnSearchTime;
	private Switch cbJR, cbShitetsu;
	private Spinner spDisplayOrder, spTransferTime, spFaretype, spResultCount;
	/**
	 * Key/value pairs parsed from the launching intent's "params" extra; the pre* fields below
	 * copy single entries from it and are only read while the form is first filled.
	 */
	private Map<String, String> preParamsMap;
	private String preDepNode, preArvNode;
	private String preViaNode01, preViaNode02, preViaNode03;
	private String preYear, preMonth, preDay, preHour, preMinute;
	private String preSearchType, preJr, prePrivately, preSort, preTransfer, preMaxRoute, preFaretype;
	/**
	 * Language code sent with bookmarks and saved history; defaults to "ja" and is replaced
	 * whenever the page calls `clickLanguage`.
	 */
	private String preLang;
	/**
	 * Credentials passed to the WebView whenever the server asks for HTTP authentication.
	 */
	private String username;
	private String password;
	/**
	 * Field whose text was just set by picking a suggestion; its next text change then skips the
	 * suggestion request. The delete key clears it.
	 */
	private InstantAutoCompleteTextView fromSuggestion;
	/**
	 * Station history read from the history file, used as the suggestion list while a field is
	 * empty; reloaded in onResume and after each save.
	 */
	private String[] historyLst;
	private InstantAutoCompleteTextView actvDepEki, actvArvEki, actvPassEki01, actvPassEki02, actvPassEki03;
	private TextView tvBaseEki;
	private ImageButton btnExchangeEki;
	/** 当前虚拟键盘所在控件 */
	private InstantAutoCompleteTextView focusActv;
	private Button btnClear;
	/**
	 * Adapter that the next `handlerNs` reply fills; set together with `focusActv` just before
	 * each suggestion request.
	 */
	private ActvAdapter focusAdapter;
	/**
	 * One adapter per station field, in the order departure, arrival, via 1, via 2, via 3, so
	 * filling one field's list never changes another's.
	 */
	private ActvAdapter focusAdapter1, focusAdapter2, focusAdapter3, focusAdapter4, focusAdapter5;
	/**
	 * Set once an error has been shown for the current load, so a timeout and a load error cannot
	 * both report it; `showResult` clears it before each load.
	 */
	private boolean showError = false;
	/**
	 * True while the loaded page's title marks it as a search error page; such pages are not
	 * recorded in `lastSearchCondition` or the history files.
	 */
	private boolean isErrorPage = false;
	/**
	 * True only while the spinner created in onPageStarted is in the layout, so each removal path
	 * removes it only once.
	 */
	private boolean showProgressBar = false;
	/**
	 * Load-timeout timer; a new one is made for every page start and it is cancelled on finish,
	 * error and destroy.
	 */
	private Timer timer;
	private String riyoHistoryStr;
	/** 読込タイムアウト時のエラー表示 */
	Handler timeoutHandler = new Handler(){
		// Runs on the main thread for the message the timer task sends, because the timer fires on
		// its own background thread and views may only be touched here.
		@Override
		public void handleMessage(Message msg) {
			// Hides the half-loaded page so only the error message is left, then removes the
			// spinner if it is still showing.
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00611.this, getString(R.string.Message_M0007));
			if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
				webviewLayout.removeView(mBusyIndicator);
				mBusyIndicator = null;
				showProgressBar = false;
			}
		}
	};
	//====================EKI SUGGESTION================================
	/** EKI下位提示CSVの受信 */
	Handler handlerNs = new Handler(){
		// Receives the suggestion CSV for the field stored in `focusActv` and shows it in that
		// field's adapter.
		@Override
		public void handleMessage(Message message) {
			// A message whose arg1 is 0 is dropped without touching the dropdown.
			if (message.arg1 == 0) {
				return;
			}
			Log.v(TAG, "[handlerNs receive csv]\n" + message.obj.toString());
			String str = (String) message.obj;
			// The reply is one comma-separated line of station names; an empty reply leaves the
			// list as it was.
			String[] csv = str.split(",");
			if(csv.length > 0 && CommonUtility.isNotEmpty(str)){
				// 设置adapter
				focusAdapter.setData(csv);
				// More than five names caps the dropdown at 5.75 item heights, so with a 48 px
				// item it is 276 px tall and the cut-off sixth row shows that the list scrolls;
				// five or fewer use WRAP_CONTENT.
				if (csv.length > 5) {
					focusActv.setDropDownHeight((int)(CommonUtility.getItemHeight(context) * 5.75));
				} else {
					focusActv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is given this screen's layout; `init` must come after it because it looks
		// up views in that layout.
		super.onCreate(savedInstanceState, R.layout.dt00611);
		init();
	}

	// ==========================9900 C L I C K======================
	/**
	 * JS調用，eki名称点击响应事件。
	 *
	 * @param ekiid
	 * @param time
	 */
	@JavascriptInterface
	public void clickEkiName(String ekiid, String time) {
		Log.v(TAG, "invoke clickEkiName() by javascript");
		// Query for the station timetable screen: gamenid=DT00700&ekiid=…&time=…, with both values
		// added exactly as the page passes them.
		StringBuilder params = new StringBuilder();
		// 画面ID
		params.append("gamenid").append("=").append("DT00700");
		// 駅ID
		params.append("&").append("ekiid").append("=").append(ekiid);
		// 時分
		params.append("&").append("time").append("=").append(time);
		Log.v(TAG, "[params]" + params.toString());
		// Starting an activity works from the bridge thread, so no hop to the UI thread is made
		// here.
		Intent intent = new Intent();
		intent.setClass(this, DT00700.class);
		intent.putExtra("params", params.toString());
		startActivity(intent);
	}

	/**
	 * JS調用，列車名点击响应事件
	 *
	 * @param trainid
	 * @param date
	 * @param ekiid
	 * @param dest_ekiid
	 */
	@JavascriptInterface
	public void clickTrainName(String trainid, String date, String ekiid, String dest_ekiid) {
		Log.v(TAG, "invoke clickTrain() by javascript");
		// Query for the train screen in the order gamenid, date, trainid, ekiid, dest_ekiid;
		// values are added without encoding.
		StringBuilder params = new StringBuilder();
		// 画面ID
		params.append("gamenid").append("=").append("DT00800");
		// 日付
		params.append("&").append("date")
		.append("=").append(date);
		// 列車ID
		params.append("&").append("trainid")
		.append("=").append(trainid);
		// 表示する駅
		params.append("&").append("ekiid")
		.append("=").append(ekiid);
		// dest_ekiid
		params.append("&").append("dest_ekiid")
		.append("=").append(dest_ekiid);
		Log.v(TAG, "[params]" + params.toString());
		Intent intent = new Intent();
		intent.setClass(this, DT00800.class);
		intent.putExtra("params", params.toString());
		startActivity(intent);
	}

	/**
	 * JS調用，「経路」ボタ点击响应事件
	 *
	 * @param senkuIds
	 * @param trainid
	 * @param ekiid
	 * @param date
	 * @param dest_ekiid
	 */
	@JavascriptInterface
	public void clickTimetable(String senkuIds, String trainid, String ekiid, String date, String dest_ekiid) {
		Log.v(TAG, "invoke clickTimetable() by javascript");
		// The string is split on the escaped separator into a flat list of pairs: even positions
		// hold a line-section id and odd positions its label, so "a,A,b,B" gives two rows.
		final String[] senkuidArr = senkuIds.split("\uff0c");
		// Bridge calls arrive on a WebView background thread, so building and showing the dialog
		// is moved to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		View view = LayoutInflater.from(DT00611.this).inflate(R.layout.dt00601_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(DT00611.this).setCustomTitle(view).create();
		ListView lv = (ListView) view.findViewById(R.id.dt00601_lv);
		// The adapter shows only the labels; the row position maps back to the id at position * 2.
		lv.setAdapter(new SenkuAdapter(DT00611.this, senkuidArr));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 1 of "a,A,b,B" uses senkuidArr[2], "b", as the senkuid of the DT00900 query;
				// the other values come from the bridge call.
				StringBuilder params = new StringBuilder();
				// 画面ID
				params.append("gamenid").append("=").append("DT00900");
				// 線区ID
				params.append("&").append("senkuid")
				.append("=").append(senkuidArr[position * 2]);
				// 日付
				params.append("&").append("date")
				.append("=").append(date);
				// 列車ID
				params.append("&").append("trainid")
				.append("=").append(trainid);
				// 始駅ID
				params.append("&").append("ekiid")
				.append("=").append(ekiid);
				// dest_ekiid
				params.append("&").append("dest_ekiid")
				.append("=").append(dest_ekiid);
				Log.v(TAG, "[params]" + params.toString());
				Intent intent = new Intent();
				intent.setClass(DT00611.this, DT00900.class);
				intent.putExtra("params", params.toString());
				startActivity(intent);
				// The dialog closes only after the next screen has been started.
				dialog.dismiss();
			}
		});
		Button btnClose = (Button) view.findViewById(R.id.dt00601_btnClose);
		// 閉じるボタン押下
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The width is set after show(), because the dialog window gets its attributes when it is
		// shown.
		dialog.show();
		// そのあと大きさ設定
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Four fifths of the visible frame; a 1080 px wide frame gives an 864 px wide dialog.
		params.width = rect.width() * 4 / 5;
		dialog.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * JS調用，island点击响应事件
	 *
	 * @param top
	 * @param devicePixelRatio
	 */
	@JavascriptInterface
	public void clickJumpTo(int top, int devicePixelRatio) {
		Log.v(TAG, "invoke clickJumpTo() by javascript");
		Log.v(TAG, "[top]" + top);
		// Scrolling has to run on the UI thread because this method is called from the bridge
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The page passes CSS pixels, so they are multiplied by its pixel ratio; top 120
				// at ratio 3 scrolls to 360 px.
				sv.scrollTo(0, top * devicePixelRatio);
			}
		});
		Log.v(TAG, "" + webView.getHeight() + "-" + webView.getWidth());
	}

	@JavascriptInterface
	public void clickUnkoJoho(String joho) {
		Intent intent = new Intent();
		// The text is split on literal pipes and empty pieces are skipped, so "a||b" becomes
		// "a|b".
		String[] str = joho.split("\\|");
		StringBuilder param = new StringBuilder();
		for (int i = 0; i < str.length; i++) {
			if (CommonUtility.isEmpty(str[i])) {
				continue;
			}
			// A pipe is added after every kept piece except the one at the last index, so an empty
			// final piece leaves a trailing pipe in the result.
			if (i != str.length - 1) {
				param.append(str[i] + "|");
			} else {
				param.append(str[i]);
			}
		}
		String params = new String(param);
		intent.setClass(this, DT01100.class);
		intent.putExtra("params", params);
		// The same joined string is sent as both the params and the label of the operation-info
		// screen, and "menu" says which screen opened it.
		intent.putExtra("rn_label", params);
		intent.putExtra("menu", "form_DT00601");
		startActivity(intent);
	}

	/**
	 * JS調用，切換多国语言
	 * @param lang
	 */
	@JavascriptInterface
	public void clickLanguage(String lang) {
		Log.v(TAG, "invoke clickLanguage() by javascript");
		// Kept so later bookmarks, saved history and print requests use the language the user
		// chose on the page.
		preLang = lang;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reloads the result from the current form values.
				showResult(lang);
			}
		});
	}

	/**
	 * JS調用，临时重新指定条件被点击
	 */
	@JavascriptInterface
	public void clickResearch() {
		Log.v(TAG, "invoke clickResearch() by javascript");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Brings the search-condition form into view so the user can edit it and search
				// again.
				View v = findViewById(R.id.dt00611_ll);
				sv.scrollTo(0, v.getTop());
			}
		});
	}

	/**
	 * JS調用，检查当前路线是否属于首车/末车
	 */
	@JavascriptInterface
	public void checkDisplayArrowButton() {
		// `loadUrl` must run on the UI thread, so each script call is posted to the WebView; posts
		// run in order, so the four functions run in the order written.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:displayArrowButton();");
			}
		});
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:sumSenkuId();");
			}
		});
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:checkDiaInfo();");
			}
		});
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:displayPrintButton(jQuery);");
			}
		});
	}

	/**
	 * JS調用，「前のletrains」ボタ点击响应事件
	 * @param dateStr
	 */
	@JavascriptInterface
	public void callClickBeforeButton(String dateStr) {
		// The page gives a yyyyMMddHHmm string, split into year, month, day, hour and minute.
		final int[] dateArr = CommonUtility.parseDateString(dateStr, "yyyyMMddHHmm");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts from a copy of the last good search and changes only its date, time and
				// search type.
				SearchResultParams params = new SearchResultParams(lastSearchCondition);
				Calendar calendar = new GregorianCalendar(dateArr[0], dateArr[1] - 1, dateArr[2], dateArr[3], dateArr[4]);
				// One minute earlier: a train at 08:00 becomes a search for arrival by 07:59, and
				// 00:00 rolls back to 23:59 of the day before.
				calendar.add(Calendar.MINUTE, -1);
				params.year = calendar.get(Calendar.YEAR);
				params.month = calendar.get(Calendar.MONTH) + 1;
				params.day = calendar.get(Calendar.DATE);
				params.hour = calendar.get(Calendar.HOUR_OF_DAY);
				params.minute = calendar.get(Calendar.MINUTE);
				// Searching by arrival time before the first shown train gives the routes that
				// come just before it.
				params.search_type = "arrival";
				// The form is updated first because `showResult` builds its request from the
				// views, not from `params`.
				setRouteSearchConditionView(params);
				showResult(preLang);
			}
		});
	}

	/**
	 * JS調用，「次のletrains」ボタ点击响应事件
	 * @param dateStr
	 */
	@JavascriptInterface
	public void callClickAfterButton(String dateStr) {
		final int[] dateArr = CommonUtility.parseDateString(dateStr, "yyyyMMddHHmm");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchResultParams params = new SearchResultParams(lastSearchCondition);
				Calendar calendar = new GregorianCalendar(dateArr[0], dateArr[1] - 1, dateArr[2], dateArr[3], dateArr[4]);
				// One minute later, so the next search starts just after the train shown; 23:59
				// rolls over to 00:00 of the next day.
				calendar.add(Calendar.MINUTE, 1);
				params.year = calendar.get(Calendar.YEAR);
				params.month = calendar.get(Calendar.MONTH) + 1;
				params.day = calendar.get(Calendar.DATE);
				params.hour = calendar.get(Calendar.HOUR_OF_DAY);
				params.minute = calendar.get(Calendar.MINUTE);
				// A departure search from that time lists the routes that follow.
				params.search_type = "departure";
				setRouteSearchConditionView(params);
				showResult(preLang);
			}
		});
	}

	@JavascriptInterface
	public void getPopupMessage(String senkuid) {
		// Requests the JSE00906 CSV for the given line section and shows the message it holds, if
		// any.
		CommonUtility.loadCsv("target=JSE00906&senkuid=" + senkuid, new CommonUtility.Callback() {
			@Override
			public void invoke(String responseText) {
				String[] lines = responseText.split("\n");
				if (lines.length < 2) {
					return;
				}
				String errorCode = lines[1].split(",")[0];
				if (Integer.parseInt(errorCode) != 0) {
					return;
				}
				String message = lines[2].split(",")[0];
				// Encoded line breaks in the message become real newlines before the message is
				// shown.
				message = message.replace("%0a", "\n");
				CommonUtility.showErrorMessage(DT00611.this, message);
			}
		});
	}

	@JavascriptInterface
	public void openPrintPage(int type) {
		// Print parameters are rebuilt from the last good search, not from the form, so unsent
		// edits are not printed.
		HashMap<String, String> params = makeApiParams(lastSearchCondition);
		params.put("xsl","hrsr_print_tokyo");
		params.put("print","" + type);
		if("ja".equals(preLang)){
			params.put("lang", preLang);
		}else{
			params.put("lang", preLang);
		}
		// The print page opens in an external app through ACTION_VIEW instead of inside this
		// WebView.
		String fullUrl = "http://203.0.113.10/hyperdia/digital2_c/cgi/hyperdia2.cgi" + "?" + CommonUtility.getQuery(params);
		Uri uri = Uri.parse(fullUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	@JavascriptInterface
	public void resize(final float height, final float devicePixelRatio) {
		// The page reports its height in CSS pixels; 800 at a ratio of 2 gives an 1600 px tall
		// WebView, so the outer ScrollView does the scrolling.
		float newHeight = height * devicePixelRatio;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The current width is kept and only the height changes, with the float value cut
				// off when cast to int.
				LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(webView.getWidth(), (int) newHeight);
				webView.setLayoutParams(pms);
			}
		});
	}

	@Override
	protected void onClickBack() {
		// Gives the calling screen the current form values, with this screen's id, so it can fill
		// itself from them.
		Intent intent = new Intent();
		SearchResultParams params = this.createSearchResultParamsFromView();
		intent.putExtra("previousGamenID", "DT00611");
		intent.putExtra("params", params.toString());
		// Result code 1 and a "previousGamenID" extra tell the caller which screen is returning.
		setResult(1, intent);
		finish();
	}

	/**
	 * BOOKMARK按钮clickイベント
	 */
	@Override
	protected void onClickBookmark() {
		Log.v(TAG, "invoke onClick() on btnBookMark");
		// Nothing is bookmarked until a result page has finished loading.
		if (this.lastSearchCondition == null) {
			return;
		}
		// ブックマークに入れる
		SearchResultParams sr_params = new SearchResultParams(lastSearchCondition);
		// 画面ID
		sr_params.gamenid = "DT00611";
		// Date and search type are cleared so that opening the bookmark later does not fix it to a
		// past time.
		sr_params.setDate(null);
		// 検索方法をブランクにする
		sr_params.search_type = null;
		//言語加入设定栏
		String pa =  sr_params.toString() + "&" + "lang=" + preLang;
		Log.v("[params]", pa);
		Bookmark bookmark = new Bookmark("DT00611");
		// The brief text is the hint string, the departure station, an escaped separator and the
		// arrival station; the same text is also passed as the save key.
		bookmark.setBrief(getString(R.string.dt00611_bookmarkHint) + sr_params.dep_node
				+ "\uff5e" + sr_params.arv_node);
		bookmark.setInfo(pa);
		CommonUtility.saveBookmark(this,
				getString(R.string.dt00611_bookmarkHint)
				+ sr_params.dep_node
				+ "\uff5e"
				+ sr_params.arv_node, bookmark);
	}

	/**
	 * SETTING按钮click事件
	 */
	@Override
	protected void onClickSetting() {
		// Opens the settings screen; nothing is returned to this screen.
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	/**
	 * Does nothing on this screen.
	 */
	@Override
	protected void onClickGPS() {
	}

	/**
	 * Does nothing on this screen; the language is changed through the page's `clickLanguage`
	 * bridge call.
	 */
	@Override
	protected void onClickLanguage() {
	}

	/**
	 * Does nothing on this screen.
	 */
	@Override
	protected void onClickNotes() {
	}

	@Override
	protected void onResume() {
		// History is reloaded on each return, so stations saved on other screens appear in the
		// suggestions.
		super.onResume();
		// 读取駅名の履歴
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
	}

	private void init() {
		// Runs the base-class check before anything is read from the intent.
		super.checkValid();
		// Missing keys are null here; date, time, search type and language get defaults below, the
		// others are handled where they are used.
		preParamsMap = CommonUtility.getParamtersMap(getIntent().getStringExtra("params"));
		this.preDepNode = preParamsMap.get("dep_node");
		this.preArvNode = preParamsMap.get("arv_node");
		this.preViaNode01 = preParamsMap.get("via_node01");
		this.preViaNode02 = preParamsMap.get("via_node02");
		this.preViaNode03 = preParamsMap.get("via_node03");
		this.preYear = preParamsMap.get("year");
		this.preMonth = preParamsMap.get("month");
		this.preDay = preParamsMap.get("day");
		this.preHour = preParamsMap.get("hour");
		this.preMinute = preParamsMap.get("minute");
		this.preSearchType = preParamsMap.get("search_type");
		this.preJr = preParamsMap.get("jr");
		this.prePrivately = preParamsMap.get("privately");
		this.preSort = preParamsMap.get("sort");
		this.preTransfer = preParamsMap.get("transfer");
		this.preMaxRoute = preParamsMap.get("max_route");
		this.preFaretype = preParamsMap.get("faretype");
		this.preLang = preParamsMap.get("lang");

		
		// 検索日時未指定時は現在日時をデフォルト値めに設定
		Calendar calendar = Calendar.getInstance();
		// With no year, today's date is used; the month is stored 1-based, so the zero-based
		// Calendar month has 1 added.
		if (CommonUtility.isEmpty(this.preYear)) {
			this.preYear = calendar.get(Calendar.YEAR) + "";
			this.preMonth = (calendar.get(Calendar.MONTH) + 1) + "";
			this.preDay = calendar.get(Calendar.DATE) + "";
		}
		// Hour and minute are filled separately, so an intent with a date but no time still gets
		// the current time.
		if (CommonUtility.isEmpty(this.preHour)) {
			this.preHour = calendar.get(Calendar.HOUR_OF_DAY) + "";
			this.preMinute = calendar.get(Calendar.MINUTE) + "";
		}
		// 移動方法の選択結果が未指定時はdepartureをデフォルト値めに設定
		if(CommonUtility.isEmpty(preSearchType)){
			preSearchType = "departure";
		}
		// 語言情報が未指定時はjaをデフォルト値めに設定
		if(CommonUtility.isEmpty(this.preLang)){
			this.preLang = "ja";
		}

		// Views must exist before events are bound and before the form is filled, and `showResult`
		// comes last because it reads the filled form.
		initComponents();
		bindInitEvents();
		bindEkiInputEvents();
		bindDateSetEvents();
		bindSearchEvents();
		bindOtherEvents();
		// 显示路线结果
		showResult(preLang);
	}

	/**
	 * bind components
	 */
	private void initComponents() {
		// 画面標題をセットする
		setHeaderTitle(R.string.dt00611_title);
		// Kept for code inside listeners and handlers where `this` is not the activity.
		this.context = this;

		webviewLayout = (LinearLayout) findViewById(R.id.dt00611_webviewLayout);
		tvBaseEki = (TextView) findViewById(R.id.dt00610_tvBaseEki);
		// The base-station label is hidden on this screen.
		tvBaseEki.setVisibility(View.GONE);
		// 駅一覧ボタ
		btnNearStation = (Button) findViewById(R.id.dt00610_btnNearStation);
		// 出発駅
		actvDepEki = (InstantAutoCompleteTextView) findViewById(R.id.dt00610_actvDepEki);
		// 駅入れ替え
		btnExchangeEki = (ImageButton) findViewById(R.id.dt00610_btnExchangeEki);
		btnClear = (Button) findViewById(R.id.dt00610_btnClear);
		// 到着駅
		actvArvEki = (InstantAutoCompleteTextView) findViewById(R.id.dt00610_actvArvEki);
		// 経由駅①
		actvPassEki01 = (InstantAutoCompleteTextView) findViewById(R.id.dt00610_actvPassEki01);
		// 経由駅②
		actvPassEki02 = (InstantAutoCompleteTextView) findViewById(R.id.dt00610_actvPassEki02);
		// 経由駅③
		actvPassEki03 = (InstantAutoCompleteTextView) findViewById(R.id.dt00610_actvPassEki03);
		// 検索日付
		btnSearchDate = (Button) findViewById(R.id.dt00610_btnSearchDate);
		// 検索時分
		btnSearchTime = (Button) findViewById(R.id.dt00610_btnSearchTime);
		// 検索ボタ
		btnSearch = (Button) findViewById(R.id.dt00610_btnSearch);
		// The search button's caption is replaced with this screen's own text.
		btnSearch.setText(getString(R.string.dt00611_searchButton_txt));
		// 移動方法RadioGroup
		rgSearchType = (RadioGroup) findViewById(R.id.dt00610_rgSearchType);
		// JR
		cbJR = (Switch) findViewById(R.id.dt00610_cbJR);
		// 私鉄
		cbShitetsu = (Switch) findViewById(R.id.dt00610_cbShitetsu);
		// ルートの表示順
		spDisplayOrder = (Spinner) findViewById(R.id.dt00610_spDisplayOrder);
		// The item order of each spinner must match the position mappings in `getDisplayOrder`,
		// `getTransferTime` and `getFaretype`.
		ArrayAdapter<String> adapter01 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.dt00600_display_order_array));
		adapter01.setDropDownViewResource(R.layout.myspinner_dropdown);
		spDisplayOrder.setAdapter(adapter01);
		// 乗り換え時間
		spTransferTime = (Spinner) findViewById(R.id.dt00610_spTransferTime);
		ArrayAdapter<String> adapter02 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.dt00600_transfer_time_array));
		adapter02.setDropDownViewResource(R.layout.myspinner_dropdown);
		spTransferTime.setAdapter(adapter02);

		// Position 0 means 3 routes and position 1 means 5 routes, both here and wherever
		// max_route is read or restored.
		spResultCount = (Spinner) findViewById(R.id.dt00610_spResultCount);
		ArrayAdapter<String> adapter04 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.dt00600_display_count_array));
		adapter04.setDropDownViewResource(R.layout.myspinner_dropdown);
		spResultCount.setAdapter(adapter04);
		
		// 料金種類
		spFaretype = (Spinner) findViewById(R.id.dt00610_spFaretype);
		ArrayAdapter<String> adapter03 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.dt00600_fare_type_array));
		adapter03.setDropDownViewResource(R.layout.myspinner_dropdown);
		spFaretype.setAdapter(adapter03);
		sv = (ScrollView) findViewById(R.id.dt00611_sv);
		webView = (WebView) findViewById(R.id.dt00611_webview);
		// The page is laid out at its own width and zoomed out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed-content compatibility mode exists only from Lollipop on, so older devices skip
			// this call.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Cache and back history are cleared so each visit loads the results fresh.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);

		// The page calls the @JavascriptInterface methods of this activity through the global
		// object "android".
		webView.addJavascriptInterface(this, "android");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * bind initial event.
	 */
	private void bindInitEvents() {
		// 読取駅名の履歴
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
		// The usage-day list loads asynchronously, so `jsec0001dto` may still be null when the
		// date button is first tapped; that tap is then ignored.
		requestRiyohi();
		this.actvDepEki.setText(preDepNode);
		this.actvArvEki.setText(preArvNode);
		this.actvPassEki01.setText(preViaNode01);
		this.actvPassEki02.setText(preViaNode02);
		this.actvPassEki03.setText(preViaNode03);

		Calendar calendar = Calendar.getInstance();
		// The stored month is 1-based, while Calendar months are zero-based.
		calendar.set(Calendar.YEAR, Integer.parseInt(preYear));
		calendar.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
		calendar.set(Calendar.DATE, Integer.parseInt(preDay));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
		calendar.set(Calendar.MINUTE, Integer.parseInt(preMinute));
		// A value of 1 selects the date pattern with the holiday marker; any other value selects
		// the pattern that adds the weekday.
		int youbi = CommonUtility.getHoliday(Integer.parseInt(preYear), Integer.parseInt(preMonth), Integer.parseInt(preDay));
		String time;
		// 検索日付
		if(youbi == 1){
			time = CommonUtility.getFormatString(calendar.getTime(), "yyyy\u5e74M\u6708d\u65e5 \uff08\u795d\uff09");
		}else{
			time = CommonUtility.getFormatYMDE(calendar.getTime(), "yyyy\u5e74M\u6708d\u65e5");
		}
		this.btnSearchDate.setText(time);
		// Colour comes from the text just written: either of the two markers in the first test
		// gives red, the marker in the second test gives blue, and anything else gives black.
		String str = this.btnSearchDate.getText().toString();
		if(str.contains("\u795d") || str.contains("\uff08\u65e5\uff09")){
			btnSearchDate.setTextColor(Color.RED);
		}else if(str.contains("\u571f")){
			btnSearchDate.setTextColor(Color.BLUE);
		}else{
			btnSearchDate.setTextColor(Color.BLACK);
		}
		// 検索時分
		this.btnSearchTime.setText(CommonUtility.getFormatString(calendar.getTime(),
				"H:mm"));
		// 移動方法
		if("departure".equals(preSearchType)){
			// The radio group's children are in the order departure, arrival, first train, last
			// train; any unknown value selects last train.
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(0);
			childAt.setChecked(true);
		}else if("arrival".equals(preSearchType)){
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(1);
			childAt.setChecked(true);
		}else if("firsttrain".equals(preSearchType)){
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(2);
			childAt.setChecked(true);
		}else{
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(3);
			childAt.setChecked(true);
		}
		// Only the exact value "on" turns a switch on, so a missing value leaves it off.
		if("on".equals(preJr)){
			this.cbJR.setChecked(true);
		}else{
			this.cbJR.setChecked(false);
		}
		if("on".equals(prePrivately)){
			this.cbShitetsu.setChecked(true);
		}else{
			this.cbShitetsu.setChecked(false);
		}
		// Unknown or missing values pick the last item of each spinner through the position
		// helpers.
		spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
		spTransferTime.setSelection(getTransferTimePos(preTransfer));
		// Only "5" selects five routes; everything else, including a missing value, selects three.
		if("5".equals(preMaxRoute)){
			spResultCount.setSelection(1);
		}else{
			spResultCount.setSelection(0);
		}
		// Only "ticket" selects position 1; any other value selects position 0, the "ic" fare.
		if("ticket".equals(preFaretype)){
			spFaretype.setSelection(1);
		}else{
			spFaretype.setSelection(0);
		}
		
		// The page title is the only signal used to tell a search error page from a result page.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// タイトルで検索エラー画面かを判定
				if(CommonUtility.isNotEmpty(title) && title.contains("\u691c\u7d22\u30a8\u30e9\u30fc")){
					// Set before onPageFinished reads it, so that page is not recorded in history.
					isErrorPage = true;
				}else{
					isErrorPage = false;
				}
				super.onReceivedTitle(view, title);
			}
		});
		
		// Handles authentication, link routing, load errors, the spinner, the load timeout and the
		// history saves that follow a good load.
		webView.setWebViewClient(new WebViewClient() {
			/** 認証処理 */
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Answers each authentication challenge with the stored credentials.
				handler.proceed(username, password);
			}

			/** redirectを含むURLはブラウザで開く */
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Any URL containing "redirect" opens in an external app and the WebView keeps its
				// current page; other URLs load normally.
				if(url.contains("redirect")){
					Uri uri = Uri.parse(url);
					// 启动浏览器
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
					
				}else{
					return super.shouldOverrideUrlLoading(view, url);  
				}
			}
			
			@Override  
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The spinner is removed on error just as on finish, checked against
				// `showProgressBar` so it is removed only once.
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				// The timeout is stopped so it cannot report the same failure a second time.
				timer.cancel();
				timer.purge();
				// Only the first error of a load is reported and the page is hidden.
				if(!showError){
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00611.this, R.string.Message_M0007);	
					showError = true;
				}
			} 
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Redirects fire onPageStarted again, so the spinner is added only if none is
				// showing; the page stays hidden until it finishes.
				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(DT00611.this, null, android.R.attr.progressBarStyle);
					mBusyIndicator.setIndeterminate(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (CommonUtility.dip2px(context, 500)));
					lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					webviewLayout.addView(mBusyIndicator, lp);
					webView.setVisibility(View.GONE);
					showProgressBar = true;
				}
				// Any earlier timer is stopped so that only the newest load can time out.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// 20秒で読込タイムアウト
				timer = new Timer();
				// Fires on the timer's thread, so it only posts a message and the handler shows
				// the error on the main thread.
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// Skipped when an error was already shown; setting `showError` stops
						// onPageFinished from showing the page afterwards.
						if (!showError) {
							Message message = new Message();
							message.obj = "";
							timeoutHandler.sendMessage(message);

							showError = true;
						}
					}
				};
				// 1000 * 20 ms is 20000 ms, a 20 second limit for each page load.
				timer.schedule(timerTask, 1000 * 20);
			}
			
			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				// The page is shown and, 300 ms later, asked for its height, so `resize` sizes the
				// WebView to the whole page.
				if (!showError){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Calls back into `resize` with the body height in CSS pixels and the
							// device pixel ratio.
							webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
						}
					}, 300);
					webView.setVisibility(View.VISIBLE);
				}
				// The spinner is removed whether or not an error was shown.
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				// The load ended, so the timeout must not fire afterwards.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// The form is saved as the last good search, and the station and search histories
				// are updated, only for non-error pages.
				if(!isErrorPage){
					lastSearchCondition = createSearchResultParamsFromView();
					saveEkiHistory();
					saveHistory();
				}
			}

		});
	}

	/**
	 * bind eki text view events
	 * EKI出発、到着、経由駅入力事件信息
	 */
	private void bindEkiInputEvents() {
		// adapter设置
		focusAdapter1 = new ActvAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
		// All five adapters start with the same history array; `setData` later gives each one its
		// own list.
		focusAdapter2 = new ActvAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
		focusAdapter3 = new ActvAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
		focusAdapter4 = new ActvAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
		focusAdapter5 = new ActvAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
		// 入力候补タイミング设置文字数，增加最大显示数变更代码
		actvDepEki.setThreshold(1);
		// A threshold of 1 lets suggestions appear after the first character.
		actvArvEki.setThreshold(1);
		actvPassEki01.setThreshold(1);
		actvPassEki02.setThreshold(1);
		actvPassEki03.setThreshold(1);
		// The same rule as in `handlerNs`: over five entries caps the dropdown at 5.75 rows,
		// otherwise it wraps its content.
		if (historyLst.length > 5) {
			actvDepEki.setDropDownHeight((int)(CommonUtility.getItemHeight(this) * 5.75));
			actvArvEki.setDropDownHeight((int)(CommonUtility.getItemHeight(this) * 5.75));
			actvPassEki01.setDropDownHeight((int)(CommonUtility.getItemHeight(this) * 5.75));
			actvPassEki02.setDropDownHeight((int)(CommonUtility.getItemHeight(this) * 5.75));
			actvPassEki03.setDropDownHeight((int)(CommonUtility.getItemHeight(this) * 5.75));
			Log.v(TAG, "" + CommonUtility.getItemHeight(this));
		} else {
			actvDepEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvArvEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki01.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki02.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki03.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		} 
		// adapter绑定
		actvDepEki.setAdapter(focusAdapter1);
		// Each field is tied to its own adapter, so the suggestion reply fills only the field
		// being edited.
		actvArvEki.setAdapter(focusAdapter2);
		actvPassEki01.setAdapter(focusAdapter3);
		actvPassEki02.setAdapter(focusAdapter4);
		actvPassEki03.setAdapter(focusAdapter5);
		// actvDepEki event binding.
		bindTextChangeEvents(actvDepEki, focusAdapter1);
		// actvArvEki event binding.
		bindTextChangeEvents(actvArvEki, focusAdapter2);
		// actvPassEki01 event binding.
		bindTextChangeEvents(actvPassEki01, focusAdapter3);
		// actvPassEki02 event binding.
		bindTextChangeEvents(actvPassEki02, focusAdapter4);
		// actvPassEki03 event binding.
		bindTextChangeEvents(actvPassEki03, focusAdapter5);
	}

	/**
	 * Cleared while code rewrites the station fields, so the text and focus listeners do not
	 * reload or open suggestion lists for those changes.
	 */
	private boolean showingFlg = true;
	/** 駅名補完OnNodeTextChangedListener 
	 * @param adapter */
	private void bindTextChangeEvents(final InstantAutoCompleteTextView actv, final ActvAdapter adapter){
		// Tapping an empty field opens the history list; a field with text keeps whatever list it
		// has.
		actv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "invoke onClick() on actv");
				if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				if (historyLst.length > 0) {
					adapter.setData(historyLst);
					if (historyLst.length > 5) {
						actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context) * 5.75));
						Log.v(TAG, "" + CommonUtility.getItemHeight(context));
					} else {
						actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					actv.showDropDown();
				}
			}
		});
		// Gaining focus in an empty field shows the history list, unless code is swapping or
		// clearing the fields.
		actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v(TAG, "invoke onFocusChange() on actv");
				if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				// While the fields are being swapped or cleared, focus changes open no dropdown.
				if(!showingFlg){
					return;
				}
				if (hasFocus && historyLst.length > 0) {
					adapter.setData(historyLst);
					if (historyLst.length > 5) {
						actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context) * 5.75));
						Log.v(TAG, "" + CommonUtility.getItemHeight(context));
					} else {
						actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					actv.showDropDown();
				}
			}
		});
		// Deleting characters means the text no longer comes from a picked suggestion, so the next
		// change must request new suggestions.
		actv.setOnKeyListener(new View.OnKeyListener() { 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode){ 
				case KeyEvent.KEYCODE_DEL:
					//输入字符被删除时还原fromSuggestion为null
					fromSuggestion = null;
				} 
				// Returning false leaves the key for the field itself, so deletion still happens.
				return false; 
			} 
		}); 
		// Each user edit either restores the history list (empty text) or asks the service for
		// matching stations.
		actv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				Log.v(TAG, "invoke afterTextChanged() on actv");
				if(!showingFlg){
					return;
				}
				// An emptied field gets the history list back but no request is sent; the dropdown
				// is not opened here.
				if (CommonUtility.isEmpty(actv.getText().toString())) {
					if (historyLst.length > 0) {
						adapter.setData(historyLst);
						if (historyLst.length > 5) {
							actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context) * 5.75));
							Log.v(TAG, "" + CommonUtility.getItemHeight(context));
						} else {
							actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}
					return;
				}
				// The change came from picking a suggestion, so no new request is sent and the
				// flag is reset for the next edit.
				if(fromSuggestion != null && actv == fromSuggestion){
					// 由EKI下拉提示的情况而触发，那么不需要自己更新adapter。
					//恢复默认状态
					fromSuggestion = null;
					return;
				}
				// 还原默认值
				fromSuggestion = null;
				// Marks this field and its adapter as the target of the `handlerNs` reply; typing
				// in another field before it arrives moves the target.
				focusAdapter = adapter;
				focusActv = actv;
				// 请求EKI接尾語句
				requestEkiSuggestion(actv.getText().toString());
			}
		});
		// Picking a suggestion hides the keyboard and marks the field, so the text change that
		// follows is not treated as typing.
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtility.hideSoftInput(DT00611.this, actv);
				fromSuggestion = actv;
			}
		});
	}

	/**
	 * bind date and time click event.
	 */
	private void bindDateSetEvents() {
		// 検索日付ボタンのClickイベント
		this.btnSearchDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog lists only the usage days from the JSEC0001 load, so it does nothing
				// until that data is present and not empty.
				if(jsec0001dto == null || jsec0001dto.riyohiJohos.size() == 0){
					return;
				}
				View view = LayoutInflater.from(DT00611.this).inflate(R.layout.date_select_dialog, null);
				int length = jsec0001dto.riyohiJohos.size();
				final String[] dates = new String[length];
				List<Integer[]> colors = new ArrayList<Integer[]>();
				// Each entry gets an RGB colour: red (255,0,0) for either of the two markers in
				// the first test, blue (0,0,255) for the marker in the second, black otherwise.
				for (int i = 0; i < length; i++) {
					RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
					dates[i] = riyohiJoho.toString();
					Integer[] integers = new Integer[3];
					if("\u795d".equals(riyohiJoho.getYohi()) || "\u65e5".equals(riyohiJoho.getYohi())){
						integers[0] = 255;
						integers[1] = 0;
						integers[2] = 0;
					}else if("\u571f".equals(riyohiJoho.getYohi())){
						integers[0] = 0;
						integers[1] = 0;
						integers[2] = 255;
					}else{
						integers[0] = 0;
						integers[1] = 0;
						integers[2] = 0;
					}
					colors.add(integers);
				}
				// The wheel opens on the entry whose text equals the button's text; the index
				// comes from `CommonUtility.getIndex`.
				int index = CommonUtility.getIndex(dates, btnSearchDate.getText().toString());
				final AlertDialog dialog = new AlertDialog.Builder(DT00611.this)
				.setCustomTitle(view)
				.create();
				// Shown before the wheel is set up; the views belong to the inflated title view,
				// so they can be found after show().
				dialog.show();
				final WheelView wv01 = (WheelView) view.findViewById(R.id.wheelView01);
				// Three rows are visible, so the chosen entry sits between its neighbours.
				wv01.setVisibleItems(3);
				WheelViewAdpater adapter = new WheelViewAdpater(DT00611.this, dates, colors);
				wv01.setViewAdapter(adapter);
				wv01.setCurrentItem(index);
				// 按现在日期设置按钮
				Button btnSetDate = (Button) view.findViewById(R.id.btnSetDate);
				btnSetDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String now = CommonUtility.getFormatYMDE(new Date(), "yyyy\u5e74M\u6708d\u65e5");
						// Moves the wheel to today's entry, found by formatting now with the same
						// date pattern the list uses.
						int index = CommonUtility.getIndex(dates, now);
						wv01.setCurrentItem(index);
					}
				});
				// 取消设置按钮
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button btnSetting = (Button) view.findViewById(R.id.btnSetting);
				btnSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Button text and colour are copied from the chosen wheel entry, the
						// colour at full alpha (255).
						btnSearchDate.setText(adapter.getItemText(wv01.getCurrentItem()));
						btnSearchDate.setTextColor(adapter.getItemColor(wv01.getCurrentItem(), 255));
						dialog.dismiss();
					}
				});
			}
		});
		// 検索時分ボタのClickイベント
		this.btnSearchTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 画面の構築
				final View view = LayoutInflater.from(DT00611.this).inflate(R.layout.time_select_dialog, null);
				String[] hours = getHours();
				String[] mins = getMinutes();
				// The button holds "H:mm", so "7:05" splits into hour "7" and minute "05",
				// matching the unpadded hours and padded minutes of the wheels.
				String[] split = btnSearchTime.getText().toString().split(":");
				final String fhour = split[0];
				String fmin = split[1];
				// The hour is looked up in "0".."23" and the minute in "00".."59".
				int fhourIndex = CommonUtility.getIndex(hours, fhour);
				final WheelView wv01 = (WheelView) view.findViewById(R.id.wheelView01);
				wv01.setVisibleItems(3);
				final WheelViewAdpater adapter01 = new WheelViewAdpater(DT00611.this, hours);
				wv01.setViewAdapter(adapter01);
				wv01.setCurrentItem(fhourIndex);

				int fminIndex = CommonUtility.getIndex(mins, fmin);
				final WheelView wv02 = (WheelView) view.findViewById(R.id.wheelView02);
				wv02.setVisibleItems(3);
				final WheelViewAdpater adapter02 = new WheelViewAdpater(DT00611.this, mins);
				wv02.setViewAdapter(adapter02);
				wv02.setCurrentItem(fminIndex);
				final AlertDialog dialog = new AlertDialog.Builder(DT00611.this)
				.setCustomTitle(view)
				.create();

				dialog.show();
				Button btnSetTime = (Button) view.findViewById(R.id.btnSetTime);
				btnSetTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar instance = Calendar.getInstance();
						// The hour is unpadded and the minute is padded to two digits, so both are
						// found in the wheel arrays.
						String hour = instance.get(Calendar.HOUR_OF_DAY) + "";
						String mins = CommonUtility.addZero(instance.get(Calendar.MINUTE), 2);
						int fhourIndex = CommonUtility.getIndex(getHours(), hour);
						wv01.setCurrentItem(fhourIndex);
						int fminIndex = CommonUtility.getIndex(getMinutes(), mins);
						wv02.setCurrentItem(fminIndex);
					}
				});
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button btnSetting = (Button) view.findViewById(R.id.btnSetting);
				btnSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button text is rebuilt as hour ":" minute from the two wheels, for
						// example "7:05".
						String hour = adapter01.getItemText(wv01.getCurrentItem()).toString();
						String mins = adapter02.getItemText(wv02.getCurrentItem()).toString();
						btnSearchTime.setText(hour + ":" + mins);
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * bind search button component.
	 */
	private void bindSearchEvents() {
		// 「検索ボタ」っように「模索」実行
		this.btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Departure and arrival stations are required; each missing one shows its own
				// message and nothing is loaded.
				if(CommonUtility.isEmpty(actvDepEki.getText().toString())){
					CommonUtility.showErrorMessage(DT00611.this, R.string.Message_M0009);
					return;
				}
				if(CommonUtility.isEmpty(actvArvEki.getText().toString())){
					CommonUtility.showErrorMessage(DT00611.this, R.string.Message_M0010);
					return;
				}
				// The new result loads from the form, and the view scrolls back to the top where
				// the page appears.
				showResult(preLang);
				sv.scrollTo(0, 0);
			}
		});
	}

	private void bindOtherEvents() {
		// 駅入れ替え
		btnExchangeEki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Suggestion lists stay closed and unloaded while the fields are rewritten; the
				// flag is restored at the end.
				showingFlg = false;
				// Clearing every adapter drops any suggestion list tied to the old texts.
				focusAdapter1.setData(null);
				focusAdapter2.setData(null);
				focusAdapter3.setData(null);
				focusAdapter4.setData(null);
				focusAdapter5.setData(null);
				switchText(actvDepEki, actvArvEki);
				// Via stops are reversed and packed to the front: A,B,C becomes C,B,A, and A,"",C
				// becomes C,A,"" through the two swaps below; only via 1 alone stays as it is.
				boolean[] check = checkPassEkiStatus();
				if(!check[0] && check[1] && !check[2]){
					switchText(actvPassEki01, actvPassEki02);
				}else if(!check[0] && !check[1] && check[2]){
					switchText(actvPassEki01, actvPassEki03);
				}else if(check[0] && check[1] && !check[2]){
					switchText(actvPassEki01, actvPassEki02);
				}else if(check[0] && !check[1] && check[2]){
					switchText(actvPassEki01, actvPassEki03);
					switchText(actvPassEki02, actvPassEki03);
				}else if(!check[0] && check[1] && check[2]){
					switchText(actvPassEki01, actvPassEki03);
				}else if(check[0] && check[1] && check[2]){
					switchText(actvPassEki01, actvPassEki03);
				}
				// User edits trigger suggestions again from here on.
				showingFlg =true;
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the swap: clearing the five fields must not open history
				// dropdowns.
				showingFlg = false;
				focusAdapter1.setData(null);
				focusAdapter2.setData(null);
				focusAdapter3.setData(null);
				focusAdapter4.setData(null);
				focusAdapter5.setData(null);
				actvDepEki.setText("");
				actvArvEki.setText("");
				actvPassEki01.setText("");
				actvPassEki02.setText("");
				actvPassEki03.setText("");
				showingFlg = true;
			}
		});
		// 「一覧」ボタ
		btnNearStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The station picked from the list becomes the departure station.
				showNearStation(context, new IEkiClickListener() {
					@Override
					public void onEkiClick(String ekiName) {
						// 駅名选定响应事件
						actvDepEki.setText(ekiName);
					}
				});
			}
		});
	}

	// ===========================================================
	// ========================EKI REQUEST========================
	// ===========================================================
	private void requestRiyohi(){
		Log.v(TAG, "invoke requestRiyohi() for JSEC0001");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("target", "JSEC0001");
		paramMap.put("type", "0");
		// Requests the usage-day CSV; `callback001` stores the parsed result.
		CommonUtility.loadCsv("target=JSEC0001&type=0", callback001);
	}

	private void requestEkiSuggestion(String ekiHead) {
		Log.v(TAG, "invoke requestRiyohi() for ns.cgi");
		// The typed text is URL-encoded and sent with a 20000 ms timeout; the reply goes to
		// `handlerNs`.
		try {
			CommonUtility.requestCsv(this,
					"https://transit-api.example/hyperdia/digital2_c/cgi/ns.cgi",
					URLEncoder.encode(ekiHead, "utf-8"),
					20000, handlerNs, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// ===========================================================
	// ========================CallBack===========================
	// ===========================================================
	CommonUtility.Callback callback001 = new CommonUtility.Callback() {
		@Override
		public void invoke(String responseText) {
			// Cleared first, so a response with an error leaves no stale data and the date dialog
			// stays closed.
			jsec0001dto = null;
			JSEC0001DTO analyzeJSEC0001Csv = analyzeJSEC0001Csv(responseText);
			if(analyzeJSEC0001Csv.errorJoho.isError()){
				return;
			}
			jsec0001dto = analyzeJSEC0001Csv;
		}

	};

	// ===========================================================
	// ========================TOOL METHOD========================
	// ===========================================================
	/**
	 * jsec0001.csvをDTO変換する
	 */
	private JSEC0001DTO analyzeJSEC0001Csv(String response) {
		String[] lines = response.split("\n");
		int length = lines.length;
		// 結果変数
		JSEC0001DTO dto = new JSEC0001DTO();
		// 利用日タイプ数
		int riyoubi_type_count = 0;
		// 利用日タイプstart行
		int riyoubi_type_start_line = 0;
		// 利用日タイプend行
		int riyoubi_type_end_line = 0;
		// 利用日件数
		int riyoubi_count = 0;
		for (int i = 0; i < length; i++) {
			String line = lines[i];
			// エラー情報
			if (i == 1) {
				dto.errorJoho = new ErrorJoho(line);
				continue;
			}
			// 利用日タイプ数
			if (i == 2) {
				String lineStr = line;
				riyoubi_type_count = Integer.parseInt(lineStr);
				riyoubi_type_end_line = riyoubi_type_count + 2;
				riyoubi_type_start_line = 2;
				continue;
			}
			// 利用日タイプ情報
			if ( (riyoubi_type_count > 0)
					&& (i > riyoubi_type_start_line)
					&& (i <= riyoubi_type_end_line)) {
				// Only reached for lines after the count line, up to and including
				// riyoubi_type_end_line.
				RiyohiTypeJoho riyohi_type_joho = new RiyohiTypeJoho(line);
				dto.riyohiTypeJohos.add(riyohi_type_joho);
				continue;
			}
			// 利用日数
			if ((riyoubi_type_count > 0)
					&& (i == riyoubi_type_end_line + 1)) {
				String lineStr = line;
				riyoubi_count = Integer.parseInt(lineStr);
				riyoubi_type_start_line = riyoubi_type_end_line;
				riyoubi_type_end_line = i + riyoubi_count;
				// The type count is set to 0 so the type-entry and day-count branches stop
				// matching; from then on every line with a day count above 0 becomes a day entry.
				riyoubi_type_count = 0;
				continue;
			}
			// 利用日情報
			if (riyoubi_count > 0) {
				// A file with a day count of 0 gives no day entries and the date dialog stays
				// closed.
				RiyohiJoho riyohi_joho = new RiyohiJoho(line);
				dto.riyohiJohos.add(riyohi_joho);
				continue;
			}
		}
		return dto;
	}

	/**
	 * 表示順＝ｓｏｒｔからdisplay order的spiner位置.
	 * 
	 * @param sort 表示順：ｓｏｒｔ
	 * @return spinerの索引位置
	 */
	private int getDisplayOrderPos(String sort){
		// The reverse of `getDisplayOrder`: "time" → 0, "sum" → 1, anything else → 2, which reads
		// back as "transfer".
		if("time".equals(sort)){
			return 0;
		}else if("sum".equals(sort)){
			return 1;
		}else{
			return 2;
		}
	}
	
	/**
	 * 乗り換え時間＝transferからtransfer time的spiner位置.
	 * 
	 * @param transfer 乗り換え時間：transfer
	 * @return spinerの索引位置
	 */
	private int getTransferTimePos(String transfer){
		// The reverse of `getTransferTime`: "normal" → 0, "slowly" → 1, "slow" → 2, anything else
		// → 3, which reads back as "fast".
		if("normal".equals(transfer)){
			return 0;
		}else if("slowly".equals(transfer)){
			return 1;
		}else if("slow".equals(transfer)){
			return 2;
		}else{
			return 3;
		}
	}
	
	/**
	 * 【DT00611】「検索方法」から「バリュー」に変換
	 * @return 検索方法の文字列
	 */
	private String getSearchType(){
		// The checked button is matched by its caption against the string resources, so captions
		// and resources must stay equal; no match gives "lasttrain".
		RadioButton rbSelect = (RadioButton) findViewById(this.rgSearchType.getCheckedRadioButtonId());
		String text = rbSelect.getText().toString();
		if(getString(R.string.dt00600_rbDeparture_txt).equals(text)){
			return "departure";
		}else if(getString(R.string.dt00600_rbArrive_txt).equals(text)){
			return "arrival";
		}else if(getString(R.string.dt00600_rbBegin_txt).equals(text)){
			return "firsttrain";
		}else{
			return "lasttrain";
		}
	}
 
	/**
	 * 【DT00611】「表示順」から「バリュー」に変換 (interface表示順→内部コード)
	 * 
	 * @return 表示順的内部コード
	 */
	private String getDisplayOrder() {
		// Position 0 → "time", 1 → "sum", anything else → "transfer".
		int selectedItemPosition = this.spDisplayOrder.getSelectedItemPosition();
		if(selectedItemPosition == 0){
			return "time";
		}else if(selectedItemPosition == 1){
			return "sum";
		}else{
			return "transfer";
		}
	}

	/**
	 * 【DT00611】「乗り換え時間」から「バリュー」に変換 (interface乗り換え時間→内部コード)
	 * 
	 * @return 乗り換え時間の内部コード
	 */
	private String getTransferTime() {
		// Position 0 → "normal", 1 → "slowly", 2 → "slow", anything else → "fast".
		int selectedItemPosition = this.spTransferTime.getSelectedItemPosition();
		if(selectedItemPosition == 0){
			return "normal";
		}else if(selectedItemPosition == 1){
			return "slowly";
		}else if(selectedItemPosition == 2){
			return "slow";
		}else{
			return "fast";
		}
	}
	/**
	 * 【DT00611】「料金種類」から「バリュー」に変換 (interface料金種類→内部コード)
	 * 
	 * @return　料金種類の内部コード
	 */
	private String  getFaretype() {
		// Position 0 → "ic", any other position → "ticket".
		int selectedItemPosition = this.spFaretype.getSelectedItemPosition();
		if(selectedItemPosition == 0){
			return "ic";
		}else{
			return "ticket";
		}
	}

	/**
	 * 获取时间的小时数
	 */
	private String[] getHours() {
		// Hours are unpadded, "0" to "23", to match the "H" in the time button's pattern.
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = i + "";
		}
		return hours;
	}

	/**
	 * 获取时间的分钟数
	 */
	private String[] getMinutes() {
		// Minutes are padded to two digits, "00" to "59", to match the "mm" in the time button's
		// pattern.
		String[] mins = new String[60];
		for (int i = 0; i < 60; i++) {
			mins[i] = CommonUtility.addZero(i, 2);
		}
		return mins;
	}
	/**
	 * 交换两个文本文本框里的内容。
	 * @param textView1
	 * @param textView2
	 */
	private void switchText(AutoCompleteTextView textView1, AutoCompleteTextView textView2) {
		// The first field's text is copied out before it is overwritten, so the two texts swap
		// without loss.
		String temp = textView1.getText().toString();
		textView1.setText(textView2.getText().toString());
		textView2.setText(temp);
		return;
	}

	/**
	 * 判断3個経由駅の何れかが入力されているか.
	 * @return
	 * 判断结果：['経由駅①','経由駅②','経由駅③']、入力ありの場合true
	 */
	private boolean[] checkPassEkiStatus(){
		// Entry k is true when via field k+1 holds non-empty text.
		boolean[] isInputFlg =new boolean[3];
		
		if(CommonUtility.isNotEmpty(actvPassEki01.getText().toString())){
			isInputFlg[0] = true;
		}else{
			isInputFlg[0] = false;
		}
		
		if(CommonUtility.isNotEmpty(actvPassEki02.getText().toString())){
			isInputFlg[1] = true;
		}else{
			isInputFlg[1] = false;
		}
		
		if(CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
			isInputFlg[2] = true;
		}else{
			isInputFlg[2] = false;
		}
		
		return isInputFlg;
	}
	/**
	 * 【DT00611】自車画面のページから検索条件の取得
	 * @return 検索条件のクラス
	 */
	private SearchResultParams createSearchResultParamsFromView(){
		// Reads every form value into a new object; the date and time come back out of the button
		// captions.
		SearchResultParams params = new SearchResultParams();
		// 画面ID
		params.gamenid = "DT00611";
		// 出発駅
		params.dep_node = this.actvDepEki.getText().toString();
		// 到着駅
		params.arv_node = this.actvArvEki.getText().toString();
		// 経由駅①
		params.via_node01 = this.actvPassEki01.getText().toString();
		// 経由駅②
		params.via_node02 = this.actvPassEki02.getText().toString();
		// 経由駅③
		params.via_node03 = this.actvPassEki03.getText().toString();
		// 検索日時	
		String datestr = this.btnSearchDate.getText().toString();
		String timestr = this.btnSearchTime.getText().toString();
		// The date button's caption is turned back into year, month and day, and "H:mm" into hour
		// and minute.
		int[] date = CommonUtility.parseYMDEDateString(datestr);
		String[] time = CommonUtility.parseHMTimeString(timestr);
		// 検索日時ー年
		params.year = date[0];
		// 検索日時ー月
		params.month = date[1];
		// 検索日時ー日
		params.day = date[2];
		// 検索日時ー時間
		params.hour = Integer.parseInt(time[0]);
		// 検索日時ー分
		params.minute = Integer.parseInt(time[1]);
		// 移動方法
		params.search_type = getSearchType();
		// 乗車する列車
		// 新幹線
		params.shinkansen = false;
		// 空路
		params.airplane = false;
		// 臨時
		params.shindai = false;
		// 特急
		params.express = false;
		// 超特急
		params.nozomi = false;
		// ﾊﾞｽ
		params.bus = false;
		// JR
		params.jr = cbJR.isChecked();
		// 私鉄
		params.privately = cbShitetsu.isChecked();
		// 表示順
		params.sort = getDisplayOrder();
		// 乗り換え時間
		params.transfer = getTransferTime();
		// ルート件数
		if(spResultCount.getSelectedItemPosition() == 0){
			// Position 0 of the result-count spinner means 3 routes and any other position means
			// 5.
			params.max_route = 3;
		}else{
			params.max_route = 5;
		}
		// The extra train-type options always go out off; only the JR and private-railway switches
		// come from the form.
		params.nearexpress = false;
		// 料金種類
		params.faretype = this.getFaretype();
		return params;
	}
	/**
	 * 検索条件を画面に反映する
	 * @param params
	 *  参数表：パラメータセット{@linkplain SearchResultParams}
	 */
	private  void setRouteSearchConditionView(SearchResultParams params){
		// A null argument leaves the form unchanged.
		if(params == null){
			return;
		}
		this.actvDepEki.setText(params.dep_node);
		this.actvArvEki.setText(params.arv_node);
		this.actvPassEki01.setText(params.via_node01);
		this.actvPassEki02.setText(params.via_node02);
		this.actvPassEki03.setText(params.via_node03);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, params.year);
		calendar.set(Calendar.MONTH, params.month-1);
		calendar.set(Calendar.DAY_OF_MONTH, params.day);
		calendar.set(Calendar.HOUR_OF_DAY, params.hour);
		calendar.set(Calendar.MINUTE, params.minute);
		// The date caption comes from the matching usage-day entry if the data is loaded,
		// otherwise from the date itself.
		RiyohiJoho riyohiJohos = this.jsec0001dto == null ? null : this.jsec0001dto.getRiyohiJoho(params.year, params.month, params.day);
		// 検索日付	
		String datestr = riyohiJohos != null ? riyohiJohos.toString() : CommonUtility.getFormatYMDE(calendar.getTime(), "yyyy\u5e74M\u6708d\u65e5");
		// With no matching entry the marker is empty, so the date is drawn in black.
		String yohi = riyohiJohos != null ? riyohiJohos.getYohi() : "";
		this.btnSearchDate.setText(datestr);
		if("\u795d".equals(yohi) || "\u65e5".equals(yohi)){
			btnSearchDate.setTextColor(Color.RED);
		}else if("\u571f".equals(yohi)){
			btnSearchDate.setTextColor(Color.BLUE);
		}else{
			btnSearchDate.setTextColor(Color.BLACK);
		}
		// 検索時分
		this.btnSearchTime.setText(CommonUtility.getFormatString(calendar.getTime(), "H:mm"));
		// 移動方法
		if("departure".equals(params.search_type)){
			// Radio children in the order departure, arrival, first train, last train; an unknown
			// or null value here selects departure.
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(0);
			childAt.setChecked(true);
		}else if("arrival".equals(params.search_type)){
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(1);
			childAt.setChecked(true);
		}else if("firsttrain".equals(params.search_type)){
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(2);
			childAt.setChecked(true);
		}else if("lasttrain".equals(params.search_type)){
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(3);
			childAt.setChecked(true);
		}else{
			RadioButton childAt = (RadioButton) rgSearchType.getChildAt(0);
			childAt.setChecked(true);
		}
		// JR
		this.cbJR.setChecked(params.jr);
		// 私鉄
		this.cbShitetsu.setChecked(params.privately);
		// 表示順
		this.spDisplayOrder.setSelection(getDisplayOrderPos(params.sort));
		// 乗り換え時間
		this.spTransferTime.setSelection(getTransferTimePos(params.transfer));
		// ルートの表示件数
		if("5".equals(String.valueOf(params.max_route))){
			// A max_route of 5 selects the second item; any other number selects the first, which
			// reads back as 3.
			spResultCount.setSelection(1);
		}else{
			spResultCount.setSelection(0);
		}
		// 料金種類
		if("ticket".equals(params.faretype)){
			spFaretype.setSelection(1);
		}else{
			spFaretype.setSelection(0);
		}
	}
	/**
	 * 【DT00611】経路検索APIのパラメータを生成する
	 * @return パラメータ文字列（エラー時は空文字）
	 */
	public String createApiParams(){
		// Builds the route query from the form; any exception gives an empty string, which
		// `showResult` still appends to the URL.
		String fullUrl = "";
		try {
			// 【DT00611】「出発駅」のＵＲＬコード化する
			String dep_node = URLEncoder.encode(this.actvDepEki.getText().toString(), "UTF-8");
			// 【DT00611】「到着駅」のＵＲＬコード化する
			String arv_node = URLEncoder.encode(this.actvArvEki.getText().toString(), "UTF-8");
			// 【DT00611】「経由駅」のＵＲＬコード化する
			ArrayList<String> via_nodes = new ArrayList<>();
			// Filled via fields are packed in order, so via 2 alone is sent as via_node01 and the
			// other via keys are sent empty.
			if(!CommonUtility.isEmpty(this.actvPassEki01.getText().toString())){
				via_nodes.add(this.actvPassEki01.getText().toString());
			}
			if(!CommonUtility.isEmpty(this.actvPassEki02.getText().toString())){
				via_nodes.add(this.actvPassEki02.getText().toString());
			}
			if(!CommonUtility.isEmpty(this.actvPassEki03.getText().toString())){
				via_nodes.add(this.actvPassEki03.getText().toString());
			}
			// 【DT00611】「検索日時」を生成する
			String datestr = this.btnSearchDate.getText().toString();
			String timestr = this.btnSearchTime.getText().toString();
			int[] date = CommonUtility.parseYMDEDateString(datestr);
			String[] time = CommonUtility.parseHMTimeString(timestr);
			// 【DT00611】「検索日付ー年」から「年」を取得する
			int year = date[0];
			// 【DT00611】「検索日付ー月」から「月」を取得する
			int month = date[1];
			// 【DT00611】「検索日付ー日」から「日」を取得する
			int day = date[2];
			// 【DT00611】「検索時分ー時」から「時」を取得する
			int hour = Integer.parseInt(time[0]);
			// 【DT00611】「検索時分ー分」から「分」を取得する
			int minute = Integer.parseInt(time[1]);
			// Spinner position 0 sends 3 routes and anything else sends 5.
			int max_route = 5;
			if(spResultCount.getSelectedItemPosition() == 0){
				max_route = 3;
			}
			// Keys always appear in the same order, with the station names already URL-encoded.
			StringBuilder baseUrl = new StringBuilder();
			baseUrl.append("search_target").append("=")
				.append("route");		
			// 出発駅
			baseUrl.append("&").append("dep_node")
				.append("=").append(dep_node);		
			// 到着駅
			baseUrl.append("&").append("arv_node")
				.append("=").append(arv_node);		
			// 経由駅「1」
			baseUrl.append("&").append("via_node01")
				.append("=");		
			// Via keys are always present; the value is left empty when fewer stops were entered.
			if(via_nodes.size()>0){
				baseUrl.append(URLEncoder.encode(via_nodes.get(0), "UTF-8"));		
			}
			// 経由駅「2」
			baseUrl.append("&").append("via_node02")
				.append("=");		
			if(via_nodes.size()>1){
				baseUrl.append(URLEncoder.encode(via_nodes.get(1), "UTF-8"));		
			}
			// 経由駅「3」
			baseUrl.append("&").append("via_node03")
				.append("=");	
			if(via_nodes.size()>2){
				baseUrl.append(URLEncoder.encode(via_nodes.get(2), "UTF-8"));		
			}
			// 年
			baseUrl.append("&").append("year")
				.append("=").append(year);	
			// 月
			baseUrl.append("&").append("month")
				.append("=").append(month);		
			// 日
			baseUrl.append("&").append("day")
				.append("=").append(day);		
			// 時
			baseUrl.append("&").append("hour")
				.append("=").append(hour);		
			// 分
			baseUrl.append("&").append("minute")
				.append("=").append(minute);		
			// 【DT00611】「検索方法」から「バリュー」に変換
			baseUrl.append("&").append("search_type")
				.append("=").append(getSearchType());			

			// The train-type options after this point are sent as fixed "off" values, while JR and
			// private railways follow the switches.
			baseUrl.append("&").append("search_way")
				.append("=").append("time");
			baseUrl.append("&").append("sprexprs")
				.append("=").append("off");
			// 空路
			baseUrl.append("&").append("airplane")
				.append("=").append("off");
			baseUrl.append("&").append("slputr")
				.append("=").append("off");
			baseUrl.append("&").append("slpexprs")
				.append("=").append("off");
			baseUrl.append("&").append("exprs")
				.append("=").append("off");
			baseUrl.append("&").append("utrexprs")
				.append("=").append("off");
			baseUrl.append("&").append("sprnozomi")
				.append("=").append("off");
			// 路線バス
			baseUrl.append("&").append("bus")
				.append("=").append("off");
			// 定期航路
			baseUrl.append("&").append("ship")
				.append("=").append("off");
			// JR
			baseUrl.append("&").append("jr")
				.append("=").append(getBooleanString(cbJR.isChecked()));
			// 私鉄
			baseUrl.append("&").append("privately")
				.append("=").append(getBooleanString(cbShitetsu.isChecked()));
			// 表示順
			baseUrl.append("&").append("sort")
				.append("=").append(getDisplayOrder());
			// 乗り換え時間
			baseUrl.append("&").append("transfer")
				.append("=").append(getTransferTime());
			// 表示件数
			baseUrl.append("&").append("max_route")
				.append("=").append(max_route);
			// Fixed summary target, sent with every search.
			baseUrl.append("&").append("sum_target")
				.append("=").append("7");
			baseUrl.append("&").append("nearexpress")
				.append("=").append("off");
	
			// "faretype" is always "2"; the user's fare choice goes out as "init_faretype".
			baseUrl.append("&").append("faretype")
				.append("=").append("2");		
			
			baseUrl.append("&").append("init_faretype")
				.append("=").append(this.getFaretype());			// 料金種類

			// A fixed flag sent with every search.
			baseUrl.append("&").append("18kippu")
				.append("=").append("on");
			
			// The result has no leading "?"; the caller adds it.
			fullUrl = baseUrl.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partly built query is dropped and an empty string is returned.
			fullUrl = "";
		}
		return fullUrl;
	}
	
	private HashMap<String, String> makeApiParams(SearchResultParams params) {
		// The same keys as `createApiParams`, but taken from a saved condition and with via stops
		// kept in their own slots, not packed.
		HashMap<String, String> param = new HashMap<String, String>();
		try {
			// 「出発駅」のＵＲＬコード化する
			String dep_node = URLEncoder.encode(params.dep_node, "UTF-8");
			// Station names go in URL-encoded; the other values go in as plain text.
			param.put("dep_node", dep_node);
			// 「到着駅」のＵＲＬコード化する
			String arv_node = URLEncoder.encode(params.arv_node, "UTF-8");
			param.put("arv_node", arv_node);
			// 「経由駅」のＵＲＬコード化する
			param.put("via_node01", URLEncoder.encode(params.via_node01, "UTF-8"));
			// Each via stop is encoded on its own, so a null via value throws and the catch below
			// stops the map at that point.
			param.put("via_node02", URLEncoder.encode(params.via_node02, "UTF-8"));
			param.put("via_node03", URLEncoder.encode(params.via_node03, "UTF-8"));
			// 「検索日付ー年」から「年」を取得する
			param.put("year", Integer.toString(params.year));
			// 「検索日付ー月」から「月」を取得する
			param.put("month", Integer.toString(params.month));
			// 「検索日付ー日」から「日」を取得する
			param.put("day", Integer.toString(params.day));
			// 「検索時分ー時」から「時」を取得する
			param.put("hour", Integer.toString(params.hour));
			// 「検索時分ー分」から「分」を取得する
			param.put("minute", Integer.toString(params.minute));
			// Search type, sort, transfer and fare type are taken from the saved condition exactly
			// as stored.
			param.put("search_type", params.search_type);
			param.put("sprexprs", "off");
			param.put("sprnozomi", "off");
			param.put("slputr", "off");
			param.put("slpexprs", "off");
			param.put("utrexprs", "off");
			param.put("exprs", "off");
			param.put("airplane", "off");
			param.put("bus", "off");
			param.put("ship", "off");
			param.put("jr", getBooleanString(params.jr));
			param.put("privately", getBooleanString(params.privately));
			param.put("sort", params.sort);
			param.put("transfer", params.transfer);
			param.put("max_route", Integer.toString(params.max_route));
			param.put("nearexpress", "off");
			param.put("init_faretype", params.faretype);
			param.put("search_target", "route");
			param.put("search_way", "time");
			param.put("sum_target", "7");
			param.put("faretype", "2");
			param.put("18kippu", "on");
		} catch (Exception e) {
			// After an exception the map keeps only the entries added before it and is returned as
			// is.
			e.printStackTrace();
		}
		
		return param;
	}

	/**
	 * 経路検索結果をWebViewに表示する
	 */
	private void showResult(String lang) {
		Log.v(TAG, "invoke showResult()");
		// The query is built before the network check, but the network check decides whether
		// anything is loaded.
		String params = createApiParams();
		// With no network the page is hidden and a message is shown; nothing is loaded or logged.
		if(!CommonUtility.isNetworkAvailable(this)){
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00611.this, R.string.Message_M0008);
			return;
		}
		Log.v(TAG, "[params]" + params.toString());
		String html = new StringBuilder("https://transit-api.example/hyperdia/digital2_c/cgi/hyperdia2.cgi").append("?").append(params).toString();
		// Cleared for the new load, so an error or timeout during it can be shown again.
		showError = false;
		webView.loadUrl(html);
		// Every load that gets this far is logged to the usage history, whether or not the page
		// later fails.
		saveRiyoHistory(createSearchResultParamsFromView().toString());
	}

	/**
	 * 利用情報を利用履歴ファイルの末尾に追加する
	 */
	private void saveRiyoHistory(String params) {
		// Every "faretype" in the string is renamed "init_faretype", and "os_type=2" is added at
		// the end.
		String c = params.replace("faretype", "init_faretype");
		StringBuilder content = new StringBuilder(c);
		content.append("&");
		content.append("os_type").append("=").append("2");
		Log.v("DT00601RIYO", content.toString());
		// Each usage record has two fields: the parameter string and the current time in the
		// `getCurrentFormatDate2` format.
		String[] riyo = new String[2];
		riyo[0] = content.toString();
		riyo[1] = CommonUtility.getCurrentFormatDate2();
		// Appended, so the usage history keeps every search.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File , riyo, Context.MODE_APPEND);
	}

	/**
	 * Lists line-section labels from the flat id/label array built in `clickTimetable`.
	 */
	class SenkuAdapter extends BaseAdapter{
		private Context context;
		private String[] data;
		
		public SenkuAdapter(Context context, String[] data){
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// Two array items per row; 4 items give 2 rows and an odd leftover item is ignored.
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
			// A new row view is inflated for every call and convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			// Row n shows the label at index 2n+1, the odd slot that follows its id.
			text1.setText(data[2 * position + 1]);
			return convertView;
		}
		
	}
	/**
	 * Wheel adapter for the date and time dialogs; items can carry their own RGB text colours.
	 */
	class WheelViewAdpater extends AbstractWheelTextAdapter {
		public String[] datas;
		public List<Integer[]> textColors;

		/**
		 * The colour list must be as long as `datas`, one {r, g, b} per item, since `getItemColor`
		 * indexes it by item position.
		 */
		protected WheelViewAdpater(Context context, String[] datas, List<Integer[]> textColors) {
			super(context, R.layout.dialog_item, 0);
			this.datas = datas;
			this.textColors = textColors;
		}
		/**
		 * Without colours every item is drawn in black.
		 */
		protected WheelViewAdpater(Context context, String[] datas) {
			super(context, R.layout.dialog_item, 0);
			this.datas = datas;
			this.textColors = null;
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return datas[index];
		}
		
		/**
		 * 获取字体颜色
		 */
		public int getItemColor(int index, int alpha){
			// Without colours the result is black and the alpha is ignored.
			if (textColors == null) {
				return Color.BLACK;
			}
			Integer[] integers = textColors.get(index);
			// Turns the stored {r, g, b} into a colour with the given alpha, so {0,0,255} at 255
			// gives opaque blue.
			return Color.argb(alpha, integers[0], integers[1], integers[2]);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base class supplies the row view; colour and text are set on every call so
			// reused views get the right values.
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
			tv.setTextColor(getItemColor(index, 255));
			tv.setText(getItemText(index));
			return view;
		}
		
	}

	/**
	 * 駅名入力候補のadapter
	 */
	class ActvAdapter extends ArrayAdapter<String> {
		/**
		 * List used by `getCount` and `getItem`; `setData` replaces it and the list given to the
		 * constructor is not used after that.
		 */
		public String[] datas;

		public ActvAdapter(Context context, int resource, int textViewResourceId, String[] datas) {
			// The array is also handed to ArrayAdapter, but the overrides below read only `datas`.
			super(context, resource, textViewResourceId, datas);
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// A null list means no items, which is how the swap and clear buttons empty the
			// dropdowns.
			if (datas == null) {
				return 0;
			}
			return datas.length;
		}

		/**
		 * Swaps the list and notifies the dropdown, so suggestion replies take effect at once.
		 */
		public void setData(String[] datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return datas[position];
		}
	}
	
	/**
	 * 駅名入力履歴を保存する（最大20件）
	 */
	private void saveEkiHistory(){
		// Puts this search's stations at the top of the history file, with no duplicates and at
		// most 20 entries.
		String dep_node = this.actvDepEki.getText().toString();
		String arv_node = this.actvArvEki.getText().toString();
		String via_node01 = this.actvPassEki01.getText().toString();
		String via_node02 = this.actvPassEki02.getText().toString();
		String via_node03 = this.actvPassEki03.getText().toString();
		
		List<String[]> newOne = new ArrayList<String[]>();
		// New entries are added arrival first, then via 3, via 2, via 1 and departure last; empty
		// fields are skipped.
		if(CommonUtility.isNotEmpty(arv_node)){
			newOne.add(new String[] {arv_node});
		}
		if(CommonUtility.isNotEmpty(via_node03)){
			newOne.add(new String[] {via_node03});
		}
		if(CommonUtility.isNotEmpty(via_node02)){
			newOne.add(new String[] {via_node02});
		}
		if(CommonUtility.isNotEmpty(via_node01)){
			newOne.add(new String[] {via_node01});
		}
		if(CommonUtility.isNotEmpty(dep_node)){
			newOne.add(new String[] {dep_node});
		}
		// Each history record is a one-field array; the station name is field 0.
		List<String[]> readFileLst = CommonUtility.readFileLst(this, R.string.Comm_EKI_History_File);
		// 新空のリストの重複排除
		for (int i = 0; i < newOne.size() - 1; i++) {
			// Duplicates within the new entries are removed.
			String val01 = newOne.get(i)[0];
			for (int j = i + 1; j < newOne.size(); j++) {
				String val02 = newOne.get(j)[0];
				if (val02.equals(val01)) {
					// When a later entry has the same name, the earlier one is removed and i is
					// stepped back, so the later position is kept.
					newOne.remove(i);
					i--;
					break;
				}
			}
		}
		// 旧リストの重複排除
		for (int i = 0; i < readFileLst.size(); i++) {
			// Old entries that match a new one are removed, so each name appears only once in the
			// file.
			String val01 = readFileLst.get(i)[0];
			for (int j = 0; j < newOne.size(); j++) {
				String val02 = newOne.get(j)[0];
				if (val02.equals(val01)) {
					// Stepping i back makes the entry that moved into this index get checked too.
					readFileLst.remove(i);
					i--;
					break;
				}
			}
		}
		// new + old <= 2 * 10
		int size = readFileLst.size() + newOne.size() <= 2 * 10 ?
					readFileLst.size() : 2 * 10 - newOne.size();
		// Old entries fill the space left under 20: with 3 new and 19 old, 17 old ones are kept;
		// with 3 new and 10 old, all 10 are kept.
		for (int i = 0; i < size; i++) {
			newOne.add(readFileLst.get(i));
		}

		// 書き込み
		CommonUtility.writeFile(this, R.string.Comm_EKI_History_File, newOne, Context.MODE_PRIVATE);
		// 读取駅名の履歴
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
	}
	
	/**
	 * 検索履歴保存と最後設定の保存
	 */
	private void saveHistory(){
		// Writes a readable history record for this search and stores the form's filter choices as
		// defaults for the search form.
		SearchResultParams sr_params = new SearchResultParams();
		// 画面ID
		sr_params.gamenid = "DT00611";
		// 出発駅
		sr_params.dep_node = this.actvDepEki.getText().toString();
		// 到着駅
		sr_params.arv_node = this.actvArvEki.getText().toString();
		// 経由駅①
		sr_params.via_node01 = this.actvPassEki01.getText().toString();
		// 経由駅②
		sr_params.via_node02 = this.actvPassEki02.getText().toString();
		// 経由駅③
		sr_params.via_node03 = this.actvPassEki03.getText().toString();
		// 検索日時	
		String datestr = this.btnSearchDate.getText().toString();
		String timestr = this.btnSearchTime.getText().toString();
		// Date and time are read back from the button captions, as in
		// `createSearchResultParamsFromView`.
		int[] date = CommonUtility.parseYMDEDateString(datestr);
		String[] time = CommonUtility.parseHMTimeString(timestr);
		// 検索日時ー年
		sr_params.year = date[0];
		// 検索日時ー月
		sr_params.month = date[1];
		// 検索日時ー日
		sr_params.day = date[2];
		// 検索日時ー時間
		sr_params.hour = Integer.parseInt(time[0]);
		// 検索日時ー分
		sr_params.minute = Integer.parseInt(time[1]);
		// 移動方法
		sr_params.search_type = getSearchType();
		sr_params.jr = cbJR.isChecked();
		sr_params.privately =cbShitetsu.isChecked();
		// 表示順
		sr_params.sort = this.getDisplayOrder();
		// 乗り換え時間
		sr_params.transfer = this.getTransferTime();
		// ルート件数
		if(spResultCount.getSelectedItemPosition() == 0){
			sr_params.max_route = 3;
		}else{
			sr_params.max_route = 5;
		}
		// 料金種類
		sr_params.faretype = this.getFaretype();
		//言語加入设定栏
		String pa =  sr_params.toString() + "&" + "lang=" + preLang;
		// The saved parameters end with the current language so the search can be replayed in it.
		Log.v("[params]", pa);
		String[] str = new String[4];
		str[0] = getString(R.string.dt00611_bookmarkHint)
				+ sr_params.dep_node
				+ "\uff5e"
				+ sr_params.arv_node
				+ "\uff1e"
				+ sr_params.getDateStr()
				+ " "
				+ ((RadioButton) findViewById(rgSearchType.getCheckedRadioButtonId())).getText().toString();
		// A record has four fields: display text, the screen id "DT00611", the parameter string
		// and the current time.
		str[1] = "DT00611";
		str[2] = pa;
		str[3] = CommonUtility.getCurrentFormatDate();
		// Appended with 15 as the last argument.
		CommonUtility.writeFile(this, R.string.Comm_DT00611_History_File, str, Context.MODE_APPEND, 15);

		//最後設定を保存する
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "jr", getBooleanString(sr_params.jr));
		// These settings are saved under the keys the parameter string uses, with switches stored
		// as "on"/"off".
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "privately", getBooleanString(sr_params.privately));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "sort", sr_params.sort);
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "transfer", sr_params.transfer);
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "max_route", sr_params.max_route + "");
		CommonUtility.setStrProperty(this, R.string.Comm_DT00610_Setting_File, "faretype", sr_params.faretype);
	}

	/**
	 * true→「on」、false→「off」
	 */
	private String getBooleanString(boolean tf) {
		// Switch states go into queries and settings as "on" or "off".
		return tf ? "on" : "off";
	}
	

	@Override
	protected void onDestroy() {
		// Stops a pending load timeout so it cannot fire after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
