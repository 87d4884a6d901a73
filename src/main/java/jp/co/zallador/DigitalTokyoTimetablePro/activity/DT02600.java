/*
 * Shows a remote line-selection web page in a WebView and lets that page read and save the user's
 * chosen lines through a JavaScript bridge registered as "android". The chosen lines live in one
 * settings property as a pipe-separated string. getLineInfo writes that string from a JSON array,
 * and sendSelectedLineToWebView turns it back into a JSON array for page script. Each bridge
 * method first calls isLoadedFromPageHost, which compares the URL recorded in onPageStarted with
 * the host taken from the start URL in init. The WebViewClient keeps the back/forward buttons in
 * step, closes the busy popup on load, error or a 20-second timeout, and shows the line button
 * only on the line-selection page.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;

import org.json.JSONArray;
import org.json.JSONException;

public class DT02600 extends BaseActivity{
    private WebView webView;
    private Context context;
    private static String urlName;
    private static String urlPassword;
    private Button buttonBack;
    private Button buttonGo;
    private Button lineBtn;
    private WebSettings settings;
    private Timer timer;
    private PopupProcessBar mBusyIndicator;
    /**
     * True only while mBusyIndicator is the popup created in init; every close path checks and
     * resets both fields together, so the popup is closed at most once.
     */
    private boolean showProgressBar = false;
    private DT02600WebViewClient dT02600WebViewClient;
    private boolean errorFlag;
    /**
     * Volatile because these are written on the UI thread (init, onPageStarted) but read by the
     * bridge methods, which WebView calls on a background thread.
     */
    private volatile String pageHost;
    private volatile String currentPageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dt02600);
        this.setBtnBookmarkVisibility(View.GONE);

        this.setHeaderTitle(R.string.title_dt02600);
        init();
    }

    private void init() {

        this.context = this;
        webView = (WebView) findViewById(R.id.dt02600_webView);
        buttonBack = (Button) findViewById(R.id.dt02600_button_left);
        buttonGo = (Button) findViewById(R.id.dt02600_button_right);
        lineBtn = (Button) findViewById(R.id.dt02600_lineBtn);
        // Stays hidden until onPageFinished sees the line-selection page.
        lineBtn.setVisibility(View.INVISIBLE);
        settings = webView.getSettings();
        // JSを許可
        settings.setDomStorageEnabled(true);
        // Pages that declare no charset are decoded as Shift_JIS.
        settings.setDefaultTextEncodingName("shift-JIS");
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // setMixedContentMode exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        dT02600WebViewClient = new DT02600WebViewClient(context);
        timer = new Timer();
        dT02600WebViewClient.setTimer(timer);
        dT02600WebViewClient.setErrorFlg(false);
        webView.setWebViewClient(dT02600WebViewClient);
        // Page script reaches this activity as window.android; on API 17 and later only the
        // @JavascriptInterface methods below are callable from it.
        webView.addJavascriptInterface(this,"android");
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the page's own sendSelectedLineToAndroid function through a
                        // javascript: URL.
                        webView.loadUrl("javascript:sendSelectedLineToAndroid()");
                    }
                });
            }
        });
        // Both nav buttons start grey; checkButtonEnable switches them to the active images once
        // there is history in that direction.
        buttonBack.setBackgroundResource(R.drawable.guide_prevbutton_grey);
        buttonBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        buttonGo.setBackgroundResource(R.drawable.guide_nextbutton_grey);
        buttonGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        String url;
        // This start URL contains no "@", so the else branch uses it unchanged and urlName and
        // urlPassword stay null.
        StringBuilder sb = new StringBuilder("https://sp.transit-info.example/sp/digital/diainfo_line/select_area.php");
        // URLに「user:password@」形式の認証情報があれば取り出す
        if (sb.toString().contains("@")) {
            String[] urls = sb.toString().split("@");
            int num =  urls[0].lastIndexOf("/");
            String[] infoStr = urls[0].substring(num + 1, urls[0].length()).split(":");
            urlName = infoStr[0];
            urlPassword = infoStr[1];
            int front = urls[1].indexOf("/");
            String host = urls[1].substring(0, front);
            webView.setHttpAuthUsernamePassword(host, "Login", urlName, urlPassword);
            url = "https://"+urls[1];
        } else {
            url = sb.toString();
        }

        // The popup is created once per activity; showProgressBar marks that it still has to be
        // closed.
        if (mBusyIndicator == null) {
            mBusyIndicator = new PopupProcessBar(this);
            showProgressBar = true;
        }
        // Set before loading so the bridge checks already have a host to compare against when the
        // first page starts.
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    private boolean isLoadedFromPageHost() {
        String pageUrl = currentPageUrl;
        String host = pageHost;
        if (pageUrl == null || host == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
    }


    /**
     * Hands the stored lines to the page as a JSON array of strings; with nothing stored, it asks
     * the page to clear its web storage instead.
     */
    @JavascriptInterface
    public void sendSelectedLineToWebView() {
        if (!isLoadedFromPageHost()) {
            return;
        }
        String key = getString(R.string.dt02600_unkou_line_info);
        String strProperty =  CommonUtility.getStrProperty(context, R.string.Comm_DT02600_Setting_File, key);
        if(!CommonUtility.isEmpty(strProperty)) {
            // The -1 limit keeps trailing empty fields, so "A|B|" becomes ["A","B",""] rather than
            // ["A","B"].
            String str[]=strProperty.split("\\|",-1);
            final JSONArray jsonArr = new JSONArray();
            for(String a:str){
                jsonArr.put(a);
            }
            Log.v("sendSelectedLineToWebView",jsonArr.toString());
            // WebView calls must run on its UI thread, and bridge methods run on a background
            // thread, so the load is posted.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The array text sits inside single quotes, so getSelectedLineFromDevice
                    // receives it as one string argument.
                    webView.loadUrl(String.format("javascript:getSelectedLineFromDevice('%s')",jsonArr.toString()));
                }
            });

        }else{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:removeWebStorageInfo()");
                }
            });
        }
    }

    @JavascriptInterface
    public void cantSelectLineAlert() {
        if (!isLoadedFromPageHost()) {
            return;
        }
        // Shows message M0069; the page decides when to ask for it.
        CommonUtility.showErrorMessage(context, getString(R.string.Message_M0069));
    }

    /**
     * Stores the page's chosen lines: ["A","B"] becomes "A|B", and an empty array stores "".
     * Message M0068 is shown in both cases. Text that is not a JSON array is only logged, and
     * nothing is saved or shown.
     */
    @JavascriptInterface
    public void getLineInfo(final String lineInfoJsonStr) {
        if (!isLoadedFromPageHost()) {
            return;
        }
        Log.v("getLineInfoFrom",lineInfoJsonStr);
        try {
            // 選択する路線は一つもないときの処理
            JSONArray jsonObject = new JSONArray(lineInfoJsonStr);
            if(jsonObject.length()==0){
                CommonUtility.setStrProperty(context, R.string.Comm_DT02600_Setting_File,
                        getString(R.string.dt02600_unkou_line_info), "");
            }else{
                StringBuffer sb = new StringBuffer();
                for(int i=0; i <jsonObject.length();i++) {
                    // Items that are not strings are stored in their string form.
                    String str = jsonObject.optString(i);
                    Log.v("getLineInfoJsonStr",str);
                    sb.append(str);
                    sb.append("|");
                }
                String result = sb.toString();
                // Each item appends a trailing "|", so the last one is cut; the buffer "A|B|"
                // becomes "A|B".
                if (result.endsWith("|")) {
                    result = result.substring(0, result.length() - 1);
                }
                Log.v("getLineInfoTo",result);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02600_Setting_File,
                        getString(R.string.dt02600_unkou_line_info), result);
            }
            CommonUtility.showErrorMessage(context, getString(R.string.Message_M0068));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("getLineInfoJsonE",e.toString());
        }
    }

    /**
     * Page-event hooks that update the shared activity state: the current URL, the nav buttons,
     * the busy popup and the line button.
     */
    public class DT02600WebViewClient extends WebViewClient {
        Context context;
        private boolean errorFlg;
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

        public DT02600WebViewClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            // Answers each HTTP auth challenge with the credentials parsed in init, which are null
            // unless the start URL carried them.
            handler.proceed(urlName, urlPassword);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded first, so bridge calls from the new page are checked against its own URL.
            currentPageUrl = url;
            // 戻る・進むボタンの判定
            checkButtonEnable();
            super.onPageStarted(view, url, favicon);
            // Once errorFlg is true, after an error or a timeout, later page starts schedule no
            // timeout.
            if (!errorFlg) {
                // Twenty seconds after a page starts, the task marks an error and, unless the
                // activity is finishing, messages timeoutHandler so the popup is closed on the
                // main thread.
                TimerTask task = new TimerTask() {
                    public void run() {
                        errorFlg = true;
                        if (!DT02600.this.isFinishing()){
                            Message message = new Message();
                            message.obj = "";
                            timeoutHandler.sendMessage(message);
                        }
                    }
                };
                timer.schedule(task, 20000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            checkButtonEnable();
            super.onPageFinished(view, url);
            // Only the first finished page closes the popup; later pages find mBusyIndicator null.
            if (mBusyIndicator != null && showProgressBar && !DT02600.this.isFinishing()) {
                mBusyIndicator.colseDialog();
                mBusyIndicator = null;
                showProgressBar = false;
            }
            // The line button appears only on pages whose URL contains the line-selection path.
            if(url.contains("sp/digital/diainfo_line/select_line.php")){
                lineBtn.setVisibility(View.VISIBLE);
            }else{
                lineBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mBusyIndicator != null && showProgressBar && !DT02600.this.isFinishing()) {
                mBusyIndicator.colseDialog();
                mBusyIndicator = null;
                showProgressBar = false;
            }
            errorFlg = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Cancelling drops every pending timeout task on the shared Timer, and errorFlg keeps
            // new ones from being scheduled.
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Each button gets its active image when the WebView has history in that direction and its
     * grey image otherwise; called on every page start and finish.
     */
    public void checkButtonEnable(){
        if(webView.canGoForward()) {
            buttonGo.setBackgroundResource(R.drawable.guide_nextbutton);
        } else {
            buttonGo.setBackgroundResource(R.drawable.guide_nextbutton_grey);
        }
        if(webView.canGoBack()) {
            buttonBack.setBackgroundResource(R.drawable.guide_prevbutton);
        } else {
            buttonBack.setBackgroundResource(R.drawable.guide_prevbutton_grey);
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the page to clear its web storage; the posted script runs only after
        // super.onDestroy has returned.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:removeWebStorageInfo()");
            }
        });
        super.onDestroy();
    }
    /**
     * Created during construction on the main thread, so timeout messages sent from the Timer
     * thread are handled there.
     */
    Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mBusyIndicator != null && showProgressBar && !DT02600.this.isFinishing()) {
                mBusyIndicator.colseDialog();
                mBusyIndicator = null;
                showProgressBar = false;
            }
            // Sets the activity's own errorFlag, separate from the client's errorFlg.
            errorFlag  =  true;
        }
    };
    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * The header actions below have no effect on this screen.
     */
    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickSetting() {
    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickLanguage() {
    }
}
