/*
 * Shows service-status information for train lines in a WebView and logs each visit to a
 * usage-history file. onCreate builds a query string from the launching Intent and the saved line
 * settings, loads the resulting page, then appends a history record. Loading is watched in two
 * ways: a Timer started in onPageStarted fires a 20-second timeout through timeoutHandler, and the
 * chrome client's onReceivedTitle cancels that timer and decides from the page title whether to
 * report an error. The page can call back into the activity through the "android" JavaScript
 * bridge to open the detour-route screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;

/**
 * 運行情報をWebViewで表示する画面
 */
public class DT01100 extends BaseActivity {

    //Handlerを得る
    Handler timeoutHandler = new Handler() {
        // Runs on the thread whose looper the Handler was built with, so the Timer thread posts
        // here instead of touching dialogs itself; sets errorFlag so onReceivedTitle does not add
        // its own message after this one.
        @Override
        public void handleMessage(Message msg) {
            // WebViewの通信中にタイムアウトが発生した
            CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0008));
            if (mBusyIndicator != null && showProgressBar) {
                if (!isFinishing()) {
                    mBusyIndicator.colseDialog();
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            }
            errorFlag = true;
        }
    };

    /**
     * Busy dialog shown while the first page loads; whichever of page finish, load error or
     * timeout comes first closes it and sets it to null.
     */
    private PopupProcessBar mBusyIndicator;
    private Context context;

    private DT01100WebViewClient dT01100WebViewClient;

    public static String FROM_DT00601 = "form_DT00601";
    public static String FROM_DT00700 = "form_DT00700";
    public static String KEY_MENU = "menu";

    private WebView webView;
    private WebSettings settings;
    /**
     * Activity-level flag that a timeout or load error has already been reported; it suppresses
     * the title-based error message.
     */
    private boolean errorFlag;
    /**
     * Detour-search parameters kept for searchDetourRoute; only the DT00601 branch of init assigns
     * them.
     */
    private String searchParam;
    private String initAreaId;
    private String lineName;
    private String areaId;
    private Timer timer;
    /**
     * Static, so the credentials parsed from a URL with an "@" are shared by every instance and
     * read by the auth callback.
     */
    private static String urlName;
    private static String urlPassword;
    /**
     * Paired with mBusyIndicator so the dialog is closed only once.
     */
    private boolean showProgressBar = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt01100);
        setBtnBookmarkVisibility(View.GONE);
        setHeaderTitle(R.string.title_dt01100);

        init(false);

        saveRiyoHistory();

    }

    /**
     * Builds one "key=value&..." record (screen id, area, initial area, line name, os_type 2) and
     * appends it with the current date to the history file. A null initAreaId or lineName is
     * appended by StringBuilder as the text "null".
     */
    private void saveRiyoHistory() {
        StringBuilder builder=new StringBuilder();
        builder.append("gamenid");
        builder.append("=DT01100");
        builder.append("&");
        builder.append("areaid");
        builder.append("=");
        // エリアIDがnullの場合は、デフォルトのエリアIDを設定
        if (CommonUtility.isEmpty(areaId)){
            builder.append("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU");
        }else{
            builder.append(areaId);
        }
        builder.append("&");
        builder.append("init_areaid");
        builder.append("=");
        builder.append(initAreaId);
        builder.append("&");
        builder.append("linename");
        builder.append("=");
        builder.append(lineName);
        builder.append("&");
        builder.append("os_type");
        builder.append("=");
        builder.append("2");

        Log.v("DT01100RIYO",builder.toString());

        CommonUtility.writeFile(this,R.string.Comm_Riyo_History_File,
                                new String[]{builder.toString(),CommonUtility.getCurrentFormatDate2()},
                                Context.MODE_APPEND);

    }

    /**
     * Chooses the query for the status page from the Intent's "menu" extra, then configures the
     * WebView and starts the load. If there is no "params" extra it returns before any client or
     * URL is set, so the page stays blank.
     */
    private void init(Boolean isShowAll) {
        webView = findViewById(R.id.dt01100_webview);
        context = this;
        Intent intent = getIntent();
        String s = intent.getStringExtra("params");
        StringBuilder sp = new StringBuilder();
        if(s==null){
            return;
        }
        String[] s1 = s.split("&");
        StringBuilder builder = new StringBuilder();
        String strProperty = "";
        // 前回保存した路線情報を取得
        strProperty = CommonUtility.getStrProperty(context, R.string.Comm_DT02600_Setting_File,getString(R.string.dt02600_unkou_line_info));
        // The saved setting holds "|"-separated records whose third comma-separated field is the
        // line name; the branches below read index 2 from each record.
        String[] linenames = strProperty.split("\\|");

        List<String> lineNameList = new ArrayList<>();

        String menu = intent.getStringExtra(KEY_MENU);

        try {
            if (isShowAll) {
                builder.append("areaid");
                builder.append("=");
                builder.append(URLEncoder.encode("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU", "shift-jis"));
            } else if (menu != null && menu.equals(FROM_DT00601)) {
                // 迂回経路画面からの遷移の場合
                String rnLabel = intent.getStringExtra("rn_label");
                // Full-width spaces (U+3000) are removed from the labels before use.
                searchParam=intent.getStringExtra("params").replaceAll("\u3000","");
                lineName = rnLabel.replaceAll("\u3000", "");
                builder.append("&");
                builder.append("rn_label");
                builder.append("=");
                builder.append(URLEncoder.encode(lineName, "shift-jis"));
            }else if (menu != null && menu.equals(FROM_DT00700)) {
                builder.append(intent.getStringExtra("params"));
                builder.append("&");
                builder.append("revert");
                builder.append("=");
                if(!strProperty.isEmpty()){
                    builder.append("linename");
                    // The "=" after linename is percent-encoded as %3D, so the whole linename list
                    // travels as the value of revert.
                    builder.append(URLEncoder.encode("=", "shift-jis"));
                    // Joins unique line names with "|"; for the records "a,b,X|c,d,Y|e,f,X" the
                    // result is X|Y, each name Shift_JIS encoded.
                    for (int i = 0; i < linenames.length; i++) {

                        if(!lineNameList.contains(linenames[i].split(",")[2])){
                            if(lineNameList.size()!=0){
                                builder.append("|");
                            }
                            builder.append(URLEncoder.encode(linenames[i].split(",")[2],"shift-jis"));
                            lineNameList.add(linenames[i].split(",")[2]);
                        }


                    }
                }else{
                    // With no saved lines the request becomes revert=initial.
                    builder.append("initial");
                }

            }else {
                for (int i = 0; i < s1.length; i++) {
                    // Limit -1 keeps a trailing empty value, so "linename=" yields s2[1] equal to
                    // "" and not a one-element array.
                    String[] s2 = s1[i].split("=", -1);
                    if (s2[0].equals("linename")&&CommonUtility.isNotEmpty(s2[1].replaceAll("\u3000",""))){
                        s2[1]=s2[1].replaceAll("\u3000","");
                        lineName = s2[1];
                        builder.append("&");
                        builder.append("linename");
                        builder.append("=");
                        builder.append(URLEncoder.encode(s2[1], "shift-jis"));
                    }
                }


                    // Without a linename in the Intent, the saved lines are used instead; this
                    // piece has no leading "&" because builder is empty at this point.
                    if (builder.toString().indexOf("linename")==-1 && !strProperty.isEmpty()) {
                        //表示する路線が選択されていない。
                        //前回の履歴を反映する
                        builder.append("linename");
                        builder.append("=");
                        for (int i = 0; i < linenames.length; i++) {
                            if(!lineNameList.contains(linenames[i].split(",")[2])){
                                if(lineNameList.size()!=0){
                                    builder.append("|");
                                }
                                builder.append(URLEncoder.encode(linenames[i].split(",")[2],"shift-jis"));
                                lineNameList.add(linenames[i].split(",")[2]);
                            }
                        }
                    }


            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp.append("https://sp.transit-info.example/sp/digital2/unko_s.php");
        sp.append("?");
        // An empty builder, for example when the Intent and the saved setting both name no line,
        // falls back to revert=initial with every area.
        if (builder.length() <= 0) {
            builder.append("revert");
            builder.append("=");
            builder.append("initial");
            builder.append("&");
            builder.append("areaid");
            builder.append("=");
            try {
                builder.append(URLEncoder.encode("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU", "shift-jis"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sp.append(builder);
        settings = webView.getSettings();
        settings.setDefaultFontSize(10);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // A fresh Timer per load; onReceivedTitle and onReceivedError cancel it, and a cancelled
        // java.util.Timer cannot schedule again.
        timer = new Timer();
        dT01100WebViewClient = new DT01100WebViewClient(this);
        dT01100WebViewClient.setTimer(timer);
        dT01100WebViewClient.setErrorFlg(false);
        webView.setWebViewClient(dT01100WebViewClient);

        // Exposes the @JavascriptInterface methods of this activity to page scripts as
        // window.android.
        webView.addJavascriptInterface(this, "android");

        WebChromeClient webChromeClient=new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any title ends the pending timeout; only a title containing "update" gets a new
                // Timer so later page starts are timed again.
                timer.cancel();
                timer.purge();
                if (title.contains("update")) {
                    timer = new Timer();
                    dT01100WebViewClient.setTimer(timer);
                }
                if (!title.contains("update")) {
                    // WebView通信中のエラーフラグを設定
                    dT01100WebViewClient.setErrorFlg(true);
                    if (isFinishing()){
                        return;
                    }else if(title.contains("\u904b\u884c\u60c5\u5831")) {
                        return;
                    }else if(errorFlag){
                        return;
                    }else
                        CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0007));
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);

        String url = "";
        if (sp.toString().contains("@")) {
            String[] data = sp.toString().split("@");
            int startIndex=data[0].lastIndexOf("/");
            int endIndex=data[0].length();
            String[] authData = data[0].substring(startIndex+1,endIndex).split(":");
            urlName = authData[0];
            urlPassword =authData[1];

            int idx = data[1].indexOf("/");
            String domain = data[1].substring(0,idx);
            webView.setHttpAuthUsernamePassword(domain,"Login",urlName,urlPassword);
            url = "https://" + data[1];
        } else {
            url = sp.toString();
        }
        // Only one busy dialog is created even if init runs again.
        if (mBusyIndicator == null ) {
            mBusyIndicator = new PopupProcessBar(this);
            showProgressBar = true;
        }
        webView.loadUrl(url);

    }

    /**
     * Called from page script with the chosen route; it is URL-encoded as UTF-8 and put into the
     * empty "rn_label=&" slot of searchParam before DT00601 is started with those parameters.
     */
    @JavascriptInterface
    public void searchDetourRoute(String route) {


        Intent intent = new Intent();
        intent.setClass(this, DT00601.class);
        try {
            String newRoute = java.net.URLEncoder.encode(route, "UTF-8");
            searchParam = searchParam.replace("rn_label=&","rn_label="+newRoute+"&");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        intent.putExtra("gamenid","DT01100");
        intent.putExtra("params",searchParam);
        startActivity(intent);
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onClickGPS() {

    }

    @Override
    protected void onClickLanguage() {
    }

    /**
     * Handles navigation, HTTP authentication, the load timeout and load errors for the WebView;
     * errorFlg is its own flag, separate from the activity's errorFlag.
     */
    public class DT01100WebViewClient extends WebViewClient {

        /**
         * Once true, onPageStarted schedules no timeout.
         */
        private boolean errorFlg;
        /**
         * Timer the timeout task is scheduled on; the activity replaces it through setTimer after
         * a cancel.
         */
        private Timer timer;

        public boolean isErrorFlg() {
            return errorFlg;
        }

        public void setErrorFlg(boolean errorFlg) {
            this.errorFlg = errorFlg;
        }

        public Timer getTimer() {
            return timer;
        }

        public void setTimer(Timer timer) {
            this.timer = timer;
        }

        Context context;

        public DT01100WebViewClient(Context context) {
            this.context = context;
        }

        /**
         * 運行情報サーバからの認証要求に保持している認証情報で応答する
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,String host, String realm) {
            // Credentials are given only to the host of the start URL; any other host's request is
            // cancelled.
            String startHost = Uri.parse(getStartUrl()).getHost();
            if (host != null && host.equalsIgnoreCase(startHost)) {
                handler.proceed(urlName,urlPassword);
            } else {
                handler.cancel();
            }
        }

        /**
         * Returns the base address of the status page, with any "user:password@" part dropped by
         * taking the text after "@".
         */
        private String getStartUrl() {
            String[] strParams = "https://sp.transit-info.example/sp/digital2/unko_s.php".split("@");
            if (strParams.length > 1) {
                return "https://" + strParams[1];
            }
            return strParams[0];
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String startUrl = getStartUrl();
            // Links within the status page stay in this WebView; any other URL opens with
            // ACTION_VIEW in another app, and true stops the WebView from loading it.
            if (url.startsWith(startUrl)) {
                // 自己起動のイベントの場合
                webView.loadUrl(url);
                return false;
            } else {
                // ブラウザ起動のイベントの場合
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return true;
            }

        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 5000 * 4 = 20000 ms; if no title or error cancels the timer first, the task marks
            // the client in error and, unless the activity is finishing, posts to timeoutHandler.
            if (!errorFlg) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // 20秒経過したらタイムアウトする
                            errorFlg = true;
                            //Handlerを呼ぶ
                            if(isFinishing()) {}
                            else {
                                Message msg = new Message();
                                msg.obj = "";
                                timeoutHandler.sendMessage(msg);
                            }
                        }
                    };
                timer.schedule(task, 5000 * 4);
                }
            }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog is closed only while the activity is alive, since dismissing it after
            // finish would act on a window that is going away.
            if (mBusyIndicator != null && showProgressBar) {
                if (!isFinishing()) {
                    mBusyIndicator.colseDialog();
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (mBusyIndicator != null && showProgressBar) {
                if (!isFinishing()) {
                    mBusyIndicator.colseDialog();
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            }
            // Sets the client flag to stop further timeouts, cancels the pending one and, unless
            // finishing, shows the same message as a timeout; errorFlag then suppresses the title
            // message.
            errorFlg = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            timer.cancel();
            timer.purge();
            if (isFinishing()){
                return;
            }else
                CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0008));
            errorFlag = true;
        }
    }
}
