/*
 * Shows a station's departure timetable from a remote web page inside a WebView, using the
 * station, line, direction and date passed in by the previous screen. Creation reads the "params"
 * extra, fills in and adjusts the date, wires up the WebView, schedules the page load and appends
 * a usage row. A WebViewClient shows a spinner while a page loads, arms a 20-second timeout that
 * reports through errorHandler, and records a history entry when the page finishes. The page's
 * script calls back through the "android" interface. Those calls can open a date list, fetched as
 * CSV and pushed back by script, reload the timetable for a chosen date, or open DT00800 for a
 * train. The shared disableScrolling flag is true while the page's date dialog is open. While it
 * is set, drag touches and the back, bookmark and settings buttons are ignored.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class DT01700 extends BaseActivity {

	public static final String TAG = DT01700.class.getName();
    
    // webview
	private WebView webView;
	
    // webviewがあるレイアウト
    private LinearLayout webviewLayout; 

	// 非同期通信の進捗ダイアログ         
    private ProgressBar mBusyIndicator;              
    
    // ベーシック認証 
    private String username;
    private String password; 
    
    // 時間切れタイマー
	private Timer timer;
    
    // 時間切ればエラーメッセージ
	Handler errorHandler = new Handler(){
		// The no-argument Handler binds to the looper of the thread that builds this activity, the
		// main thread. Messages sent from the Timer thread are therefore handled where views may
		// be changed.
		@Override
        public void handleMessage(Message msg) {
			// 画面が白くなる
			webView.setVisibility(View.GONE);
			// エラーメッセージ
			CommonUtility.showErrorMessage(DT01700.this, getString(R.string.Message_M0007));
        	
            // 非同期通信の進捗ダイアログ
            if (mBusyIndicator != null && showProgressBar && !isFinishing()) 
            {
            	// Nulling the spinner lets the next onPageStarted create a new one. The
            	// showProgressBar check stops a second removal when onReceivedError or
            	// onPageFinished has already removed it.
            	webviewLayout.removeView(mBusyIndicator);
            	mBusyIndicator = null;
            	showProgressBar = false;
            }
		}
    };

    /**
     * Set once an error message has been shown for the current load, by onReceivedError or the
     * timeout task, so each load shows at most one. It is reset just before each loadUrl, and
     * while it is set onPageFinished leaves the WebView hidden.
     */
    private boolean showError = false;

    /**
     * Set by clickHizukeSentaku and cleared by closeDialog, confirmDate and bindWebViewEvents.
     */
    private boolean disableScrolling = false;

    /**
     * True exactly while mBusyIndicator is attached to webviewLayout.
     */
    private boolean showProgressBar = false;
	
    // 前画面情報
    private String preNode;
    private String preLineName;
    private String preDirectionName;
    private String preNextNodeId;
    private String preYear;
    private String preMonth;
    private String preDay;
    /**
     * Year, month and day are kept as unpadded number strings, such as "3" for March. callback001
     * matches list entries against them by string equality, so padding would break the match.
     */
    private String preHour;

	private Map<String, String> preParamsMap;

	/**
	 * Index of the list entry matching the current date. When no entry matches, it keeps its
	 * previous value, which starts at 0.
	 */
	private int sel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01700);
		init();
	}

	private void init() {

        super.checkValid();

		// 前画面からのパラメータ取得
        String params = getIntent().getStringExtra("params");
        // Every pre* field comes from this map. Only preHour may stay empty, in which case the
        // load URL has no hour parameter.
        preParamsMap = CommonUtility.getParamtersMap(params);
        preNode = preParamsMap.get("node");
        preLineName = preParamsMap.get("linename");
        preDirectionName = preParamsMap.get("directionname");
        preNextNodeId = preParamsMap.get("next_node_id");
        preYear = preParamsMap.get("year");
        preMonth = preParamsMap.get("month");
        preDay = preParamsMap.get("day");
        preHour = preParamsMap.get("hour");
    	// Only the year is tested. When it is missing, today's date is used, and one is added to
    	// the month because Calendar.MONTH counts from zero.
    	if (CommonUtility.isEmpty(preYear)) {
    		Calendar cal = Calendar.getInstance();
    		preYear = cal.get(Calendar.YEAR) + "";
    		preMonth = (cal.get(Calendar.MONTH) + 1) + "";
    		preDay = cal.get(Calendar.DAY_OF_MONTH) + "";
    	}

    	// 4時前は前日扱いにする
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, Integer.parseInt(preYear));
    	cal.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
    	cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(preDay));
    	// The calendar keeps the current time of day, so nowHour is the clock hour now, not an
    	// hour of the chosen date.
    	int nowHour = cal.get(Calendar.HOUR_OF_DAY);
    	int h = CommonUtility.isNotEmpty(preHour) ? Integer.parseInt(preHour) : nowHour;
    	// Hours 0 to 3 belong to the previous service day. With hour "2" on day 1 of a month, the
    	// date becomes the last day of the previous month, and the year also rolls back if that
    	// month was January.
    	if (h < 4) {
    		cal.add(Calendar.DAY_OF_MONTH, -1);
    		preYear = cal.get(Calendar.YEAR) + "";
    		preMonth = (cal.get(Calendar.MONTH) + 1) + "";
    		preDay = cal.get(Calendar.DAY_OF_MONTH) + "";
    	}
        
        // 共通項目の初期化
        initComponents();
		// まずは初期化値で画面のイベントをバインドする
        bindInitEvents();
        
        // 画面イベントのバインドする
        bindWebViewEvents();

		// 利用履歴書き込み
		saveRiyoHistory();
	}

	/**
	 * Appends one usage row to the usage-history file. The row is a raw query string with values
	 * unencoded, no hour and a fixed os_type of 2, followed by a timestamp.
	 */
	private void saveRiyoHistory() {

		StringBuilder sb = new StringBuilder();

		// ダイヤ検索
		sb.append("gamenid").append("=DT01700").append("&");
		sb.append("node").append("=").append(preNode).append("&");
		sb.append("linename").append("=").append(preLineName).append("&");
		sb.append("directionname").append("=").append(preDirectionName).append("&");
		sb.append("next_node_id").append("=").append(preNextNodeId).append("&");
		sb.append("year").append("=").append(preYear).append("&");
		sb.append("month").append("=").append(preMonth).append("&");
		sb.append("day").append("=").append(preDay).append("&");
		sb.append("os_type").append("=").append("2");

		String row = sb.toString();

		Log.v("DT01700RIYO", row);

		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
			new String[]{ row, CommonUtility.getCurrentFormatDate2() },
			Context.MODE_APPEND);

	}

	private void initComponents() {

		// 共通
		setHeaderTitle(R.string.dt01700_title);

		// webview
        webviewLayout = (LinearLayout) findViewById(R.id.dt01700_webviewLayout);
        webView = (WebView) findViewById(R.id.dt01700_webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // for android5.0 未検証のコンテンツの許可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes this activity to the page's script as "android", so the @JavascriptInterface
        // methods below can be called from it.
        webView.addJavascriptInterface(this, "android");
        // スクロールバーをコンテンツ内に重ねて表示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void bindInitEvents() {
        
        // webview
        webView.clearCache(true);
        // The cache and history are cleared before the client is attached, so each opening of this
        // screen fetches the page again.
        webView.clearHistory();
        // WebViewClientを設定する
        final WebViewClient webViewClient = new WebViewClient() {

        	//ベーシック認証
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                    HttpAuthHandler handler, String host, String realm) {
                // Answers every HTTP authentication challenge with the username and password
                // fields.
                handler.proceed(username, password);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 非同期通信の進捗ダイアログ
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) 
				{
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}

				// タイムアウトタイマー停止
				timer.cancel();
				timer.purge();

            	// The WebView is hidden and the error shown only if the timeout task has not
            	// already shown one.
            	if (!showError) {
            		webView.setVisibility(View.GONE);
    				CommonUtility.showErrorMessage(DT01700.this, R.string.Message_M0007);
            		showError = true;
            	}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
        		// A spinner is created only when none exists, so repeated page starts such as
        		// redirects do not stack spinners.
        		if (mBusyIndicator == null)
        		{
        			mBusyIndicator = new ProgressBar(
        					DT01700.this,null,android.R.attr.progressBarStyle);
        			mBusyIndicator.setIndeterminate(true);
        			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams (
        					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
        			layoutParam.gravity = Gravity.CENTER;
        			webviewLayout.addView(mBusyIndicator,layoutParam);
        			// コンテンツを非表示にする
        			webView.setVisibility(View.GONE);
        			showProgressBar = true;
        		}
        		// タイムアウト考慮
    			if (timer != null) {
	        		timer.cancel();
	        		timer.purge();
        		}
        		timer = new Timer();
        		TimerTask ttask = new TimerTask() {
        			public void run() {
                    	// 時間切れエラーメッセージ
            			if (!showError) {
            				// This runs on the Timer's own thread, so the UI work is posted to
            				// errorHandler instead of done here. Setting showError stops
            				// onReceivedError from showing a second message.
            				Message msg = new Message();
            				msg.obj = "";
            				errorHandler.sendMessage(msg);
            				showError = true;
            			}
            		}//run()
        		};
				// 20秒後遅れ
        		timer.schedule(ttask, 20000L);
        	}

			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
				// After an error the page stays hidden, so a partly loaded page is not revealed.
				if (!showError) {
    				webView.setVisibility(View.VISIBLE);
				}
                // 非同期通信の進捗ダイアログ
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) 
            	{
                	webviewLayout.removeView(mBusyIndicator);
                	mBusyIndicator = null;
                	showProgressBar = false;
            	}
                // タイムアウトタイマー停止
                if (timer != null) {
	        		timer.cancel();
	        		timer.purge();
				}

                // Writes a history entry on every finished page, including reloads caused by
                // confirmDate.
                saveHistory();
            }

        };
        webView.setWebViewClient(webViewClient);
        
	}

	/**
	 * Rebuilds the query from the current pre* fields on each call, so confirmDate can change the
	 * date and call this again to reload.
	 */
	private void bindWebViewEvents() {
		
		// スクロール解除
		disableScrolling = false;
        
        // 画面情報
		final StringBuilder sb = new StringBuilder();
		try {
			// Text fields are URL-encoded as Shift_JIS, while the ids and date parts are appended
			// as they are.
			sb.append("node").append("=").append(URLEncoder.encode(preNode, "shift-jis")).append("&");
			sb.append("linename").append("=").append(URLEncoder.encode(preLineName, "shift-jis")).append("&");
			sb.append("directionname").append("=").append(URLEncoder.encode(preDirectionName, "shift-jis")).append("&");
			sb.append("next_node_id").append("=").append(preNextNodeId).append("&");
			sb.append("year").append("=").append(preYear).append("&");
			sb.append("month").append("=").append(preMonth).append("&");
			sb.append("day").append("=").append(preDay);
			if (CommonUtility.isNotEmpty(preHour))
			sb.append("&").append("hour").append("=").append(preHour);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
        
		// スクロール無効中は移動のタッチイベントをキャンセルする
		webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the event. Only ACTION_MOVE is swallowed while the
					// dialog is open, so taps still reach it.
					return disableScrolling && (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});

        // ネットワーク未接続の場合はエラーメッセージ
		if (!CommonUtility.isNetworkAvailable(this)) {
			// When offline, nothing is loaded, so no spinner or timeout is started.
			CommonUtility.showErrorMessage(this, R.string.Message_M0008);
		} else {
	        // パラメータ込みの形
	        webView.postDelayed(new Runnable() {
		        public void run() {
		    		// showError is reset right before loading, so errors from this load can be
		    		// shown again.
		    		showError = false;
			        webView.loadUrl("https://sp.timetable.example/sp/digital2/ekihatsu.php?" + sb.toString());
					Log.v(TAG, "[url]https://sp.timetable.example/sp/digital2/ekihatsu.php?" + sb.toString());
		        }
	        }, 300);
		}
	}

	/**
	 * Appends a timetable history entry made of a readable summary, the screen id, a raw query
	 * string that includes the date, and a timestamp. The summary joins hint, station, line and
	 * direction with "＞" and adds the date text with {0}, {1} and {2} replaced by year, month and
	 * day.
	 */
	private void saveHistory() {

		String node = preNode;
		String linename = preLineName;
		String directionname = preDirectionName;
		String nextnodeid = preNextNodeId;
		String year = preYear;
		String month = preMonth;
		String day = preDay;
		String brief = getString(R.string.dt01700_bookmarkHint) + preNode
			+ "＞" + preLineName + "＞" + preDirectionName + "＞"
			+ getString(R.string.dt01700_date).replace("{0}", preYear)
			.replace("{1}", preMonth).replace("{2}", preDay);
		String info = "gamenid=DT01700&"
			 + "node=" + node + "&linename=" + linename + "&"
			 + "directionname=" + directionname + "&" + "next_node_id=" + nextnodeid + "&"
			 + "year=" + year + "&" + "month=" + month + "&"
			 + "day=" + day;
		CommonUtility.writeFile(this,
			R.string.Comm_DT01700_History_File,
			new String[]{ brief, "DT01700", info, CommonUtility.getCurrentFormatDate()},
			Context.MODE_APPEND, 15);
	}

	private void requestRiyohi() {
		
		Log.v(TAG, "invoke requestRiyohi() for JSEC0001");
		
		// サーバに送信するパラメータ確認
		Map<String, String> params = new HashMap<String, String>();
		params.put("target", "JSEC0001");
		params.put("type", "0");

		// The CSV response arrives in callback001.
		CommonUtility.loadCsv("target=JSEC0001&type=0", callback001);
	}

	// JavaScriptの文字列リテラルに埋め込むためのエスケープ
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again. For example, it's becomes it\'s, and a null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
			.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Turns the CSV date list into one string for the page's initSelect(list, index), or calls
	 * initErrorSelect(message) when the response reports an error.
	 */
	CommonUtility.Callback callback001 = new CommonUtility.Callback() {

		@Override
		public void invoke(String response) {
			
			Log.v(TAG, "invoke callback001");
			
			// CSVの分析
			JSEC0001DTO dto = analyzeJSEC0001Csv(response);

			// エラー処理
			final ErrorJoho errorJoho = dto.errorJoho;
			if (errorJoho.isError()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// WebView calls must run on the UI thread, so script calls are posted
						// there with runOnUiThread.
						webView.loadUrl("javascript:initErrorSelect('"
							+ escapeJs(errorJoho.getErrMsg()) + "')");
					}
				});
				return;
			}

			int i = 0;
			StringBuilder sb = new StringBuilder();
			// Each entry becomes "label|value". The value is the year digits followed by the
			// two-digit month and day, so month 3 and day 7 end in "0307". Entries are joined by
			// commas.
			for (RiyohiJoho riyohiJoho : dto.riyohiJohos) {

				String month = CommonUtility.addZero(riyohiJoho.getMonth(), 2);
				String day = CommonUtility.addZero(riyohiJoho.getDay(), 2);
				String yohi = riyohiJoho.getYohi();
				String hizukeStr = MessageFormat.format(
					getString(R.string.dt01700_hizukeStr), riyohiJoho.getYear() + "",
					riyohiJoho.getMonth(), riyohiJoho.getDay(), yohi);
				String hizukeVal = riyohiJoho.getYear() + month + day;

				// 前選択
				if ((riyohiJoho.getYear() + "").equals(preYear)
					&& (riyohiJoho.getMonth() + "").equals(preMonth)
					&& (riyohiJoho.getDay() + "").equals(preDay)) {

					// If more than one entry matches, the last one wins.
					sel = i;
				}

				// 値を渡す
				sb.append(hizukeStr).append("|").append(hizukeVal).append(",");

				i++;
			}

			if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
				// Drops the trailing comma left by the loop.
				sb.deleteCharAt(sb.length() - 1);
			}
			
			final StringBuilder json = sb;
			
			Log.v(TAG, "[JSON]" + json.toString());
			Log.v(TAG, "[sel]" + sel);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:initSelect('" + escapeJs(json.toString()) + "',"
						+ sel + ")");
				}
			});
		}
	};
	
	/**
	 * Row 0 is skipped and row 1 holds the error info. Row 2 gives the type count N, rows 3 to 2+N
	 * are types, and row 3+N gives the date count. Every later row becomes a date entry. With N=2,
	 * rows 3 and 4 are types, row 5 is the count and rows 6 onward are dates. With N=0, the count
	 * branch is never reached, so no dates are read.
	 */
	private JSEC0001DTO analyzeJSEC0001Csv(String response) {
		
		String[] rows = response.split("\n");
		
		int i = 0, max = rows.length;
		int riyohiTypeFrom = 0, riyohiTypeTo = 0;
		int riyohiTypeSize = 0, riyohiSize = 0;

		JSEC0001DTO jsec0001dto = new JSEC0001DTO();
		
		// CSVの解析
		for (String row : rows) {
			
			// 2行目　エラー処理
			if (i == 1) {
				jsec0001dto.errorJoho = new ErrorJoho(row);
			
			// 3行目　利用日タイプ数
			} else if (i == 2) {
				riyohiTypeSize = Integer.parseInt(row);
				riyohiTypeFrom = 2;
				riyohiTypeTo = riyohiTypeFrom + riyohiTypeSize;
			
			// 4行目から利用日タイプ数分の行　利用日タイプ
			} else if (riyohiTypeSize > 0
				&& i > riyohiTypeFrom
				&& i <= riyohiTypeTo) {
				RiyohiTypeJoho obj = new RiyohiTypeJoho(row);
				jsec0001dto.riyohiTypeJohos.add(obj);
			
			// 利用日タイプの次の行　利用日特定数
			} else if (riyohiTypeSize > 0
				&& i == riyohiTypeTo + 1) {
				riyohiSize = Integer.parseInt(row);
				riyohiTypeFrom = i;
				riyohiTypeTo = riyohiTypeFrom + riyohiSize;
				riyohiTypeSize = 0;
			
			// 以降の行　利用日特定
			} else if (riyohiSize > 0) {
				RiyohiJoho obj = new RiyohiJoho(row);
				jsec0001dto.riyohiJohos.add(obj);
			}
			
			// シーケンスの処理
			i++;
		}
		
		return jsec0001dto;
	}
	
	/**
	 * Called by the page when its date picker opens. Scrolling is frozen until closeDialog or
	 * confirmDate.
	 */
	@JavascriptInterface
	public void clickHizukeSentaku() {
		
		Log.v(TAG, "invoke clickHizukeSentaku() by javascript");

		// スクロール無効
		disableScrolling = true;
		// 利用日情報を取得
		requestRiyohi();
	}
	
	@JavascriptInterface
	public void closeDialog() {
		// スクロール有効
		disableScrolling = false;
	}
	
	/**
	 * Receives the picked date as yyyyMMdd and stores its parts as strings of the parsed ints. It
	 * then reloads through bindWebViewEvents, with no before-4 adjustment because preHour is
	 * unchanged.
	 */
	@JavascriptInterface
	public void confirmDate(String date) {
		
		Log.v(TAG, "invoke confirmDate() by javascript");
		Log.v(TAG, "[params]" + date);
		
		// スクロール有効
		disableScrolling = false;

		// 日付未選択の場合、何もしない
		if (CommonUtility.isEmpty(date)) return; 

		// 画面にセット、リロード
		int[] parseDate = CommonUtility.parseDateString(date, "yyyyMMdd");
		preYear = parseDate[0] + "";
		preMonth = parseDate[1] + "";
		preDay = parseDate[2] + "";
		
		// 表示イベントをバインドする
		bindWebViewEvents();
	}
	
	/**
	 * The url argument is read as a query string. Month and day are zero-padded to form a yyyyMMdd
	 * date, which is passed with the train id to DT00800.
	 */
	@JavascriptInterface
	public void clickBtnStation(String url, String no) {

		Log.v(TAG, "invoke clickTrainJoho() by javascript");
		Log.v(TAG, "[jsParams]" + url + "," + no);

		Map<String, String> jsParams = CommonUtility.getParamtersMap(url);
		String trainid = jsParams.get("trainid");
		String year = jsParams.get("year");
		String month = CommonUtility.addZero(Integer.parseInt(jsParams.get("month")), 2);
		String day = CommonUtility.addZero(Integer.parseInt(jsParams.get("day")), 2);
		String date = year + month + day;

		// 共通パラメータ
		StringBuilder params = new StringBuilder();

		// 検索項目
		params.append("gamenid").append("=DT00800").append("&");
		params.append("trainid").append("=").append(trainid).append("&");
		params.append("date").append("=").append(date);

		String paramString = params.toString();
		
		Log.v(TAG, "[params]" + paramString);

		// DT00800画面へ遷移
		Intent intent = new Intent();
		intent.setClass(this, DT00800.class);
		intent.putExtra("params", paramString);
		startActivity(intent);
	}

	@Override
	protected void onClickBack() {
		// Back is ignored while the page's date dialog is open, and so are the bookmark and
		// settings buttons below.
		if (!disableScrolling) {
			finish();
		}
	}

	@Override
	protected void onClickLanguage() {
		
	}

	@Override
	protected void onClickBookmark() {
		
		Log.v(TAG, "invoke onClick() on btnBookMark");
		
		if (!disableScrolling) {

			String node = preNode;
			String linename = preLineName;
			String directionname = preDirectionName;
			String nextnodeid = preNextNodeId;

			StringBuilder sbBrief = new StringBuilder();
			sbBrief.append(getString(R.string.dt01700_bookmarkHint))
			.append(preNode).append("＞")
			.append(preLineName).append("＞")
			.append(preDirectionName);

			Bookmark bookmark = new Bookmark("DT01700");
			bookmark.setBrief(sbBrief.toString());
			// Unlike the history entry, the bookmark info carries no year, month or day.
			bookmark.setInfo("gamenid=DT01700&" + "node=" + node + "&" + "linename=" + linename
				+ "&" + "directionname=" + directionname + "&" + "next_node_id=" + nextnodeid);

			CommonUtility.saveBookmark(this, sbBrief.toString(), bookmark);
		}
		
	}

	@Override
	protected void onClickGPS() {
		
	}

	@Override
	protected void onClickSetting() {

		if (!disableScrolling) {
			// 設定画面
	        Intent intent = new Intent();
	        intent.setClass(this, DT00300.class);
	        startActivity(intent);
		}
	}

	@Override
	protected void onClickNotes() {
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a pending timeout from posting an error after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
