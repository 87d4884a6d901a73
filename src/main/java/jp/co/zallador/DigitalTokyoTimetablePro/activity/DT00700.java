/*
 * Shows one station's detail screen and a departure guide that a WebView loads for a chosen date,
 * time and train count. Station data arrives as CSV through CommonUtility.loadCsv into
 * callback700, which parses it with analyzeJSE00700, builds one row per route group with direction
 * buttons, sets up the map, fare and walk buttons, and then loads the first guide page. The guide
 * time is held in preTime (yyyyMMddHHmm) and nowTimeStr (display text). The current-time,
 * five-minute, spinner and calendar/wheel picker paths all rewrite both and reload the page. The
 * page calls back into the @JavascriptInterface methods to open further screens. lockFlg blocks
 * repeated transitions until onResume, and showError with a Timer limits each page load to one
 * error message or timeout.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00700DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiMap;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.FareRoute;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HyperEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.VetricalRouteJoho700;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.WalkEki;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00700CalendarAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DateWidgetDayCell;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 画面名：駅経路詳細（TOP画面）<br>
 * 画面ID：DT00700
 */
public class DT00700 extends BaseActivity{
    public static final String TAG = DT00700.class.getName();
    /**
     * Marker value sent under KEY_MENU with the type-name transition in clickTypeName, so the
     * receiving screen can tell where it was opened from.
     */
    private static String FROM_DT00700 = "form_DT00700";
    private static String KEY_MENU = "menu";

    private Context context;

    private TextView tvEkiName;         // 駅名（漢字）のｔｖ
    private TextView tvEkiNameKana;     // 駅名（仮名）のｔｖ
    private TextView tvTitleTop;        // ヘッダーのタイトル
    private DisplayMetrics displayMetrics;
    private int windowW;
    private Button btnEkiInnerMap;      // 駅ビルボタン
    private Button btnRouteMap;         // 電車マップボタン
    private Button btnFare;             // 運賃ボタン
    private Button btnCurrentTime;          // 現在時刻
    private Button btnbtnFiveMinLater;      // 5分後
    private Button imaBtnWalk;          // 今から歩きボタン
    private Button tvDepTimeAnnai;      // 出発時刻案内ボタン
    private LinearLayout layoutLines;
    private WebView webView;            // ウェブビュー
    private LinearLayout webviewLayout;

    private ProgressBar mBusyIndicator;
    /**
     * Station id of this screen. It comes from the first '|' part of the ekiid parameter, is
     * replaced when a walk station is picked, and stays 0 when no id was passed.
     */
    private int preEkiId;
    /**
     * Train-count parameter from the incoming params, used only to preselect the spinner.
     */
    private String preTrainNum;
    /**
     * Guide time as twelve digits, yyyyMMddHHmm. Every updateAnnai variant rewrites it, and
     * popAwindow reads it back through fixed substrings, so it must keep exactly this width.
     */
    private String preTime;

    private JSE00700DTO jse00700dto;
    private List<WalkEki> wEkiList;
    private List<FareRoute> fareRouteList;
    private List<EkiMap> ekiMapList;
    /**
     * Set just before a screen transition so a second tap cannot start the same activity twice;
     * onResume clears it.
     */
    private boolean lockFlg;
    /**
     * Timeout timer for the page that is loading. onPageStarted creates a new one, and it is
     * cancelled when the page finishes, reports an error, or the activity is destroyed.
     */
    private Timer timer;
    /** HTTPエラー */
    private boolean showError = false;
    /**
     * True while mBusyIndicator is attached to webviewLayout. Every removal path checks it
     * together with the null test so the view is removed only once.
     */
    private boolean showProgressBar = false;
    /**
     * Set when a walk station is tapped and cleared when updateAnnai takes its time from a
     * twelve-character string.
     */
    private boolean walkRequestFlg;
    /**
     * Display form of the guide time: year/month, the month text, day, the bracketed weekday, then
     * H:mm. The five-minute and picker paths parse it back with the pattern yyyy/MM/dd HH:mm after
     * cutting out the " (" … ") " weekday, so the resources must keep that shape.
     */
    private String nowTimeStr;
    /**
     * Picked hour and minute as "H/m" separated by a slash. updateAnnaipop splits this back into
     * integers.
     */
    private String calTime;
    /**
     * Selected calendar date with a 1-based month. The calendar callbacks and updateAnnai keep
     * these three fields in step.
     */
    private Integer calYear;
    private Integer calMonth;
    private Integer calDay;
    /**
     * Year of the shown guide time. It is put back onto the calendar after nowTimeStr is parsed.
     */
    private int yearNow;
    private GridView calender;
    private String password;
    private String username;
    private Map<String,String> preParamsMap;
    /**
     * Popup window built around the picker view in popAwindow.
     */
    private PopupWindow mPopTime;
    private String ekiName;
    /**
     * The chooser dialog that is currently open. Its close button and the list adapters dismiss it
     * through this field.
     */
    private MyDialog window;
  //曜日利用日情報
    private JSEC0001DTO jsec0001dto;

    private TextView top_Date;
    private Button btn_nextMonth;
    private Button btn_preMonth;
    /**
     * One map per shown month with "Year" and "Month" keys, handed to DT00700CalendarAdapter.
     */
    private List<Map<String,String>> calendarLst = new ArrayList<Map<String,String>>();
    /**
     * For each shown month, a list holding the selected date as "y/M/d".
     */
    private List<List<String>> runningLst = new ArrayList<List<String>>();
    /**
     * For each shown month, the dates whose day code satisfies code % 4 == 2. In practice these
     * are the padding days added for days the data does not cover.
     */
    private List<List<String>> modifyLst = new ArrayList<List<String>>();
    /**
     * For each shown month, the dates whose day code is 4 or more; only the holiday code 5 reaches
     * this.
     */
    private List<List<String>> calHolidayList = new ArrayList<List<String>>();
    /**
     * One string per month of data, with one digit per day in order, parallel to editYearMonth.
     */
    private List<String> editbit = new ArrayList<String>();
    /**
     * "yyyy/M" keys (month not padded) in the order of the data. The first and last entries bound
     * the previous- and next-month buttons.
     */
    private List<String> editYearMonth = new ArrayList<String>();
    private DateWidgetDayCell selectcell;
    /**
     * Month currently shown in the picker calendar. It can differ from the selected
     * calYear/calMonth while paging.
     */
    private Integer calYeartemp;
    private Integer calMonthtemp;
    private Boolean noDataFlag = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState, R.layout.dt00700);
        init();
    }

    /**
     * 初期化処理。<br>
     * 画面コンポーネントの初期化やイベント登録を行う。<br>
     */
    private void init() {

        // セッションが使用可能かチェックする。
        super.checkValid();

        // Incoming params are a query-style string. ekiid may hold several values separated by
        // '|', and only the first becomes preEkiId, so "123|456" gives 123.
        Intent intent = getIntent();
        String preParams = intent.getStringExtra("params");
        if( CommonUtility.isNotEmpty(preParams) ) {
            preParamsMap = CommonUtility.getParamtersMap(preParams);
            String preParmaEkiId = preParamsMap.get("ekiid");
            if (!CommonUtility.isEmpty(preParmaEkiId)){
                preEkiId = Integer.parseInt(preParmaEkiId.split("\\|")[0]);
            }
            preTrainNum = preParamsMap.get("trainnum");
            preTime = preParamsMap.get("time");
            Log.v("[preParams : preEkiId]", preEkiId + "");
        }
        context = this;
        // Views are looked up first because the station request below fills them in its callback.
        initComponents();
        bindInitEvents();
        bindWebViewEvents();
    }


    /**
     * 利用履歴ファイルに履歴を入れる
     *
     */
    private void saveRiyoHistory(String name){
        // History record in the form gamenid=DT00700&ekiid=<argument>&time=<preTime>&os_type=2.
        // Callers pass station ids or the names of maps and fares. Before any time is known,
        // preTime is null and StringBuilder writes the text null in its place.
        StringBuilder sb = new StringBuilder();

        sb.append("gamenid");
        sb.append("=");
        sb.append("DT00700");

        sb.append("&");

        sb.append("ekiid");
        sb.append("=");
        sb.append(name);

        sb.append("&");

        sb.append("time");
        sb.append("=");
        sb.append(preTime);

        sb.append("&");

        sb.append("os_type");
        sb.append("=");
        sb.append("2");

        Log.v("DT00700RIYO", sb.toString());
        // The record is appended to the history file together with the current formatted date.
        CommonUtility.writeFile(this,R.string.Comm_Riyo_History_File, new String[]{sb.toString(), CommonUtility.getCurrentFormatDate2()},Context.MODE_APPEND);
    }

    /**
     * コンポーネントを設定する。<br>
     */
    private void initComponents(){
        setHeaderTitle(R.string.dt00700_title);

        tvTitleTop = (TextView)findViewById(R.id.head_title);
        wEkiList = new ArrayList<WalkEki>();
        fareRouteList = new ArrayList<FareRoute>();
        ekiMapList = new ArrayList<EkiMap>();
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels. MyDialog sizes its list to three quarters of this value.
        windowW = displayMetrics.widthPixels;

        btnEkiInnerMap = (Button) findViewById(R.id.dt00700_btnEkiInnerMap);
        // Stays disabled until callback700 finds at least one station map.
        btnEkiInnerMap.setEnabled(false);
        btnEkiInnerMap.setBackgroundResource(R.drawable.gery_button_selector);
        btnRouteMap = (Button) findViewById(R.id.dt00700_btnRouteMap);
        btnFare = (Button) findViewById(R.id.dt00700_btnFare);
        btnCurrentTime = (Button) findViewById(R.id.dt00700_btnCurrentTime);
        btnbtnFiveMinLater = (Button) findViewById(R.id.dt00700_btnFiveMinLater);
        imaBtnWalk = (Button) findViewById(R.id.dt00700_ImaBtnWalk);
        tvEkiName = (TextView) findViewById(R.id.dt00700_tvEkiName);
        tvEkiNameKana = (TextView) findViewById(R.id.dt00700_tvEkiNameKana);
        tvDepTimeAnnai = (Button) findViewById(R.id.btn_searchTime);
        final Spinner trainnums = (Spinner) findViewById(R.id.spinner);
        // The separate arrow view opens the spinner's drop-down by sending it a click.
        findViewById(R.id.spinner_pull).setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                trainnums.performClick();
            }
        });
        /*spinnerに対してArrayAdapterを生成*/
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                (String[])getResources().getStringArray(R.array.dt00700_disp_train_array)
        );
        adapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        trainnums.setAdapter(adapter);
        //OnItemSelectedListenerの追加
        trainnums.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!trainnums.isFocusable()){
                    trainnums.setFocusable(true);
                } else{
                    updateAnnai(preTime,jse00700dto);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        trainnums.setFocusable(false);

        if(CommonUtility.isNotEmpty(preTrainNum)){
            // The spinner position is the count minus 2, so trainnum=4 selects position 2. This
            // matches the values written by onPause and the bookmark only while the array lists
            // counts from 2 upward in steps of one. A non-numeric value throws
            // NumberFormatException.
            trainnums.setSelection(Integer.valueOf(Integer.parseInt(preTrainNum))-2);
        }
        layoutLines = (LinearLayout)findViewById(R.id.dt00700_layouLines);
        webView = (WebView) findViewById(R.id.dt00700_webview);
        // The guide page needs JavaScript. addJavascriptInterface exposes this activity's
        // @JavascriptInterface methods to the page as the object named android.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed-content compatibility mode lets the page load mixed
            // http/https content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.addJavascriptInterface(this, "android");
        webviewLayout = (LinearLayout) findViewById(R.id.dt00700_webviewLayout);
    }

    /**
     * 初期画面イベントを設定する。<br>
     */
    private void bindInitEvents(){

       // 画面遷移情報のナンバー、駅コード、駅名をセットする。
       requestEkiName(preEkiId);

       // Records the visit with the station id as soon as the request is issued.
       saveRiyoHistory(String.valueOf(preEkiId));
    }

    /**
     * Adds one indeterminate progress bar in place of the hidden WebView. The null check means
     * repeated calls add nothing, and the page-finished, error, timeout and no-network paths
     * remove it.
     */
    private void showIndicator(){
        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            mBusyIndicator.setIndeterminate(true);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.CENTER;
            webviewLayout.addView(mBusyIndicator, linearParams);
            webView.setVisibility(View.GONE);
            showProgressBar = true;
        }
    }

    /**
     * WebViewイベントを設定する。<br>
     */
    private void bindWebViewEvents(){
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Answers any HTTP authentication challenge from the guide server with the stored
                // username and password fields.
                handler.proceed(username, password);
            }

            // Created while the client is built, so it runs on the UI thread. The timer task runs
            // on the Timer's own thread and can reach the views only by sending a message here.
            Handler errorHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    webView.setVisibility(View.GONE);
                    CommonUtility.showErrorMessage(DT00700.this, getString(R.string.Message_M0007));
                    if (mBusyIndicator != null && showProgressBar && !isFinishing() ){
                        webviewLayout.removeView(mBusyIndicator);
                        mBusyIndicator = null;
                        showProgressBar = false;
                    }
                }
            };

            // On a load error, the indicator and timeout are removed, and the message is shown
            // only if the timeout has not already shown one for this load. showError is reset to
            // false just before each loadUrl.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mBusyIndicator != null && showProgressBar && !isFinishing() ){
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
                // timer is set by onPageStarted, which normally runs before an error is reported
                // for the same load.
                timer.cancel();
                timer.purge();
                if(!showError){
                    webView.setVisibility(View.GONE);
                    CommonUtility.showErrorMessage(DT00700.this, R.string.Message_M0007);
                    showError = true;
                }
            }

            // Each page start shows the indicator and replaces any earlier timer. That way only
            // the newest load can time out.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mBusyIndicator == null) {
                    mBusyIndicator = new ProgressBar(DT00700.this, null, android.R.attr.progressBarStyle);
                    mBusyIndicator.setIndeterminate(true);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearParams.gravity = Gravity.CENTER;
                    webviewLayout.addView(mBusyIndicator, linearParams);
                    webView.setVisibility(View.GONE);
                    showProgressBar = true;
                }
                if (timer != null){
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (!showError) {
                            Message message = new Message();
                            message.obj = "";
                            errorHandler.sendMessage(message);
                            showError = true;
                        }
                    }
                };
                // After 20000 ms, that is 20 seconds, without onPageFinished or an error, the task
                // posts to errorHandler. showError then stops a later error callback from showing
                // a second message.
                timer.schedule(timerTask, 20000);
            }


            // The WebView becomes visible only when no error or timeout was reported for this
            // load, so a failed page stays hidden behind the message. The pending timeout is
            // always cancelled.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!showError) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
                if (timer != null){
                    timer.cancel();
                    timer.purge();
                }
            }
        });
    }

    /**
     * コンポーネントにイベントを設定する。<br>
     */
    private void bindOtherEvents(){

        /*　電車マップボタン　*/
        btnRouteMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(!lockFlg){
                    lockFlg = true;
                    String ekName = jse00700dto.ekiJoho.getName();
                    Intent intent = new Intent();
                    intent.setClass(DT00700.this, ActivityGroupActivity.class);
                    // The route-map screen is opened through ActivityGroupActivity with the
                    // station name and the DT00500 and DT00700 screen ids.
                    intent.putExtra("params","gamenid=DT00500&ekiname="+ekName);
                    intent.putExtra("nextGamenID","DT00500");
                    intent.putExtra("subwinDispFlag", "false");
                    intent.putExtra("previousGamenID","DT00700");
                    startActivity(intent);
                }

            }
        });

        /*　駅ビルマップボタン　*/
        btnEkiInnerMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(!lockFlg){
                    // With one map, the map screen opens directly. An empty list cannot get here
                    // because callback700 disables the button when there are no maps. Two or more
                    // maps open a chooser dialog instead.
                    if(ekiMapList.size()<=1){
                        lockFlg = true;
                        int dt700PreEkiId = preEkiId;
                        String ekiname = ekiName;
                        String ekimap = ekiMapList.get(0).getImagePath();

                        // 画面遷移情報を作成する。
                        Intent intent = new Intent();
                        intent.setClass(DT00700.this, DT00701.class);
                        // The values are joined into the query string without encoding.
                        intent.putExtra("params","gamenid=DT00701&ekiid="+dt700PreEkiId+"&ekiname="+ekiname+"&ekimap="+ekimap);
                        startActivity(intent);
                    }
                    else if(ekiMapList.size()>=2){
                        window = new MyDialog(context, R.style.dialog, "map");
                        window.setCanceledOnTouchOutside(false);
                        window.setCancelable(false);
                    }
                }
            }
        });

        /*　現在時刻ボタン　*/
        btnCurrentTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showIndicator();
                // A null time makes updateAnnai fall back to the current clock.
                updateAnnai(null,jse00700dto);
            }
        });

        /*今から＋5分ボタン　*/
        btnbtnFiveMinLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showIndicator();
                // The one-argument overload adds five minutes to the time currently shown.
                updateAnnai(jse00700dto);
            }
        });

        /*　運賃ボタン　*/
        btnFare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // One fare route opens the fare screen directly, and two or more open a chooser.
                // With none, the button is hidden, so nothing runs.
                if(fareRouteList.size()==1){
                    StringBuilder sb = new StringBuilder();

                    sb.append("gamenid");
                    sb.append("=");
                    sb.append("DT00704");

                    sb.append("&");

                    sb.append("ekiid");
                    sb.append("=");
                    sb.append(preEkiId);

                    sb.append("&");

                    sb.append("ekiname");
                    sb.append("=");
                    sb.append(ekiName);

                    sb.append("&");

                    sb.append("ticketmap");
                    sb.append("=");
                    sb.append(fareRouteList.get(0).getImagePath());

                    Log.v(TAG, "[params]" + sb.toString());
                    Intent intent = new Intent();
                    intent.setClass(DT00700.this, DT00704.class);
                    intent.putExtra("params",sb.toString());
                    startActivity(intent);
                    // The history record carries the fare route's name in the ekiid slot.
                    saveRiyoHistory(fareRouteList.get(0).getName());
                }
                else if(fareRouteList.size()>=2){
                    window = new MyDialog(context, R.style.dialog, "fare");
                    window.setCanceledOnTouchOutside(false);
                    window.setCancelable(false);
                }
            }
        });
    }

    /**
     * 駅詳細を要求する。<br>
     * @param depRailDataId 出発駅ID
     */
    private void requestEkiName(int depRailDataId) {
        Log.v(TAG, "invoke requestEkiName() for JSE00700");

        Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("target", "JSE00700");
        paramsMap.put("ekiid", depRailDataId+"");
        // The request string is passed to loadCsv directly, and the CSV response goes to
        // callback700.
        CommonUtility.loadCsv("target=JSE00700&ekiid="+depRailDataId, callback700);
    }

    /**
     * Handles the station CSV. If the parsed error row is set, it shows the message and hides the
     * content. Otherwise it stores the lists, fills the name fields, builds the route rows, starts
     * the guide load and binds the remaining buttons.
     */
    CommonUtility.Callback callback700 = new CommonUtility.Callback() {
        @Override
        public void invoke(String param) {
            Log.v(TAG, "invoke callback700");
            Log.v(TAG, "[csv] \n" + param);

            JSE00700DTO dto = analyzeJSE00700(param);
            ErrorJoho errorJoho = dto.errorJoho;
            if (errorJoho.isError()) {
                CommonUtility.showErrorMessage(DT00700.this, errorJoho.getErrMsg());
                LinearLayout rlContainer = (LinearLayout) findViewById(R.id.dt00700_rlContainer);
                // Returning here leaves the route, map and fare buttons without handlers for this
                // load.
                rlContainer.setVisibility(View.INVISIBLE);
                return;
            }

            wEkiList = dto.walkEkiList;
            fareRouteList = dto.fareRouteList;
            ekiMapList = dto.ekiMapList;

            // Sets up the walk button from the wEkiList just stored, so it must run after the
            // assignment above.
            requestWalkEki();

            EkiJoho ekiJoho = dto.ekiJoho;
            String ekiNameKanji = ekiJoho.getKana();
            String station = ekiJoho.getName();
            ekiName = ekiJoho.getName();
            if (!CommonUtility.isEmpty(ekiJoho.getState())) {
                // A non-empty state is added in parentheses: name A with state B is shown as
                // "A(B)".
                station += "(" + ekiJoho.getState() + ")";
            }
            tvEkiNameKana.setText(ekiNameKanji);
            tvEkiName.setText(station);

            layoutLines.removeAllViews();
            List<VetricalRouteJoho700> vetricalRouteJoho700s = dto.vetricalRouteJoho700s;
            // 線区ごとの方面数を数える
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (VetricalRouteJoho700 vetricalRouteJoho700 : vetricalRouteJoho700s) {
                String key;
                if (!(vetricalRouteJoho700 != null) || !(vetricalRouteJoho700.getId() != null)) {
                    key = "";
                } else {
                    key = vetricalRouteJoho700.getId();
                }
                String senkuId = "";
                if (key.length() > 1) {
                    senkuId = key.substring(0, key.length() - 1);
                }
                Integer count = map.get(senkuId);
                if (count != null) {
                    map.put(senkuId, count + 1);
                } else {
                    map.put(senkuId, 1);
                }
            }

            // Each group becomes one line_item whose two buttons carry the group's directions.
            // lineIndex is the position within the current group. A single-entry group, or the
            // first entry of a larger group, inflates the item. The item is placed after a single
            // entry or after a group's second entry. Entries of one group must be adjacent in the
            // list for this to work.
            int size = vetricalRouteJoho700s.size();
            boolean isLastLine = true;
            LinearLayout line = null;
            int lineIndex = 0;
            int colIndex = 1;
            LinearLayout linearLayout = null;
            int flag = 1;
            for (int i = 0; i < size; i++) {
                VetricalRouteJoho700 vetricalRouteJoho700 = vetricalRouteJoho700s.get(i);
                String key;
                if (!(vetricalRouteJoho700 != null) || !(vetricalRouteJoho700.getId() != null)) {
                    key = "";
                } else {
                    key = vetricalRouteJoho700.getId();
                }
                String senkuId = "";
                if (key.length() > 1) {
                    senkuId = key.substring(0, key.length() - 1);
                }
                Integer lineSum = map.get(senkuId);
                if (lineSum != null) {
                    // lineSum is never null here, because the counting loop put every key into the
                    // map.
                    lineIndex++;
                    // When an item has already been placed, the row is flushed to layoutLines and
                    // a new row is started. Each row therefore ends up holding one item, and the
                    // last row is flushed after the loop.
                    if (colIndex > 1) {
                        layoutLines.addView(line);
                        isLastLine = true;
                        colIndex = 1;
                    }
                    if (colIndex == 1) {
                        line = new LinearLayout(DT00700.this);
                        line.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    if (lineSum == 1 || (lineSum >= 2 && lineIndex == 1)) {
                        LayoutInflater layoutInflater = LayoutInflater.from(DT00700.this);
                        linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.line_item, null);

                        TextView tvLineName = (TextView)linearLayout.findViewById(R.id.dt00700_tvLineName);
                        TextView tvAreaName = (TextView)linearLayout.findViewById(R.id.dt00700_tvAreaName);

                        String lineName = vetricalRouteJoho700.getName();
                        int lineNameSize = lineName.length();

                        if (flag > 0) {
                            linearLayout.setBackgroundResource(R.color.Calendar_WeekLineColor);
                        } else {
                            linearLayout.setBackgroundResource(R.color.white);
                        }
                        // flag flips once per inflated item and once per entry at the end of the
                        // loop. A single-entry group therefore leaves it unchanged, while a
                        // two-entry group inverts it. For single, pair, single the backgrounds are
                        // colored, colored, white.
                        flag *= -1;

                        tvLineName.setText(lineName);
                        tvAreaName.setText("(" + vetricalRouteJoho700.getAreaName() + ")");
                    }

                    Button btnDown = (Button) linearLayout.findViewById(R.id.dt00700_btnDown);
                    Button btnUp = (Button) linearLayout.findViewById(R.id.dt00700_btnUp);
                    // Type "0" fills the down button and any other type fills the up button. A
                    // direction name of "-" is replaced with the default 下り or 上り label.
                    if ("0".equals(vetricalRouteJoho700.getType())) {
                        btnDown.setVisibility(View.VISIBLE);
                        btnDown.setTextColor(Color.parseColor("#ffffff"));
                        btnDown.setBackgroundResource(R.drawable.dt00700_button_black);
                        if ("-".equals(vetricalRouteJoho700.getHomenName())) {
                            btnDown.setText("下り");
                        } else {
                            btnDown.setText(vetricalRouteJoho700.getHomenName());
                        }
                        btnDown.setOnClickListener(getDirOnClickListener(vetricalRouteJoho700.getId()));

                        // A single-direction route shows the other button greyed with "-" and no
                        // click handler.
                        if (lineSum != null && lineSum == 1) {
                            btnUp.setBackgroundResource(R.drawable.dt00700_button_black);
                            btnUp.setTextColor(Color.parseColor("#CAC9C0"));
                            btnUp.setText("-");
                        }
                    } else {
                        btnUp.setVisibility(View.VISIBLE);
                        btnUp.setTextColor(Color.parseColor("#ffffff"));
                        btnUp.setBackgroundResource(R.drawable.dt00700_button_black);
                        if ("-".equals(vetricalRouteJoho700.getHomenName())) {
                            btnUp.setText("上り");
                        } else {
                            btnUp.setText(vetricalRouteJoho700.getHomenName());
                        }
                        btnUp.setOnClickListener(getDirOnClickListener(vetricalRouteJoho700.getId()));

                        if (lineSum != null && lineSum == 1) {
                            btnDown.setBackgroundResource(R.drawable.dt00700_button_black);
                            btnDown.setTextColor(Color.parseColor("#CAC9C0"));
                            btnDown.setText("-");
                        }
                    }
                    if (lineSum == 1 || (lineSum >= 2 && lineIndex == 2)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        if (colIndex != 1) {
                            if (colIndex == 2) {
                                params.leftMargin = 14;
                                params.rightMargin = 14;
                            } else {
                                params.leftMargin = 8;
                                params.rightMargin = 20;
                            }
                        }
                        line.addView(linearLayout, params);
                        colIndex++;
                        // Skips the rest of a larger group: a group of 3 reaches lineIndex 2 at
                        // its second entry, so i advances by one more and the third entry is never
                        // placed.
                        i = i + lineSum - lineIndex;
                        linearLayout = null;
                        isLastLine = false;
                        lineIndex = 0;
                    }
                    flag *= -1;
                }
            }
            if (!isLastLine) {
                layoutLines.addView(line);
            }
            // The first guide load uses the time from the incoming params, or the current time
            // when there is none.
            showIndicator();
            updateAnnai(preTime,dto);

            if (ekiMapList.size() > 0) {
                btnEkiInnerMap.setEnabled(true);
                btnEkiInnerMap.setBackgroundResource(R.drawable.dt00700_button_white);
            } else {
                btnEkiInnerMap.setEnabled(false);
                btnEkiInnerMap.setBackgroundResource(R.drawable.gery_button_selector);
            }
            if (fareRouteList.size() <= 0) {
                btnFare.setVisibility(View.GONE);
            } else {
                btnFare.setVisibility(View.VISIBLE);
            }

            // Stored before bindOtherEvents because the new handlers and the JavaScript callbacks
            // read this field.
            jse00700dto = dto;

            bindOtherEvents();
        }
    };

    /**
     * Enables the walk button with a chooser of nearby stations when the CSV listed any. Otherwise
     * it greys the button out and makes it unclickable, keeping any listener set by an earlier
     * load.
     */
    private void requestWalkEki() {
        if (wEkiList.size() > 0) {
            imaBtnWalk.setBackgroundResource(R.drawable.dt00700_button_white);
            imaBtnWalk.setTextColor(Color.parseColor("#000000"));
            imaBtnWalk.setClickable(true);
            imaBtnWalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window = new MyDialog(context, R.style.dialog, "walk");
                    window.setCanceledOnTouchOutside(false);
                    window.setCancelable(false);
                }
            });
        } else {
            imaBtnWalk.setClickable(false);
            imaBtnWalk.setBackgroundResource(R.drawable.gery_button_selector);
            imaBtnWalk.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Reads the station CSV row by row. Row 1 is the error row, row 2 the station, and row 3 the
     * route count N, followed by N route rows. After those come one row each for the hyper station
     * and the image path, then a walk count with its rows, a map count with its rows, and a fare
     * count with its rows. Row 0 is ignored.
     */
    private JSE00700DTO analyzeJSE00700(String csv) {
        String[] lines = csv.split("\n");
        int max = lines.length;
        JSE00700DTO dto = new JSE00700DTO();
        int vetricalLength = -1;
        int vetricalBegin = 0;
        int vetricalEnd = 0;
        int walkEkiLength = -1;
        int walkEkiBegin = 0;
        int walkEkiEnd = 0;
        int ekiMapBegin = 0;
        int ekiMapEnd = 0;
        int fareRouteBegin = 0;
        int fareRouteEnd = 0;
        // Trace with N=2: routes on rows 4–5, hyper station 6, image 7, walk count 8. With one
        // walk station it sits on row 9, and the map count is on row 10. The zero starting bounds
        // can only match rows 0 and 1, which earlier branches handle.
        for (int i = 0; i < max; i++) {
            String line = lines[i];

            if (i == 1) {
                dto.errorJoho = new ErrorJoho(line);
            } else if (i == 2) {
                dto.ekiJoho = new EkiJoho(line);
            } else if (i == 3) {
                // A count row that is not a plain integer makes Integer.parseInt throw
                // NumberFormatException out of the callback.
                vetricalLength = Integer.parseInt(line);
                vetricalEnd = vetricalLength + i;
                vetricalBegin = i;
            } else if (vetricalLength >= 0 && i > vetricalBegin && i <= vetricalEnd) {
                VetricalRouteJoho700 vetricalRouteJoho700 = new VetricalRouteJoho700(line);
                dto.vetricalRouteJoho700s.add(vetricalRouteJoho700);
            } else if (vetricalLength >= 0 && i == vetricalEnd+1) {
                dto.hyperEkiJoho = new HyperEkiJoho(line);
            } else if (vetricalLength >= 0 && i == vetricalEnd+2) {
                dto.imagePath = line;
            } else if (vetricalLength >= 0 && i == vetricalEnd+3) {
                walkEkiLength = Integer.parseInt(line);
                // A walk count of 0 makes the walk range empty, and the map count is read from the
                // very next row.
                walkEkiEnd = i + walkEkiLength;
                walkEkiBegin = i;
            } else if (walkEkiLength >= 0 && i > walkEkiBegin && i <= walkEkiEnd) {
                WalkEki walkEki = new WalkEki(line);
                dto.walkEkiList.add(walkEki);
            }else if (vetricalLength >= 0 && i == walkEkiEnd+1) {
                ekiMapEnd = Integer.parseInt(line) + i;
                ekiMapBegin = i;
            }else if (vetricalLength >= 0 && i > ekiMapBegin && i <= ekiMapEnd) {
                EkiMap ekiMap = new EkiMap(line);
                dto.ekiMapList.add(ekiMap);
            }else if (vetricalLength >= 0 && i == ekiMapEnd+1) {
                fareRouteEnd = Integer.parseInt(line) + i;
                fareRouteBegin = i;
            }else if (vetricalLength >= 0 && i > fareRouteBegin && i <= fareRouteEnd) {
                FareRoute fareRoute = new FareRoute(line);
                dto.fareRouteList.add(fareRoute);
            }
        }
        return dto;
    }

    /**
     * The full route id, including its last character, is sent to the timetable screen as senkuid
     * together with preEkiId as read at click time.
     */
    private View.OnClickListener getDirOnClickListener(final String senkuid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!lockFlg){
                    Log.v(TAG, "invoke onClick() on getDirOnClickListener()");
                    lockFlg = true;
					//線区コード2 時刻表画面(DT00900)パラメータ

                    StringBuilder sb = new StringBuilder();

                    sb.append("gamenid");
                    sb.append("=");
                    sb.append("DT00900");

                    sb.append("&");

                    sb.append("senkuid");
                    sb.append("=");
                    sb.append(senkuid);

                    sb.append("&");

                    sb.append("ekiid");
                    sb.append("=");
                    sb.append(preEkiId);
                    Log.v(TAG, "[params]" + sb.toString());
                    Intent intent = new Intent();
                    intent.setClass(DT00700.this, DT00900.class);
                    intent.putExtra("params",sb.toString());
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Called by the guide page's JavaScript on a WebView thread rather than the UI thread. Opens
     * the route-direction screen with the current station's hyper name, the clicked line,
     * direction and next node, and the guide time split into fields.
     */
    @JavascriptInterface
    public void clickAnnai(String rosenName, String houmenName, String toNode) {
        if(!lockFlg) {
            Log.v(TAG, "invoke chickAnnai() by javascript");
            Log.v(TAG, "[params]" + rosenName + "," + houmenName + "," + toNode);
            lockFlg = true;
            // 画面遷移先にパラメータのオブジェクト：今駅(駅名)
            String node = jse00700dto.hyperEkiJoho.getName();
            // 画面遷移先にパラメータ：年、月、日、時、分
            int year = -1;
            int month = -1;
            int day = -1;
            int hour = -1;
            int minute = -1;
            // The time comes from preTime when it is set and otherwise from the device clock.
            // Calendar months are 0-based, hence the +1.
            if (CommonUtility.isNotEmpty(preTime)) {
                int[] values = CommonUtility.parseDateString(preTime, "yyyyMMddHHmm");
                year = values[0];
                month = values[1];
                day = values[2];
                hour = values[3];
                minute = values[4];
            }
            Calendar serverDt = Calendar.getInstance();
            if (year == -1) {
                year = serverDt.get(Calendar.YEAR);
                month = serverDt.get(Calendar.MONTH) + 1;
                day = serverDt.get(Calendar.DAY_OF_MONTH);
                hour = serverDt.get(Calendar.HOUR_OF_DAY);
                minute = serverDt.get(Calendar.MINUTE);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("gamenid");
            sb.append("=");
            sb.append("DT01700");

            sb.append("&");

            sb.append("node");
            sb.append("=");
            sb.append(node);

            sb.append("&");

            sb.append("linename");
            sb.append("=");
            sb.append(rosenName);

            sb.append("&");

            sb.append("directionname");
            sb.append("=");
            sb.append(houmenName);

            sb.append("&");

            sb.append("next_node_id");
            sb.append("=");
            sb.append(toNode);

            sb.append("&");

            sb.append("year");
            sb.append("=");
            sb.append(year);

            sb.append("&");

            sb.append("month");
            sb.append("=");
            sb.append(month);

            sb.append("&");

            sb.append("day");
            sb.append("=");
            sb.append(day);

            sb.append("&");

            sb.append("hour");
            sb.append("=");
            sb.append(hour);

            sb.append("&");

            sb.append("minute");
            sb.append("=");
            sb.append(minute);

            Log.v(TAG, "[params] " + sb.toString());

            Intent intent = new Intent();
            intent.setClass(this, DT01700.class);
            intent.putExtra("params", sb.toString());
            startActivity(intent);

        }
    }

    /**
     * Called from the page with a query-style string. Opens the train screen with the trainid and
     * a yyyyMMdd date, built from the page's year with month and day padded to two digits, so
     * month=3&day=5 gives the suffix 0305. A missing or non-numeric month or day throws
     * NumberFormatException.
     */
    @JavascriptInterface
    public void clickBtnStation(String jsParams, String preStationName) {
        Log.v(TAG, "invoke clickBtnStation() by javascript");
        Log.v(TAG, "[jsParams]" + jsParams + "," + preStationName);
        Map<String,String> paramsMap = CommonUtility.getParamtersMap(jsParams);
        String trainid = paramsMap.get("trainid");
        int month = Integer.parseInt(paramsMap.get("month"));
        int day = Integer.parseInt(paramsMap.get("day"));
        String date = paramsMap.get("year")+CommonUtility.addZero(month,2)+CommonUtility.addZero(day ,2);
        StringBuilder sb = new StringBuilder();

        sb.append("gamenid");
        sb.append("=");
        sb.append("DT00800");

        sb.append("&");

        sb.append("trainid");
        sb.append("=");
        sb.append(trainid);

        sb.append("&");

        sb.append("date");
        sb.append("=");
        sb.append(date);
        Log.v(TAG, "[params]" + sb.toString());
        Intent intent = new Intent();
        intent.setClass(this, DT00800.class);
        intent.putExtra("params", sb.toString());
        startActivity(intent);
    }

    /**
     * Forwards the page's params unchanged to the type screen, together with the marker saying it
     * came from here.
     */
    @JavascriptInterface
    public void clickTypeName(String params) {
        Log.v(TAG, "invoke clickTypeName() by javascript");
        Log.v(TAG, "[jsParams]" + params );
        Intent intent = new Intent();
        intent.setClass(this, DT01100.class);
        intent.putExtra("params", params);
        intent.putExtra(KEY_MENU,FROM_DT00700);
        startActivity(intent);
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * The GPS, language and notes header buttons do nothing on this screen.
     */
    @Override
    protected void onClickGPS() { }

    @Override
    protected void onClickLanguage() { }

    @Override
    protected void onClickNotes() { }

    @Override
    protected void onClickSetting() {
        // Guarded by lockFlg like every other transition, so only the first tap opens settings.
        if(!lockFlg){
            lockFlg = true;
            Intent intent = new Intent();
            intent.setClass(this, DT00300.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark");
        // Nothing is saved until station data has loaded.
        if(jse00700dto == null){
            return;
        }
        int ekiId = preEkiId;
        String spinnerText = (String)((Spinner)findViewById(R.id.spinner)).getSelectedItem();
        // The spinner text loses its 本 suffix, leaving the bare count. The saved info reopens this
        // screen with the station and count but no time.
        String trainNum = spinnerText.replace("本", "");
        Bookmark bookmark = new Bookmark("DT00700");
        bookmark.setBrief(getString(R.string.dt00700_bookmarkHint) + jse00700dto.ekiJoho.getName());
        bookmark.setInfo("gamenid=DT00700&ekiid="+ekiId+"&"+"trainnum="+trainNum);
        CommonUtility.saveBookmark(this, getString(R.string.dt00700_bookmarkHint) + jse00700dto.ekiJoho.getName(), bookmark);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // No history line is written when the station failed to load or has not loaded yet.
        if(jse00700dto == null){
            return ;
        }

        StringBuilder sb = new StringBuilder();

        sb.append("gamenid");
        sb.append("=");
        sb.append("DT00700");

        sb.append("&");

        sb.append("ekiid");
        sb.append("=");
        sb.append(preEkiId);

        sb.append("&");

        // When no time is known, the current time is written in the same twelve-digit form that
        // updateAnnai expects back.
        if (CommonUtility.isEmpty(preTime)) {
            String introDate = CommonUtility.getFormatString(new Date(),"yyyyMMddHHmm");
            sb.append("time");
            sb.append("=");
            sb.append(introDate);
        } else {
            sb.append("time");
            sb.append("=");
            sb.append(preTime);
        }


        sb.append("&");

        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        String trainnum = (String)spinner.getSelectedItem();
        trainnum = trainnum.replace("本","");
        sb.append("trainnum");
        sb.append("=");
        sb.append(trainnum);

        // The line holds the display title, the screen id, the reopen params and the current date,
        // and is appended to the history file.
        CommonUtility.writeFile(this, R.string.Comm_DT00700_History_File, new String[]{getString(R.string.dt00700_bookmarkHint) + jse00700dto.ekiJoho.getName(),"DT00700",sb.toString(), CommonUtility.getCurrentFormatDate()} , Context.MODE_APPEND, 15);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen from any transition makes the buttons usable again.
        lockFlg = false;
    }

    /**
     * List adapter for the walk-station chooser. A new row view is inflated for every position and
     * the recycled view is not reused. clickFlg lets only the first tap act, and since MyDialog
     * creates a fresh adapter each time, the next dialog starts unlocked.
     */
    public class DT00700Adapter extends BaseAdapter{

        private Context context;
		private List<WalkEki> text;
		/** layout管理 */
		private LayoutInflater mInflater;

        private int textSize;
        private boolean listClickFlg;
        private boolean clickFlg;
        /** クリックフラグを設定 */
        public void setClickFlg(boolean clickFlg) {
            this.clickFlg = clickFlg;
        }
        public void setTextSize(int textSize)
        {
            this.textSize=textSize;
        }
        public void closeWindow()
        {
            if(window != null)
            {
                window.dismiss();
            }
            listClickFlg=false;
        }

        public DT00700Adapter(Context context,List<WalkEki> text) {
            this.text = text;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
             return text.size();
        }

        @Override
        public Object getItem(int item) {
            return text.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewGroup ll = (ViewGroup)mInflater.inflate(R.layout.dt00700_listview_item, null);
            TextView txtStationName=(TextView)ll.findViewById(R.id.dt00700_item_textView);
            TextView txtDistance=(TextView)ll.findViewById(R.id.dt00700_listview_textView_distance);
            txtDistance.setVisibility(View.VISIBLE);
            String stationName= text.get(position).getName();
            txtStationName.setTextSize(textSize);
            txtStationName.setText(stationName);
            // The walking time appears as (walk N minute), with the text taken from resources,
            // only when the entry has a distance.
            if(text.get(position).getDistance() != null) {
                txtDistance.setText("(" + context.getString(R.string.dt01900_walk) + text.get(position).getDistance() + context.getString(R.string.dt01900_minute) + ")");
            }
            ll.setOnClickListener(new myOnClickListener(text.get(position)));
            ll.setBackgroundResource(android.R.drawable.list_selector_background);
            return ll;
        }

        public class myOnClickListener implements View.OnClickListener
        {
            private WalkEki walkEki;

            public myOnClickListener(WalkEki walkEki)
            {
                this.walkEki = walkEki;
            }

            @Override
            public void onClick(View v) {
                if(!clickFlg){
                    walkRequestFlg = true;
                    // Reloads the whole screen for the tapped station: the CSV request runs again
                    // and preEkiId follows it. A non-numeric id throws NumberFormatException.
                    requestEkiName(Integer.parseInt(walkEki.getId()));
                    preEkiId = Integer.parseInt(walkEki.getId());
                    saveRiyoHistory(walkEki.getId());
                    window.dismiss();
                }
                clickFlg=true;

            }
        }

    }

    /**
     * List adapter for the station-map chooser. Tapping opens the map screen with this screen's
     * station id and name and the tapped map's image path, and records the map's name in history.
     */
    public class DT00700MapAdapter extends BaseAdapter{

        private Context context;
        private List<EkiMap> text;
        /** layout管理 */
        private LayoutInflater mInflater;

        private int textSize;
        private boolean listClickFlg;
        private boolean clickFlg;
        /** クリックフラグを設定 */
        public void setClickFlg(boolean clickFlg) {
            this.clickFlg = clickFlg;
        }
        public void setTextSize(int textSize)
        {
            this.textSize=textSize;
        }
        public void closeWindow()
        {
            if(window != null)
            {
                window.dismiss();
            }
            listClickFlg=false;
        }

        public DT00700MapAdapter(Context context,List<EkiMap> text) {
            this.text = text;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
             return text.size();
        }

        @Override
        public Object getItem(int item) {
            return text.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewGroup ll = (ViewGroup)mInflater.inflate(R.layout.dt00700_listview_item, null);
            TextView tv=(TextView)ll.findViewById(R.id.dt00700_item_textView);
            TextView txtDistance=(TextView)ll.findViewById(R.id.dt00700_listview_textView_distance);
            txtDistance.setVisibility(View.GONE);
            String stationName= text.get(position).getName();
            tv.setTextSize(textSize);
            tv.setText(stationName);
            ll.setOnClickListener(new myOnClickListener(text.get(position)));
            ll.setBackgroundResource(android.R.drawable.list_selector_background);
            return ll;
        }

        public class myOnClickListener implements View.OnClickListener
        {
            private EkiMap ekiMap;

            public myOnClickListener(EkiMap ekiMap)
            {
                this.ekiMap = ekiMap;
            }

            @Override
            public void onClick(View v) {
                if(!clickFlg){

                    int dt700PreEkiId = preEkiId;
                    String ekiname = ekiName;
                    String ekimap = ekiMap.getImagePath();

                    // 画面遷移情報を作成する。
                    Intent intent = new Intent();
                    intent.setClass(DT00700.this, DT00701.class);
                    intent.putExtra("params","gamenid=DT00701&ekiid="+dt700PreEkiId+"&ekiname="+ekiname+"&ekimap="+ekimap);
                    startActivity(intent);
                    saveRiyoHistory(ekiMap.getName());
                    window.dismiss();
                }
                clickFlg=true;

            }
        }

    }

    /**
     * List adapter for the fare chooser. Tapping opens the fare screen with the tapped route's
     * image path and records the route's name in history.
     */
    public class DT00700FareAdapter extends BaseAdapter{

        private Context context;
        private List<FareRoute> text;
        /** layout管理 */
        private LayoutInflater mInflater;

        private int textSize;
        private boolean listClickFlg;
        private boolean clickFlg;
        /** クリックフラグを設定 */
        public void setClickFlg(boolean clickFlg) {
            this.clickFlg = clickFlg;
        }
        public void setTextSize(int textSize)
        {
            this.textSize=textSize;
        }
        public void closeWindow()
        {
            if(window != null)
            {
                window.dismiss();
            }
            listClickFlg=false;
        }

        public DT00700FareAdapter(Context context,List<FareRoute> text) {
            this.text = text;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
             return text.size();
        }

        @Override
        public Object getItem(int item) {
            return text.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewGroup ll = (ViewGroup)mInflater.inflate(R.layout.dt00700_listview_item, null);
            TextView tv=(TextView)ll.findViewById(R.id.dt00700_item_textView);
            TextView txtDistance=(TextView)ll.findViewById(R.id.dt00700_listview_textView_distance);
            txtDistance.setVisibility(View.GONE);
            String stationName= text.get(position).getName();
            tv.setTextSize(textSize);
            tv.setText(stationName);
            ll.setOnClickListener(new myOnClickListener(text.get(position)));
            ll.setBackgroundResource(android.R.drawable.list_selector_background);
            return ll;
        }

        public class myOnClickListener implements View.OnClickListener
        {
            private FareRoute fareRoute;

            public myOnClickListener(FareRoute fareRoute)
            {
                this.fareRoute = fareRoute;
            }

            @Override
            public void onClick(View v) {
                if(!clickFlg){

                    StringBuilder sb = new StringBuilder();

                    sb.append("gamenid");
                    sb.append("=");
                    sb.append("DT00704");

                    sb.append("&");

                    sb.append("ekiid");
                    sb.append("=");
                    sb.append(preEkiId);

                    sb.append("&");

                    sb.append("ekiname");
                    sb.append("=");
                    sb.append(ekiName);

                    sb.append("&");

                    sb.append("ticketmap");
                    sb.append("=");
                    sb.append(fareRoute.getImagePath());

                    Log.v(TAG, "[params]" + sb.toString());
                    Intent intent = new Intent();
                    intent.setClass(DT00700.this, DT00704.class);
                    intent.putExtra("params",sb.toString());
                    startActivity(intent);
                    saveRiyoHistory(fareRoute.getName());
                    window.dismiss();
                }
                clickFlg=true;

            }
        }

    }

    /**
     * Chooser dialog that fills its list from the type string and shows itself from the
     * constructor. "fare" and "map" select their own adapters, and "walk" or any other text shows
     * the walk-station list, because default shares that case.
     */
    public class  MyDialog extends Dialog {

        private Context context;
        OnCancelListener onCancelListener = new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling the dialog also dismisses it, although the constructor turns
                // cancelling off for every chooser it creates.
                dialog.dismiss();
            }
        };

        /**
         * 弹出框。<br>
         */
        public MyDialog(Context context, int theme,String type) {
            super(context, theme);

            this.context = context;
            this.setOnCancelListener(onCancelListener);
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dt00700_popupwindow,null);
            setContentView(view);

            LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.dt00700_layout);
            // The list is three quarters of the screen width, so a 1080-pixel screen gives 810.
            linearLayout.getLayoutParams().width = windowW*3/4;

            TextView tvPopupTitle = (TextView)view.findViewById(R.id.dt00700_popupTitle);
            ListView list = (ListView) view.findViewById(R.id.dt00700_listView);

            switch (type){
                case "walk":
                default:
                    tvPopupTitle.setText(R.string.dt00700_Walk_Eki);
                    DT00700Adapter ekiRelatedAdapter =new DT00700Adapter(context, wEkiList);
                    ekiRelatedAdapter.setTextSize(getTextSize());
                    // The title uses the same pixel size as the header title. COMPLEX_UNIT_PX
                    // keeps getTextSize's pixel value from being scaled a second time.
                    tvPopupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitleTop.getTextSize());
                    list.setAdapter(ekiRelatedAdapter);
                    break;
                case "fare":
                    tvPopupTitle.setText(R.string.dt00700_Fare);
                    DT00700FareAdapter ekiRelatedFareAdapter =new DT00700FareAdapter(context, fareRouteList);
                    ekiRelatedFareAdapter.setTextSize(getTextSize());
                    tvPopupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitleTop.getTextSize());
                    list.setAdapter(ekiRelatedFareAdapter);
                    break;
                case "map":
                    tvPopupTitle.setText(R.string.dt00700_Map);
                    DT00700MapAdapter ekiRelatedMapAdapter =new DT00700MapAdapter(context, ekiMapList);
                    ekiRelatedMapAdapter.setTextSize(getTextSize());
                    tvPopupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitleTop.getTextSize());
                    list.setAdapter(ekiRelatedMapAdapter);
                    break;
            }

            Button button = (Button) view.findViewById(R.id.dt00700_button);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses through the outer window field. The caller has assigned this
                    // dialog to it by the time the button can be tapped.
                    window.dismiss();
                }
            });

            this.show();
        }
        /**
         * 关闭对话框
         */
        public void colseDialog()
        {
            this.dismiss();
        }

        @Override
        public boolean isShowing(){
            if(super.isShowing()){
                return true;
            }else{
                return false;
            }
        }


    }

    /**
     * Uses 21 normally and 24 when the saved text-size setting ends with the large label.
     */
    private int getTextSize()
    {
        int textSize=21;
        String preTextSize = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size));
        String bigText = getString(R.string.title_dt00300_large);

        if(preTextSize.endsWith(bigText))
        {
            textSize=24;
        }
        return textSize;
    }

    /**
     * Loads the guide for a twelve-character time, or for the device clock when the time is null
     * or has another length. It also updates the shared time fields and the guide label. All
     * callers pass preTime or null, so the parse below reads the same value from the field.
     */
    private void updateAnnai(String beforeTime, JSE00700DTO dto) {
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int minute = -1;
        int dayOfWeek = -1;
        EkiJoho ekiJoho = dto.ekiJoho;
        if(CommonUtility.isNotEmpty(beforeTime) && beforeTime.length() == 12) {
            int[] values = CommonUtility.parseDateString(preTime, "yyyyMMddHHmm");
            year = values[0];
            month = values[1];
            day = values[2];
            hour = values[3];
            minute = values[4];
            walkRequestFlg = false;
        }

        Calendar calendar = Calendar.getInstance();

        if(year == -1){
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

        }
        calYear = year;
        calMonth = month;
        calDay = day;
        String strcalMinute = Integer.toString(hour) + "/" + CommonUtility.addZero(minute,2);
        calTime = strcalMinute;
        // A time taken from the string carries no weekday, so one is computed. Calendar months are
        // 0-based, hence calMonth - 1.
        if (dayOfWeek == -1) {
            Calendar cl = Calendar.getInstance();
            cl.set(calYear, calMonth - 1, calDay);
            dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
        }

        // Every part except the year is padded to two digits, so 9:05 ends in 0905 and the result
        // is always twelve digits.
        preTime = new StringBuilder().append(year).append(CommonUtility.addZero(month,2)).append(CommonUtility.addZero(day,2)).append(CommonUtility.addZero(hour,2)).append(CommonUtility.addZero(minute,2)).toString();
        nowTimeStr = new StringBuilder().append(year).append("/").append(month).append(getString(R.string.dt00700_month_txt)).append(day).append(" ").append(getDayofWeek(dayOfWeek)).append(" ").append(hour).append(":").append(CommonUtility.addZero(minute,2)).toString();
        yearNow = year;

        String annaiString = nowTimeStr + getString(R.string.dt00700_ttlAnnai_suffix);
        tvDepTimeAnnai.setText(annaiString);
        // The guide label opens the date/time picker. The listener is replaced on every call.
        tvDepTimeAnnai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAwindow();
            }
        });

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("node=");
            // The station's hyper name is URL-encoded as Shift_JIS for the guide server. The
            // number fields are sent unpadded.
            sb.append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"));
            sb.append("&year=");
            sb.append(year);
            sb.append("&month=");
            sb.append(month);
            sb.append("&day=");
            sb.append(day);
            sb.append("&hour=");
            sb.append(hour);
            sb.append("&minute=");
            sb.append(minute);
            Spinner spinner = (Spinner)findViewById(R.id.spinner);
            String trainnum = (String)spinner.getSelectedItem();
            trainnum = trainnum.replace("本","");
            sb.append("&number=");
            sb.append(trainnum);
            // Without a network, the message is shown and the indicator removed, and no page is
            // loaded.
            if(!(CommonUtility.isNetworkAvailable(this))){
                CommonUtility.showErrorMessage(this, R.string.Message_M0008);
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            } else{
                // The load is posted 300 ms later on the WebView's queue. showError is reset at
                // that moment so the new load can report its own error or timeout.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showError = false;
                        webView.loadUrl("https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                        Log.v(TAG, "[url]https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                    }
                }, 300);
            }
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * 表示中の日時から5分後の出発時刻案内を表示する。<br>
     */
    private void updateAnnai(JSE00700DTO dto) {
        EkiJoho ekiJoho = dto.ekiJoho;
        Calendar calendar = Calendar.getInstance();
        if(nowTimeStr!=null){
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm" , Locale.getDefault());
            Date date = null;
            try{
                // The text before " (" holds the date and the text after ") " holds H:mm. These
                // are joined and parsed as yyyy/MM/dd HH:mm, which only matches while the month
                // text renders as a slash.
                date = sdf.parse(nowTimeStr.split(" \\(")[0]+" "+nowTimeStr.split("\\) ")[1]);
            }catch (ParseException e){
                e.printStackTrace();
            }
            calendar.setTime(date);
            // The year is put back from yearNow after parsing.
            calendar.set(Calendar.YEAR,yearNow);
        }
        calendar.add(Calendar.MINUTE, 5);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        preTime = new StringBuilder().append(year).append(CommonUtility.addZero(month,2)).append(CommonUtility.addZero(day,2)).append(CommonUtility.addZero(hour,2)).append(CommonUtility.addZero(minute,2)).toString();
        nowTimeStr = new StringBuilder().append(year).append("/").append(month).append(getString(R.string.dt00700_month_txt)).append(day).append(" ").append(getDayofWeek(dayOfWeek)).append(" ").append(hour).append(":").append(CommonUtility.addZero(minute,2)).toString();
        yearNow = year;

        String annaiString = nowTimeStr + getString(R.string.dt00700_ttlAnnai_suffix);
        tvDepTimeAnnai.setText(annaiString);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("node=");
            sb.append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"));
            sb.append("&year=");
            sb.append(year);
            sb.append("&month=");
            sb.append(month);
            sb.append("&day=");
            sb.append(day);
            sb.append("&hour=");
            sb.append(hour);
            sb.append("&minute=");
            sb.append(minute);
            Spinner spinner = (Spinner)findViewById(R.id.spinner);
            String trainnum = (String)spinner.getSelectedItem();
            trainnum = trainnum.replace("本","");
            sb.append("&number=");
            sb.append(trainnum);
            if(!(CommonUtility.isNetworkAvailable(this))){
                CommonUtility.showErrorMessage(this, R.string.Message_M0008);
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            } else{
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showError = false;
                        webView.loadUrl("https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                        Log.v(TAG, "[url]https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                    }
                }, 300);
            }
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the date/time picker. A calendar grid and two cyclic wheels for hour and minute start
     * at preTime's values, and the AlertDialog is built with this view as its custom title. Search
     * reloads the guide at the picked date and time. Now jumps to the current time and month, and
     * cancel closes the dialog.
     */
    public void popAwindow(){
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_setting_time,null);
        final Dialog dialog;

        calender = (GridView) view.findViewById(R.id.gridView1);

        mPopTime = new PopupWindow(view
                , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopTime.setOutsideTouchable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.setCustomTitle(view).create();

        String[] datasets_h =  getHours();
        String[] datasets_m =  getMinutes();
        // preTime is always twelve digits by the time the guide label can be tapped, so fixed
        // substrings give year, month, day, hour and minute.
        calYear = Integer.parseInt(preTime.substring(0,4));
        calMonth = Integer.parseInt(preTime.substring(4,6));
        calDay = Integer.parseInt(preTime.substring(6,8));
        calTime = preTime.substring(8,10)+"/"+preTime.substring(10,12);
        int current_h = 0;
        int current_m = 0;
        String data_items01 = calTime.split("/")[0];
        String data_items02 = calTime.split("/")[1];
        // The hour labels are unpadded and the minute labels are padded, so "09" loses its zero to
        // find index 9 while "05" is looked up as is at index 5.
        if(data_items01.startsWith("0")) {
            data_items01 = data_items01.substring(1);
        }
        current_h = CommonUtility.getIndex(datasets_h, data_items01);
        current_m = CommonUtility.getIndex(datasets_m, data_items02);
            top_Date = (TextView) view.findViewById(R.id.Top_Date);
            btn_preMonth = (Button) view.findViewById(R.id.btn_preMonth);
            btn_nextMonth = (Button) view.findViewById(R.id.btn_nextMonth);
            String topdatetext = calYear+"."+calMonth;
            top_Date.setText(topdatetext);
        final WheelView wheelView01 = (WheelView) view.findViewById(R.id.wheelView01);
        wheelView01.setVisibleItems(3);
        wheelView01.setViewAdapter(new WheelViewAdpater(this, datasets_h));
        wheelView01.setCurrentItem(current_h);
        wheelView01.setCyclic(true);

        final WheelView wheelView02 = (WheelView) view.findViewById(R.id.wheelView02);
        wheelView02.setVisibleItems(3);
        wheelView02.setViewAdapter(new WheelViewAdpater(this, datasets_m));
        wheelView02.setCurrentItem(current_m);
        wheelView02.setCyclic(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wheelView01.setLayoutParams(layoutParams);
        wheelView02.setLayoutParams(layoutParams);

        mPopTime.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopTime.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout ll_search_type = (LinearLayout) view.findViewById(R.id.ll_search_type);
        ll_search_type.setVisibility(View.GONE);

        Button btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setText(R.string.dt00700_btnSearch_txt);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date comes from the selected cell. The wheel positions are the values
                // themselves, because the label arrays run 0–23 and 00–59.
                Calendar q = selectcell.getDate();
                calYear = q.get(Calendar.YEAR);
                calMonth = q.get(Calendar.MONTH) + 1;
                calDay = q.get(Calendar.DAY_OF_MONTH);
                int dayOfWeek = q.get(Calendar.DAY_OF_WEEK);
                String selectText = "";
                if (CommonUtility.getHoliday(calYear, calMonth, calDay) == 1) {
                    selectText = CommonUtility.getFormatString(q.getTime(), "yyyy年M月d日 （祝）");
                } else {
                    selectText = CommonUtility.getFormatYMDE(q.getTime(), "yyyy年M月d日");
                }
                yearNow = calYear;
                String strcalMinute = CommonUtility.getFormatString(q.getTime(), "H:mm");
                Integer hour = wheelView01.getCurrentItem();
                Integer minute = wheelView02.getCurrentItem();
                calTime = hour.toString() + "/" + minute.toString();
                // nowTimeStr is rebuilt in the display format here, because updateAnnaipop parses
                // it back for the date.
                nowTimeStr = new StringBuilder().append(calYear).append("/").append(calMonth).append(getString(R.string.dt00700_month_txt)).append(calDay).append(" ").append(getDayofWeek(dayOfWeek)).append(" ").append(hour).append(":").append(CommonUtility.addZero(minute,2)).toString();
                // The indicator goes up before the reload, which removes it once the page finishes
                // or fails.
                showIndicator();
                updateAnnaipop(jse00700dto);
                dialog.dismiss();
            }
        });

        Button btn_now = (Button) view.findViewById(R.id.btn_now);
        btn_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
            Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
            Integer minute = calendar.get(Calendar.MINUTE);
            String[] hour_string = getHours();
            String[] minute_string = getMinutes();
            String minutemp = minute.toString();
            if(minutemp.length()==1){
                minutemp = "0"+minutemp;
            }
            // The current minute is padded first so it matches the 00–59 labels.
            int current_hr = CommonUtility.getIndex(hour_string, hour.toString());
            int current_mt = CommonUtility.getIndex(minute_string, minutemp);
            wheelView01.setCurrentItem(current_hr);
            wheelView02.setCurrentItem(current_mt);
            calYeartemp = calendar.get(Calendar.YEAR);
            calMonthtemp = calendar.get(Calendar.MONTH) + 1;
            // Both the selected date and the shown month move to today. setCalList then rebuilds
            // the month lists from calYeartemp and calMonthtemp.
            calDay = calendar.get(Calendar.DAY_OF_MONTH);
            calYear = calendar.get(Calendar.YEAR);
            calMonth = calendar.get(Calendar.MONTH) + 1;
            calendarLst.remove(0);
            top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
            setCalList();
            for (int i = 0; i < calendarLst.size(); i++) {
                View view = calender.getAdapter().getView(i, null, calender);
            }
                // The first adapter item becomes the selected cell, so Search uses the rebuilt
                // month's cell.
                selectcell = (DateWidgetDayCell) calender.getAdapter().getItem(0);
            }
        });

        Button btn_cencel = (Button) view.findViewById(R.id.btn_setting);
        btn_cencel.setText("キャンセル");
        btn_cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Requests the calendar data and then builds the calendar from jsec0001dto. When that
        // field is null or empty, calendarEvent leaves the grid without an adapter. The dialog is
        // shown unless noDataFlag is set.
        requestRiyohi();
        calendarEvent();
        if (!noDataFlag) {
            dialog.show();
        }
    }

    /**
     * Wheel text adapter over a fixed label array. A color list, when given, supplies one
     * red/green/blue triple per label. Otherwise every label is black.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {

        public String[] datas;
        public List<Integer[]> textColors;

        /**
         * 构造
         *
         * @param context
         * @param datas      数据集
         * @param textColors 字体颜色
         */
        protected WheelViewAdpater(Context context, String[] datas, List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
        }

        /**
         * 构造
         *
         * @param context
         * @param datas   数据集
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
         * 获取对应的字体颜色
         *
         * @param index 下标
         * @param a     透明度
         * @return color
         */
        public int getItemColor(int index, int a) {
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] cxs = textColors.get(index);
            int red = cxs[0];
            int green = cxs[1];
            int blue = cxs[2];
            int color = Color.argb(a, red, green, blue);
            return color;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View _convertView = super.getItem(index, convertView, parent);
            TextView text = (TextView) _convertView.findViewById(R.id.text1);
            // Colors are applied at full alpha, 0xff.
            text.setTextColor(this.getItemColor(index, 0xff));

            text.setText(this.getItemText(index));
            return _convertView;
        }
    }

    /**
     * Loads the guide for the date and time chosen in the picker. The date is read from the
     * nowTimeStr that Search just built, falling back to the selected cell's date. Hour and minute
     * come from calTime, so "9/5" gives hour 9 and minute 5.
     */
    private void updateAnnaipop(JSE00700DTO dto) {
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int minute = -1;
        int dayOfWeek = -1;
        EkiJoho ekiJoho = dto.ekiJoho;

        Calendar calendar = selectcell.getDate();
        if(nowTimeStr!=null){
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm" , Locale.getDefault());
            Date date = null;
            try{
                date = sdf.parse(nowTimeStr.split(" \\(")[0]+" "+nowTimeStr.split("\\) ")[1]);
            }catch (ParseException e){
                e.printStackTrace();
            }
            // Parsing nowTimeStr overrides the cell's date, and the year is then put back from
            // yearNow, which Search has just set.
            calendar.setTime(date);
            calendar.set(Calendar.YEAR,yearNow);
        }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            hour = Integer.parseInt(calTime.split("/")[0]);
            minute = Integer.parseInt(calTime.split("/")[1]);

        preTime = new StringBuilder().append(year).append(CommonUtility.addZero(month,2)).append(CommonUtility.addZero(day,2)).append(CommonUtility.addZero(hour,2)).append(CommonUtility.addZero(minute,2)).toString();
        nowTimeStr = new StringBuilder().append(year).append("/").append(month).append(getString(R.string.dt00700_month_txt)).append(day).append(" ").append(getDayofWeek(dayOfWeek)).append(" ").append(hour).append(":").append(CommonUtility.addZero(minute,2)).toString();
        yearNow = year;

        String annaiString = nowTimeStr + getString(R.string.dt00700_ttlAnnai_suffix);
        tvDepTimeAnnai.setText(annaiString);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("node=");
            sb.append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"));
            sb.append("&year=");
            sb.append(year);
            sb.append("&month=");
            sb.append(month);
            sb.append("&day=");
            sb.append(day);
            sb.append("&hour=");
            sb.append(hour);
            sb.append("&minute=");
            sb.append(minute);
            Spinner spinner = (Spinner)findViewById(R.id.spinner);
            String trainnum = (String)spinner.getSelectedItem();
            trainnum = trainnum.replace("本","");
            sb.append("&number=");
            sb.append(trainnum);

            if(!(CommonUtility.isNetworkAvailable(this))){
                CommonUtility.showErrorMessage(this, R.string.Message_M0008);
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            } else{
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showError = false;
                        webView.loadUrl("https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                        Log.v(TAG, "[url]https://sp.timetable-service.example/sp/digital2/ekideptime2.php?" + sb.toString());
                    }
                }, 300);
            }
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets noDataFlag when the calendar data is missing or empty. Otherwise it clears the flag and
     * builds the weekday label colors: red for holidays and Sundays, blue for Saturdays, black
     * otherwise.
     */
    private void bindDateSetEvents() {
        if(jsec0001dto==null || jsec0001dto.riyohiJohos.size()==0){
            noDataFlag = true;
            return;
        }
        noDataFlag = false;
        LayoutInflater.from(this).inflate(R.layout.date_select_dialog, null);

        int riyohiJohoMax = jsec0001dto.riyohiJohos.size();

        String[] days = new String[riyohiJohoMax];

        List<Integer[]> textColors = new ArrayList<Integer[]>();

        for (int i = 0; i < riyohiJohoMax; i++) {
            RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
            days[i] = riyohiJoho.toString();
            Integer[] textColor = new Integer[3];
            // 祝日・日曜は赤、土曜は青、その他は黒
            if ("祝".equals(riyohiJoho.getYohi()) || "日".equals(riyohiJoho.getYohi())) {
                textColor[0] = 255;
                textColor[1] = 0;
                textColor[2] = 0;
            } else if ("土".equals(riyohiJoho.getYohi())) {
                textColor[0] = 0;
                textColor[1] = 0;
                textColor[2] = 255;
            } else {
                textColor[0] = 0;
                textColor[1] = 0;
                textColor[2] = 0;
            }
            textColors.add(textColor);
        }
        CommonUtility.getIndex(days, calDay.toString());
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to its kanji between the
     * left and right weekday texts. Any other value gives the brackets with nothing between them.
     */
    private String getDayofWeek(int day){
        String dayOfWeek = getString(R.string.dt00700_week_left_txt);
        switch (day){
            case 1:
                dayOfWeek = dayOfWeek + "日";
                break;
            case 2:
                dayOfWeek = dayOfWeek + "月";
                break;
            case 3:
                dayOfWeek = dayOfWeek + "火";
                break;
            case 4:
                dayOfWeek = dayOfWeek + "水";
                break;
            case 5:
                dayOfWeek = dayOfWeek + "木";
                break;
            case 6:
                dayOfWeek = dayOfWeek + "金";
                break;
            case 7:
                dayOfWeek = dayOfWeek + "土";
                break;
        }
        dayOfWeek = dayOfWeek + getString(R.string.dt00700_week_right_txt);
        return dayOfWeek;
    }

    /**
     * Hour labels are "0" to "23" without padding, which is why popAwindow strips a leading zero
     * before looking them up.
     */
    private String[] getHours(){

        String[] hour_array = new String[24];
        for(int i=0 ; i<24 ; i++){
            hour_array[i] = i+"";
        }
        return hour_array;
    }

    /**
     * Minute labels are "00" to "59", padded so they match preTime's minute substring directly.
     */
    private String[] getMinutes(){

        String[] minute_array = new String[60];
        for(int i=0 ; i<60 ; i++){
            minute_array[i] = CommonUtility.addZero(i , 2);
        }
        return minute_array;
    }

    /**
     * Builds the calendar for the selected month from the JSEC0001 days. Each day entry adds one
     * digit to its month's code string: 5 for a holiday and 0 for all other days. A month change
     * closes the string under its "yyyy/M" key. The string position is used as the day number, so
     * the entries must be consecutive days in order.
     */
    private  void calendarEvent() {
        if(jsec0001dto==null || jsec0001dto.riyohiJohos.size()==0){
            return;
        }
        //タイトル
        View view = LayoutInflater.from(this).inflate(R.layout.date_select_dialog, null);

        int RIYOHIJOHO_MAX = jsec0001dto.riyohiJohos.size();

        String[] days = new String[RIYOHIJOHO_MAX];

        List textColors = new ArrayList();

        Integer[] textColor;

        calendarLst = new ArrayList<Map<String, String>>();
        runningLst = new ArrayList<List<String>>();
        modifyLst = new ArrayList<List<String>>();
        calHolidayList = new ArrayList<List<String>>();
        editbit = new ArrayList<String>();
        editYearMonth = new ArrayList<String>();
        Integer beforemonth = jsec0001dto.riyohiJohos.get(0).getMonth();
        String bitstr = "";
        String beforeYM = "";

        for (int i = 0; i < RIYOHIJOHO_MAX; i++) {
            RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
            days[i] = riyohiJoho.toString();
            if (!beforemonth.equals(riyohiJoho.getMonth())) {
                editbit.add(bitstr);
                editYearMonth.add(beforeYM);
                bitstr = "";
            }
            textColor =new Integer[3];
            if ("祝".equals(riyohiJoho.getYohi())) {
                bitstr += "5";
            }
            else if ("土".equals(riyohiJoho.getYohi())) {

                bitstr += "0";
            } else {

                bitstr += "0";

            }
            beforeYM = riyohiJoho.getYear() + "/" + riyohiJoho.getMonth();
            textColors.add(textColor);
            beforemonth = riyohiJoho.getMonth();
        }

        editbit.add(bitstr);
        editYearMonth.add(beforeYM);

        // Runs once and builds the single month shown, the one containing calYear/calMonth/calDay.
        for (int count = 0; count < 1; count++) {

            Map<String, String> map = new HashMap<String, String>();
            Calendar ca = Calendar.getInstance();
            ca.set(calYear, calMonth - 1, calDay);
            int month = calMonth;
            int year = calYear;
            int day = calDay;
            String editedit = "";
            map.put("Year", String.valueOf(year));
            map.put("Month", String.valueOf(month));
            calendarLst.add(map);
            for (int i = 0; i < editYearMonth.size(); i++) {
                if (editYearMonth.get(i).equals(year + "/" + month)) {
                    editedit = editbit.get(i);
                }
            }
            // A month shorter than its real length is padded with code 2. In the first month of
            // the data the padding goes in front, so a 31-day month with data from day 21 (11
            // digits) gets 20 leading 2s. Any other month is padded at the end.
            if(editedit.length() < ca.getActualMaximum(Calendar.DATE)){
                //営業日は不明

                Integer goal = ca.getActualMaximum(Calendar.DATE) - editedit.length();
                //同じだったら
                if (editYearMonth.get(0).equals(year + "/" + month)) {
                    for (int j = 0; j < goal; j++)
                        editedit = "2" + editedit;

                } else {
                    for (int j = 0; j < goal; j++)
                        editedit = editedit + "2";

                }
            }
            List<String> holidaysLit = new ArrayList<String>();
            List<String> modifyList = new ArrayList<String>();
            List<String> calHolidaysList = new ArrayList<String>();
            for (int index = 0; index < editedit.length(); index++) {
                int yohbi = Integer.parseInt(String.valueOf(editedit.charAt(index)));
                String dateTime = year + "/" + month + "/" + (index + 1);
                // Code 2 gives 2 % 4 == 2, so the padded days land in the modify list. The holiday
                // code 5 is 4 or more and goes to the holiday list.
                if (yohbi % 4 == 2) {
                    modifyList.add(dateTime);
                }
                if (yohbi >= 4) {
                    calHolidaysList.add(dateTime);
                }
            }
            holidaysLit.add(calYear + "/" + calMonth + "/" + calDay);

            runningLst.add(holidaysLit);
            modifyLst.add(modifyList);
            calHolidayList.add(calHolidaysList);
        }
        // The visible window frame gives the width. The calendar uses 75 percent of it.
        final Rect src = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(src);

            // The first tap only records the cell. Later taps clear the old cell's selection,
            // rebuild the shown month through setCalList, and then mark the tapped cell.
            DateWidgetDayCell.OnItemClick onItemClick = new DateWidgetDayCell.OnItemClick() {
                @Override
                public void OnClick(DateWidgetDayCell item) {

                    String temp =  CommonUtility.getFormatString(item.getDate().getTime(), "yyyyMMdd");
                    calYear=Integer.parseInt(temp.substring(0,4));
                    calMonth = Integer.parseInt(temp.substring(4, 6));
                    calDay = Integer.parseInt(temp.substring(6, 8));

                    if (selectcell == null) {
                        selectcell = item;
                        item.setSelected(false);
                    } else {
                        selectcell.setSelected(false);
                        selectcell.postInvalidate();
                        setCalList();
                        selectcell = item;
                        item.setSelected(true);

                    }
                }
            };
        DT00700CalendarAdapter adapter = new DT00700CalendarAdapter(this, calendarLst, runningLst, modifyLst, calHolidayList,
                (int) (src.width() * 0.75), onItemClick);

        // The shown month starts at the selected month.
        calMonthtemp = calMonth;
        calYeartemp = calYear;
            btn_preMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Paging back stops at the first month in the data. January wraps to December
                    // of the previous year.
                    if(!editYearMonth.get(0).equals(String.valueOf(calYeartemp)+"/"+String.valueOf(calMonthtemp))) {

                        calendarLst.remove(0);
                        Map<String, String> map = new HashMap<String, String>();

                        if (calMonthtemp.equals(1)) {
                            calYeartemp = calYeartemp - 1;
                            calMonthtemp = 12;
                        } else {
                            calMonthtemp = calMonthtemp - 1;
                        }
                        top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                        setCalList();
                    }
                }
            });
            btn_nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Paging forward stops at the last month in the data. December wraps to
                    // January of the next year.
                    if(!editYearMonth.get(editYearMonth.size()-1).equals(String.valueOf(calYeartemp)+"/"+String.valueOf(calMonthtemp))) {
                        calendarLst.remove(0);
                        Map<String, String> map = new HashMap<String, String>();

                        if (calMonthtemp.equals(12)) {
                            calYeartemp = calYeartemp + 1;
                            calMonthtemp = 1;
                        } else {
                            calMonthtemp = calMonthtemp + 1;
                        }

                        top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());

                        setCalList();

                    }
                }
            });

            calender.setAdapter(adapter);
            calender.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            ViewGroup.LayoutParams lp = calender.getLayoutParams();

            int rowsNum = calendarLst.size() ;
            int[] rowsHeight = new int[rowsNum];
            // Each item is measured, and items are paired into rows by i / 2, with a row taking
            // the height of its tallest item. The grid height is the sum of the row heights plus
            // four spacing dimensions.
            for (int i = 0; i < this.calendarLst.size(); i++) {
                View temp = calender.getAdapter().getView(i, null, calender);
                temp.measure(0, 0);
                int rows = i / 2;
                int height = temp.getMeasuredHeight();
                if (height > rowsHeight[rows]) {
                    rowsHeight[rows] = height;
                }
            }
            int gradViewHeight = 0;
            for (int i = 0; i < rowsHeight.length; i++) {
                gradViewHeight += rowsHeight[i];
            }

            lp.height = gradViewHeight + (int)(getResources().getDimension(R.dimen.spacing) * 4);
            lp.width = (int) (src.width() * 0.75);
            calender.setLayoutParams(lp);


            // The first cell becomes selectcell before the dialog opens, so Search always has a
            // date, and its click handlers are run once.
            DateWidgetDayCell entity = (DateWidgetDayCell) adapter.getItem(0);
            selectcell = entity;
            entity.setSelected(false);
            entity.callOnClick();
            entity.performClick();

            calender.clearChoices();
            // The grid's single-choice state is set to the first item as well.
            calender.setItemChecked(0, true);
            calender.deferNotifyDataSetChanged();
    }

    /**
     * Rebuilds the month lists for calYeartemp/calMonthtemp and installs a new adapter. A month
     * outside the data leaves every list empty. Calendar is set to day 1 so getActualMaximum
     * returns that month's length, for example 29 for February in a leap year.
     */
    private void setCalList() {
        Map<String, String> map = new HashMap<String, String>();
        Calendar ca = Calendar.getInstance();
        int month = calMonthtemp;
        int year = calYeartemp;
        String editedit = "";
        ca.set(calYeartemp, calMonthtemp - 1, 1);
        runningLst.clear();
        modifyLst.clear();
        calHolidayList.clear();
        calendarLst.clear();
        if (editYearMonth.contains(calYeartemp + "/" + calMonthtemp)) {
            map.put("Year", String.valueOf(year));
            map.put("Month", String.valueOf(month));
            calendarLst.add(map);
            Boolean exitbit = false;
            for (int i = 0; i < editYearMonth.size(); i++) {
                if (editYearMonth.get(i).equals(year + "/" + month)) {
                    editedit = editbit.get(i);
                    exitbit = true;
                }
            }

            if(editedit.length() < ca.getActualMaximum(Calendar.DATE)){
                //営業日は不明

                Integer goal = ca.getActualMaximum(Calendar.DATE) - editedit.length();
                //同じだったら
                if (editYearMonth.get(0).equals(year + "/" + month)) {
                    for (int j = 0; j < goal; j++)
                        editedit = "2" + editedit;

                } else {
                    for (int j = 0; j < goal; j++)
                        editedit = editedit + "2";

                }
            }
            List<String> holidaysLit = new ArrayList<String>();
            List<String> modifyList = new ArrayList<String>();
            List<String> calHolidaysList = new ArrayList<String>();
            for (int index = 0; index < editedit.length(); index++) {
                int yohbi = Integer.parseInt(String.valueOf(editedit.charAt(index)));
                String dateTime = year + "/" + month + "/" + (index + 1);
                if (yohbi % 4 == 2) {
                    modifyList.add(dateTime);
                }
                if (yohbi >= 4) {
                    calHolidaysList.add(dateTime);
                }
            }
            // The selected date is stored even when another month is shown, so paging keeps the
            // chosen day.
            holidaysLit.add(calYear + "/" + calMonth + "/" + calDay);

            runningLst.add(holidaysLit);
            modifyLst.add(modifyList);
            calHolidayList.add(calHolidaysList);
        }

        final Rect src = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(src);

        // A tap selects the cell, stores its date as the selected date, rebuilds the month, and
        // marks the tapped cell again after the rebuild.
        DateWidgetDayCell.OnItemClick onItemClick = new DateWidgetDayCell.OnItemClick() {
            @Override
            public void OnClick(DateWidgetDayCell item) {
                if (selectcell == null) {
                    selectcell = item;
                    item.setSelected(true);
                } else {
                    selectcell.setSelected(false);
                    selectcell = item;
                    item.setSelected(true);
                }
                String temp = CommonUtility.getFormatString(item.getDate().getTime(), "yyyyMMdd");
                calYear = Integer.parseInt(temp.substring(0, 4));
                calMonth = Integer.parseInt(temp.substring(4, 6));
                calDay = Integer.parseInt(temp.substring(6, 8));
                setCalList();
                calender.deferNotifyDataSetChanged();
                selectcell = item;
                item.setSelected(true);//選択された日にちを
            }
        };
        DT00700CalendarAdapter adapter = new DT00700CalendarAdapter(this, calendarLst, runningLst, modifyLst, calHolidayList,
                (int) (src.width() * 0.75), onItemClick);
        calender.setAdapter(adapter);
    }

    private void requestRiyohi(){
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001");

        Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("target", "JSEC0001");
        paramsMap.put("type", "0");
        // Requests calendar data with type 0. The response goes to callback001.
        CommonUtility.loadCsv("target=JSEC0001&type=0",callback001);
    }

    CommonUtility.Callback callback001 = new CommonUtility.Callback() {
        @Override
        public void invoke(String param) {
            // Cleared first, so a response whose error row is set leaves no calendar data.
            jsec0001dto = null;
            JSEC0001DTO dto = analyzeJSEC0001Csv(param);
            if (dto.errorJoho.isError()) {
                return;
            }
            jsec0001dto = dto;
        }
    };

    /**
     * Row 1 is the error row and row 2 the count K of day-type rows, which sit on rows 3 to 2+K.
     * Row 3+K holds the day count, and every row after it with a non-zero day count becomes a day
     * entry. With K=2 the types are rows 3–4, the count is row 5, and the days start at row 6.
     * With K=0 the count row is never read, so no days are parsed.
     */
    private JSEC0001DTO analyzeJSEC0001Csv(String param){

        String[] lstRows = param.split("\n");
        // 行数を取得
        int maxRow = lstRows.length;
        // 将lstRows中的值赋给JSEC0001DTO
        JSEC0001DTO jsec0001dto = new JSEC0001DTO();

        int tg_Sub = 0;
        int tg_Sub_Chk1 = 0;
        int tg_Sub_Chk2 = 0;

        // 読み込み行でループ
        for (int row = 0; row < maxRow; row++) {

            String rowString = lstRows[row];

            if ( row == 1 ) {
                // ErrorJohoを取得する
                jsec0001dto.errorJoho = new ErrorJoho(rowString);

            } else if (row == 2) {
                // 利用日種別情報個数を取得する
                tg_Sub_Chk1 = Integer.parseInt(rowString);
                // 利用日種別情報
                tg_Sub = row + tg_Sub_Chk1;

            } else if (tg_Sub_Chk1 > 0 && (row > 2) && (row <= tg_Sub)) {

                //利用日種別情報を取得する
                RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(rowString);
                jsec0001dto.riyohiTypeJohos.add(riyohiTypeJoho);

            } else if (tg_Sub_Chk1 > 0 && (row == (tg_Sub + 1))) {
                // 利用日情報個数を取得する
                tg_Sub_Chk2 = Integer.parseInt(rowString);
                // 利用日情報
                tg_Sub_Chk1 = 0;
                tg_Sub = row + tg_Sub_Chk2;

            } else if (tg_Sub_Chk2 > 0) {
                //利用日情報を取得する
                RiyohiJoho riyohiJoho = new RiyohiJoho(rowString);
                jsec0001dto.riyohiJohos.add(riyohiJoho);
            }
        }
        return jsec0001dto;
    }

    /**
     * Maps "time" to 0, "sum" to 1 and any other text, including null, to 2.
     */
    private int getDisplayOrderPos(String type){
        int pos = 0;

        if("time".equals(type)){
            //所要時間優先

            pos=0;
        }
        else if("sum".equals(type)){
            pos=1;
        }
        else{
            pos = 2;
        }
        return pos;
    }



    @Override
    protected void onDestroy() {
        // Cancelling stops a pending timeout task from posting to the UI after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
