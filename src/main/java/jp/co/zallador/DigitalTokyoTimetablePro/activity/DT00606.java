/*
 * Shows the saved commuter-pass route as a web search result and lets the user erase that saved
 * route. On creation it reads the "teiki" value from the pass settings preferences, checks the
 * network, then loads a query built from that route and today's date into the WebView. The WebView
 * client drives a busy indicator and a 20-second timer, and whichever of a load error or the
 * timeout comes first shows the error message once, guarded by showError. After a page finishes, a
 * script calls back into resize so the view height matches the page content. The delete button
 * asks for confirmation, clears the whole preferences file and closes the screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 表示定期券アクティビティ
 *
 */
public class DT00606 extends BaseActivity {

    public static final String TAG = DT00606.class.getName();
    private Context context;
    private WebView webView;
    private String username,password;

    /**
     * Set around the delete confirmation dialog in the button's click handler.
     */
    private boolean lockFlg;
    /**
     * Set once an error message has been shown for the current load and reset in showResult before
     * loading; the timer task, onReceivedError and onPageFinished all check it, so only one
     * message appears and a failed page stays hidden.
     */
    private boolean showError = false;
    /**
     * Replaced on every onPageStarted and cancelled on page finish, load error and destroy.
     */
    private Timer timer;

    /**
     * True exactly while mBusyIndicator is attached to webviewLayout; every removal path checks it
     * together with the null check.
     */
    private boolean showProgressBar = false;
    private boolean isErrorPage = false;
    /**
     * The no-argument Handler binds to the thread that creates the activity, so messages sent from
     * the Timer thread are handled on the UI thread, where views may be touched; the message
     * content is never read.
     */
    Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            webView.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(DT00606.this, getString(R.string.Message_M0007));
            if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                webviewLayout.removeView(mBusyIndicator);
                mBusyIndicator = null;
                showProgressBar = false;
            }
        }

    };
    private Button delete;
    private String passroute01;
    private ProgressBar mBusyIndicator;
    private LinearLayout webviewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00606);
        init();
    }

    private void init() {
        // コンポーネントの初期化
        initComponents();

        // イベントのバインド
        bindInitEvents();
        bindOtherEvents();

        showResult();
    }

    /**
     * コンポーネントの初期化
     *
     */
    private void initComponents() {
        // Header部のタイトル設定
        setHeaderTitle(R.string.dt00606_title);
        // Kept for dip2px inside the WebViewClient callbacks.
        context = this;
        delete=(Button)findViewById(R.id.dt00606_btnDelete);
        //创建WebView
        webviewLayout = (LinearLayout)findViewById(R.id.dt00606_webviewLayout);
        webView = (WebView)findViewById(R.id.dt00606_webview);
        //通过设置WebSettings.setLoadWithOverviewMode方法和WebSettings.setUseWideViewPort方法将图片调整到合适的webView的大小
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //在Android 5.0中WebView有所改变，用户可以选择让WebView支持http与https混合模式
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        // Cache, including disk files, and history are cleared before any load, so the result is
        // fetched from the network rather than from a stored copy.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings setting=webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Exposes this activity to page script under the name "android"; the page script calls
        // resize through it after each finished load.
        webView.addJavascriptInterface(this, "android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * 初期イベントのバインド
     */
    private void bindInitEvents() {
        setBtnBookmarkVisibility(View.GONE);
        // Flags the page as an error page when its title contains the search-error text; any other
        // title clears the flag.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //判断网页加载失败，在这个位置进行失败处理。
                if (CommonUtility.isNotEmpty(title) && title.contains("検索エラー")) {
                    isErrorPage = true;
                } else {
                    isErrorPage = false;
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // Answers every HTTP authentication challenge with the username and password
                // fields, whatever the host or realm.
                handler.proceed(username, password);
            }

            /*
             * 错误信息显示提示页画面
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the indicator is removed and the timeout is stopped, so the
                // timer cannot report the same failure a second time.
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
                timer.cancel();
                timer.purge();
                // Only the first error of a load shows the message and hides the page.
                if (!showError) {
                    webView.setVisibility(View.GONE);
                    CommonUtility.showErrorMessage(DT00606.this, R.string.Message_M0007);
                    showError = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The indicator is created once per load sequence; a redirect calls onPageStarted
                // again but reuses the indicator already shown.
                if (mBusyIndicator == null) {
                    mBusyIndicator = new ProgressBar(DT00606.this, null,
                            android.R.attr.progressBarStyle);
                    mBusyIndicator.setIndeterminate(true);
                    // Height is 500 dp converted to pixels so the spinner sits centred in a
                    // fixed-size area.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 500));
                    params.gravity = Gravity.CENTER;
                    webviewLayout.addView(mBusyIndicator, params);
                    webView.setVisibility(View.GONE);
                    showProgressBar = true;
                }
                // Cancelling the previous timer means only the newest start can time out; for
                // example a start at 0 s and a redirect start at 5 s give a deadline at 25 s.
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();

                /*
                 * 定时器 20秒后如果还是加载不出页面，那么弹出错误消息提示
                 */
                TimerTask task = new TimerTask() {
                    // Runs on the Timer's own thread, so it hands the view work to errorHandler
                    // instead of touching views here.
                    public void run() {
                        if (!showError) {
                            Message message = new Message();
                            message.obj = "";
                            errorHandler.sendMessage(message);
                            showError = true;
                        }
                    }
                };
                timer.schedule(task, 20000L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After an error the page is left hidden and no resize is requested.
                if (!showError) {
                    // The 300 ms delay gives the page time to lay out before its body height is
                    // measured; the script passes that CSS height and the device pixel ratio to
                    // resize.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
                        }
                    }, 300);
                    webView.setVisibility(View.VISIBLE);
                }
                if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
                // Any finished page stops the timeout, including an error page served by the site.
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // URLs containing "redirect" are handed to an external app through ACTION_VIEW and
                // not loaded here; all others get the default handling.
                if(url.contains("redirect"))
                {
                    Uri uriLink = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriLink);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webview, url);
            }
        });


    }
    /**
     * その他のイベントのバインド
     */
    private void bindOtherEvents() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lockFlg) {
                    lockFlg = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(DT00606.this);
                    builder.setMessage(getString(R.string.Message_M0086));
                    // Button roles and labels are swapped: the positive button carries the cancel
                    // text and only dismisses, while the negative button carries the ok text and
                    // deletes.
                    builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.dismiss();
                            delTeiki();
                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    lockFlg = false;
                }
            }
        });
    }
    private void delTeiki(){
        // clear() removes every key in the pass settings file, not only "teiki"; commit writes
        // synchronously before the confirmation is shown.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.Comm_Teiki_Setting_File), Context.MODE_PRIVATE);// 实例化SharedPreferences对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.Message_M0087));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.dismiss();
                // Closing after the acknowledgement keeps the screen from showing a pass that no
                // longer exists.
                DT00606.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * 表示検索結果
     */
    private void showResult() {
        Log.v(TAG, "invoke showResult()");

        // The route string stored under "teiki" is the only input for the search.
        passroute01 = CommonUtility.getStrProperty(this, R.string.Comm_Teiki_Setting_File, "teiki");
        // With no saved route there is nothing to show or delete, so the page is hidden and the
        // delete button is disabled and greyed.
        if (CommonUtility.isEmpty(passroute01)) {
            webView.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(this, R.string.Message_M0085);
            delete.setEnabled(false);
            delete.setBackgroundResource(R.drawable.gery_button_selector);
            return;
        }

        // Offline gets the same treatment but with the network message; no load is attempted and
        // no timer starts.
        if (!CommonUtility.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(this, R.string.Message_M0008);
            delete.setEnabled(false);
            delete.setBackgroundResource(R.drawable.gery_button_selector);
            return;
        }

        // For route R on date D the query becomes
        // search_target=sum&day=D&route=R&sum_target=4&xsl=hrsr_pass, with the route appended
        // exactly as stored.
        StringBuilder param = new StringBuilder();
        param.append("search_target");
        param.append("=");
        param.append("sum");
        param.append("&");
        param.append("day");
        param.append("=");
        param.append(CommonUtility.getCurrentFormatDateYMD2());
        param.append("&");
        param.append("route");
        param.append("=");
        param.append(passroute01);
        param.append("&");
        param.append("sum_target");
        param.append("=");
        param.append("4");
        param.append("&");
        param.append("xsl");
        param.append("=");
        param.append("hrsr_pass");
        Log.v(TAG,"[params]" + param.toString());
        // Must be cleared before loadUrl so the new load's callbacks and timer can still report an
        // error.
        showError = false;
        webView.loadUrl("https://transit-search.example/hyperdia/digital2_c/cgi/hyperdia2.cgi?" + param.toString());
    }
    /*
     * 动态设置http页面显示的高度
     */
    @JavascriptInterface
    public void resize(float height, float ratio) {
        // The page reports height in CSS pixels, so it is scaled by the pixel ratio; for example
        // 800 × 2.625 gives 2100 px, then truncated to int.
        final float realHeight = height * ratio;
        // JavaScript interface calls arrive on a WebView background thread, so the layout change
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Keeps the current width and replaces only the height.
                webView.setLayoutParams(new LinearLayout.LayoutParams(webView.getWidth(), (int) realHeight));

            }
        });
    }
    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued messages keeps a pending timeout from showing an
        // error on a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        errorHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The bookmark, settings, GPS, notes and language header actions do nothing on this screen.
     */
    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickBack() {
        this.finish();
    }

    @Override
    protected void onClickLanguage() {
    }
}
