/*
 * Shows a station's area map in a WebView. init parses the station id, name and coordinates from
 * the intent's "params" extra, appends a usage record, configures the WebView, attaches a client
 * and loads the map page with those values as a query string. The client callbacks share
 * progressDialog, showProgressBar, timer and showError. Each page start shows one non-cancelable
 * progress popup and restarts a 20-second timeout, and a page finish or load error dismisses the
 * popup and stops the timer. showError makes the timeout and error paths hide the WebView and show
 * the message at most once per load.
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
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;

public class DT00702 extends BaseActivity {
    public static final String TAG = DT00702.class.getName();
    /**
     * Key/value pairs parsed from the intent extra; the four pre* fields below copy its ekiid,
     * ekiname, latitude and longitude entries.
     */
    private Map<String, String> preParamsMap;
    private String preEkiId ;
    private String preEkiName;
    private String preLat;
    private String preLong;
    private WebView webView;
    /**
     * Handed to the WebView whenever the server asks for HTTP authentication.
     */
    private String username;
    private String password;
    /**
     * Set by the timeout task or onReceivedError so the failure message appears only once; reset
     * only just before loadUrl.
     */
    private boolean showError = false;
    /**
     * Replaced on every page start and cancelled on finish, error and destroy, so only the newest
     * load's timeout can fire.
     */
    private Timer timer;
    private PopupProcessBar progressDialog;
    /**
     * True only while progressDialog is on screen; every dismiss path checks it together with the
     * null test.
     */
    private boolean showProgressBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00702);
        init();
    }

    private void init() {
        super.checkValid();
        Intent intent = getIntent();
        String params = intent.getStringExtra("params");
        // The extra is expected to be a query-style string such as
        // "ekiid=...&ekiname=...&latitude=...&longitude=...".
        preParamsMap = CommonUtility.getParamtersMap(params);
        preEkiId = preParamsMap.get("ekiid");
        preEkiName = preParamsMap.get("ekiname");
        preLat = preParamsMap.get("latitude");
        preLong = preParamsMap.get("longitude");
        // Components must exist before bindInitEvents, which attaches the client to webView and
        // starts the load.
        saveRiyoHistory();
        initComponents();
        bindInitEvents();
    }

    private void saveRiyoHistory() {
        String params = "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("gamenid");
        stringBuilder.append("=");
        // TAG is the fully qualified class name, so the text after the last dot is the simple name
        // "DT00702", used as the screen id.
        stringBuilder.append(TAG.substring(TAG.lastIndexOf(".")+1));
        stringBuilder.append("&");
        stringBuilder.append("ekiid");
        stringBuilder.append("=");
        stringBuilder.append(preEkiId);
        stringBuilder.append("&");
        stringBuilder.append("os_type");
        stringBuilder.append("=");
        stringBuilder.append("2");
        params = stringBuilder.toString();
        Log.v("DT00702RIYO", params);
        // Each record pairs the query string with the current time; MODE_APPEND adds one record
        // per opening instead of overwriting.
        String[] temp =  {params, CommonUtility.getCurrentFormatDate2()};
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, temp , Context.MODE_APPEND);
    }

    private void initComponents() {
        setHeaderTitle(getString(R.string.dt00702_title_suffix));

        webView = (WebView) findViewById(R.id.dt00702_webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call this activity's exposed methods through the global name "android".
        webView.addJavascriptInterface(this, "android");
        webView.getSettings().setAllowFileAccess(true);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // ver5.0 以上
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    private void bindInitEvents() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                handler.proceed(username, password);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The isFinishing check keeps the dialog from being dismissed while the activity
                // is being torn down.
                if (progressDialog != null && showProgressBar && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                }
                timer.cancel();
                timer.purge();
                // A load can report several errors; only the first hides the WebView and shows the
                // message.
                if(!showError){
                    webView.setVisibility(View.GONE);
                    CommonUtility.showErrorMessage(DT00702.this, R.string.Message_M0007);
                    showError = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A redirect or another start during the same load reuses the open popup instead
                // of stacking a second one.
                if (progressDialog == null) {
                    progressDialog = new PopupProcessBar(DT00702.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    showProgressBar = true;
                }
                // Cancelling the previous timer keeps an earlier load's timeout from firing during
                // this one.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                // Runs on the Timer's own thread, so the UI work is passed to timeoutHandler. It
                // fires only if neither onPageFinished nor onReceivedError cancels it within 20000
                // ms (20 seconds).
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if(!showError){
                            // The handler ignores the message contents; sending it only triggers
                            // the hide-and-report step.
                            Message message = new Message();
                            message.obj = "";
                            timeoutHandler.sendMessage(message);
                            showError = true;

                            if (progressDialog != null && showProgressBar  && !isFinishing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                showProgressBar = false;
                            }
                        }

                    }
                };
                timer.schedule(task, 20000L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Keeps the WebView hidden if an error or timeout already hid it during this load.
                if (!showError) {
                    webView.setVisibility(View.VISIBLE);
                }

                if (progressDialog != null && showProgressBar && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                }

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });

        // Only ekiname is URL-encoded, so a name such as "A B" is sent as "A+B". If encoding
        // threw, sb would keep only the part built before ekiname.
        StringBuilder sb = new StringBuilder();
        try{
            sb.append("ekiid").append("=").append(preEkiId).
            append("&").append("ekiname").append("=").append(URLEncoder.encode(preEkiName, "UTF-8")).
            append("&").append("latitude").append("=").append(preLat).
            append("&").append("longitude").append("=").append(preLong);
            Log.v(TAG, "[params]" + sb.toString());
        }catch(UnsupportedEncodingException e){
            Log.e(TAG, e.getMessage());
        }
        // With no network the page is never loaded, so no timer starts and the popup never
        // appears.
        if (!CommonUtility.isNetworkAvailable(this)) {
            CommonUtility.showErrorMessage(this, R.string.Message_M0008);
        } else {
            showError = false;
            webView.loadUrl("http://203.0.113.10/hyperdia/zenrin/areaMap.html?" + sb.toString());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            webView.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(DT00702.this, getString(R.string.Message_M0007));
        }
    };


    @Override
    protected void onClickBack() {
        this.finish();
    }

    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark");
        final String ekiId = preEkiId;
        final String ekiName = preEkiName;
        final String lat = preLat;
        final String longG = preLong;
        final String activityId = TAG.substring(TAG.lastIndexOf(".")+1);
        Bookmark bookmark = new Bookmark(activityId);
        // The hint plus the station name serves as both the bookmark's brief and the title passed
        // to saveBookmark.
        bookmark.setBrief(getString(R.string.dt00702_bookmarkHint) + preEkiName);
        StringBuilder sb = new StringBuilder();
        // Holds the same keys as the intent extra plus gamenid. Unlike the load query, ekiname is
        // appended here without URL-encoding.
        sb.append("gamenid").append("=").append(activityId).append("&").append("ekiid").append("=").append(ekiId).
           append("&").append("ekiname").append("=").append(ekiName).
           append("&").append("latitude").append("=").append(lat).
           append("&").append("longitude").append("=").append(longG);
        bookmark.setInfo(sb.toString());
        CommonUtility.saveBookmark(this, getString(R.string.dt00702_bookmarkHint) + preEkiName, bookmark);
    }

    @Override
    protected void onClickNotes() {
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

    @Override
    protected void onPause() {
        super.onPause();
        final String ekiId = preEkiId;
        final String ekiName = preEkiName;
        final String lat = preLat;
        final String longG = preLong;
        final String activityId = TAG.substring(TAG.lastIndexOf(".")+1);
        StringBuilder sb = new StringBuilder();
        sb.append("gamenid").append("=").append(activityId).append("&").append("ekiid").append("=").append(ekiId).
                append("&").append("ekiname").append("=").append(ekiName).
                append("&").append("latitude").append("=").append(lat).
                append("&").append("longitude").append("=").append(longG);
        // Appends one record per pause: title, screen id, query string and date. The extra
        // argument 15 is passed on to writeFile.
        CommonUtility.writeFile(this, R.string.Comm_DT00702_History_File, new String[]{getString(R.string.dt00702_bookmarkHint) + preEkiName, activityId, sb.toString(),
                CommonUtility.getCurrentFormatDate()}, Context.MODE_APPEND, 15);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout so its task cannot post a message after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
