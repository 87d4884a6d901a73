/*
 * Shows a station map screen, either as a PDF or as a web page. It parses an "&"-separated
 * parameter string from the launching intent and appends a usage-history line. If the path names a
 * PDF, it copies the file from app storage into a per-date cache directory and opens it with a
 * PdfRenderer behind a paged view; otherwise it loads the path into the WebView. A spinner in the
 * WebView layout covers either load until the PDF view handler, page finish or an error handler
 * removes it. A 20-second timer guards web loads, and on destroy taskRen closes the renderer once
 * no page is current.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidPlus.graphics.pdf.PdfRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFPageAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFShowView;

/**************************************************************************************
 *
 * 地図    UI: DT007_04
 *
 * ***********************************************************************************/
public class DT00704 extends BaseActivity {
    /**
     * Receives the PDF page view created in initComponents; stays empty on the web path.
     */
    private LinearLayout container;
    /**
     * Cached PDF copy that the renderer reads; assigned only on the PDF path and deleted in
     * onDestroy.
     */
    private File destFile;
    private Map<String, String> preParamsMap;
    private String preEkiId;
    private String preEkiName;
    /**
     * Either a files-directory-relative path containing ".pdf" or a URL passed straight to the
     * WebView.
     */
    private String preImagePath;

    public static final String TAG = DT00704.class.getName();

    private Context context;
    private WebView webView;
    /**
     * True only while mBusyIndicator is attached to webviewLayout; each removal path checks it so
     * the spinner is removed once.
     */
    private boolean showProgressBar = false;
    /**
     * Ensures the load error is shown at most once; both the timer thread and the WebViewClient
     * callbacks set it.
     */
    private boolean showError = false;
    private ProgressBar mBusyIndicator;
    private LinearLayout webviewLayout;
    /**
     * One timer per page load: replaced in onPageStarted and cancelled on finish or error.
     */
    private Timer timer;
    private boolean isErrorPage = false;

    /* renderer */
    private PdfRenderer renderer;
    private PDFShowView mDocView;
    private Handler handlerRen = new Handler();
    /**
     * Reposts itself every 1000 ms while the renderer still reports a current page, and closes the
     * renderer (closeFlg "1") once none is current; does nothing when no renderer exists, as on
     * the web path.
     */
    private Runnable taskRen = new Runnable() {
        @Override
        public void run() {
            if (renderer != null) {
                if (renderer.getmCurrentPage() == null) {
                    renderer.closeFlg = "1";
                    renderer.close();
                    Log.v("renderer", "close");
                } else {
                    handlerRen.postDelayed(this, 1000);
                }
            }
        }
    };


    /**
     * Receives the timeout message posted from the Timer thread, so hiding the WebView and
     * removing the spinner run on the thread that created this handler rather than on the timer
     * thread.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            webView.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(DT00704.this, getString(R.string.Message_M0007));
            if (mBusyIndicator != null) {
                if (showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            }
        }

        ;
    };

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00704);
        init();
    }

    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark");
        // 添加書籤
        String ekiId = preEkiId;
        String ekiName = preEkiName;
        String ticketmap = preImagePath;
        Bookmark bookmark = new Bookmark("DT00704");
        bookmark.setBrief(getString(R.string.dt00704_bookmarkHint) + preEkiName);
        // Uses the same key=value format that getParamtersMap parses; a null ekiName is appended
        // as "null", which getParamtersMap maps back to null when the bookmark reopens the screen.
        bookmark.setInfo("gamenid=DT00704&ekiid=" + ekiId + "&ekiname=" + ekiName + "&ticketmap=" + ticketmap);
        CommonUtility.saveBookmark(DT00704.this,
                getString(R.string.dt00704_bookmarkHint)
                        + preEkiName, bookmark);
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(DT00704.this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onClickLanguage() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, so the renderer is closed later, only after its current
        // page is gone.
        handlerRen.post(taskRen);
        if (destFile != null) {
            destFile.delete();
        }
    }

    @Override
    protected void onStop() {
        if (mDocView != null) {
            // Lets the PDF view release its page content before the forced collection below.
            mDocView.clearForStop();
        }
        System.gc();
        super.onStop();
    }

    /**
     * 画面初期設定
     */
    private void init() {
        super.checkValid();
        container = (LinearLayout) findViewById(R.id.container);
        context = this;
        // Must run before initComponents, which uses webView and webviewLayout.
        initWebView();
        Intent intent = getIntent();
        // The intent must carry a "params" extra; getParamtersMap calls split on it and would
        // throw on null.
        String params = intent.getStringExtra("params");
        preParamsMap = getParamtersMap(params);
        preEkiId = preParamsMap.get("ekiid");
        preEkiName = preParamsMap.get("ekiname");
        preImagePath = preParamsMap.get("ticketmap");
        // Runs after the parameters are parsed because the history line includes preEkiId.
        saveRiyoHistory();


        Log.v(TAG, "[preImagePath]" + preImagePath);
        Log.v(TAG, "[preEkiName]" + preEkiName);
        initComponents();
    }

    /**
     * Splits on "&", then on the first "=" only, so a value may itself contain "=". Example:
     * "ekiid=12&ekiname=null&ticketmap=a/b.pdf" gives ekiid to "12", ekiname to null, ticketmap to
     * "a/b.pdf". A part with no "=" maps its whole text to null, and a repeated key keeps its last
     * value.
     */
    public Map<String, String> getParamtersMap(String params) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String[] paramsArray = params.split("&");
        for (String param : paramsArray) {
            String[] keyValueArray = param.split("=", 2);
            if (keyValueArray.length > 1 && !"null".equals(keyValueArray[1])) {
                paramsMap.put(keyValueArray[0], keyValueArray[1]);
            } else {
                paramsMap.put(keyValueArray[0], null);
            }
        }
        return paramsMap;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webviewLayout = (LinearLayout) findViewById(R.id.dt00704_webViewLayout);
        webView = (WebView) findViewById(R.id.dt00704_webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        // The mixed-content setting exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title containing the search-error text marks the loaded page as an error page;
                // any other title clears the flag.
                if (CommonUtility.isNotEmpty(title) && title.contains("検索エラー")) {
                    isErrorPage = true;
                } else {
                    isErrorPage = false;
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load removes the spinner, stops the timeout timer so its task cannot
                // also report, and hides the WebView with a single error message.
                if (mBusyIndicator != null) {
                    if (showProgressBar && !isFinishing()) {
                        webviewLayout.removeView(mBusyIndicator);
                        mBusyIndicator = null;
                        showProgressBar = false;
                    }
                }
                timer.cancel();
                timer.purge();
                if (!showError) {
                    webView.setVisibility(View.GONE);
                    CommonUtility.showErrorMessage(DT00704.this, R.string.Message_M0007);
                    showError = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page start cancels the previous timer, so only the latest load can time
                // out.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                timer = new Timer();
                TimerTask myTask = new TimerTask() {
                    @Override
                    public void run() {
                        // If the page has not finished within 20000 ms, this sends one message to
                        // errorHandler and sets showError so the timeout is not reported again.
                        if (!showError) {
                            Message msg = new Message();
                            msg.obj = "";
                            errorHandler.sendMessage(msg);
                            showError = true;
                        }
                    }
                };

                timer.schedule(myTask, 20000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!showError) {
                    // The 300 ms delay gives the page time to lay out before the script reads the
                    // body height and device pixel ratio.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
                        }
                    }, 300);

                    // The WebView becomes visible only when no error has been shown for this load.
                    webView.setVisibility(View.VISIBLE);
                }
                if (mBusyIndicator != null) {
                    if (showProgressBar && !isFinishing()) {
                        webviewLayout.removeView(mBusyIndicator);
                        mBusyIndicator = null;
                        showProgressBar = false;
                    }
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches hand the URL to an external ACTION_VIEW activity; a URL containing
                // "redirect" returns true, while any other URL also stops the current load and
                // returns false.
                if (url.contains("redirect")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    view.stopLoading();
                    return false;
                }
            }
        });
    }

    /**
     * 利用履歴保存
     */
    private void saveRiyoHistory() {
        StringBuilder riyoHistoryLine = new StringBuilder();
        // Builds, for example, "gamenid=DT00704&ekiid=12&os_type=2"; a null ekiid is appended as
        // "null".
        riyoHistoryLine.append("gamenid")
                .append("=")
                .append("DT00704")
                .append("&")

                .append("ekiid")
                .append("=")
                .append(preEkiId)
                .append("&")

                .append("os_type")
                .append("=")
                .append("2");


        Log.v("DT00704RIYO", riyoHistoryLine.toString());
        // Appends the line together with the current formatted date to the usage-history file.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{riyoHistoryLine.toString(), CommonUtility.getCurrentFormatDate2()},
                Context.MODE_APPEND);
    }

    /**
     * 前画面選択した駅の時刻表を設定する
     */
    @SuppressLint("NewApi")
    private void initComponents() {
        setHeaderTitle(getString(R.string.dt00704_title_suffix));
        // Matches ".pdf" anywhere in the path; ticketmap must be present, since a null path would
        // throw here.
        if (preImagePath.contains(".pdf")) {
            if (mBusyIndicator == null) {
                mBusyIndicator = new ProgressBar(this, null,
                        android.R.attr.progressBarStyle);
                mBusyIndicator.setIndeterminate(true);
                // Gives the spinner a 500 dip tall area and hides the WebView while the PDF is
                // prepared.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 500));
                linearLayoutParams.gravity = Gravity.CENTER;
                webviewLayout.addView(mBusyIndicator, linearLayoutParams);
                webView.setVisibility(View.GONE);

                showProgressBar = true;
            }
            // The cache subdirectory is named from the current formatted date, so copies made
            // under different dates go to different directories.
            String fileName = "PDFDownload704" + CommonUtility.getCurrentFormatDate();
            String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/digitalJikokuhyoPDFcache/" + fileName;
            File downloadDir = new File(filePath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            File srcFile = new File(getFilesDir()
                    + "/" + preImagePath);
            // Drops everything up to the first "/": "maps/st12.pdf" becomes "st12.pdf", and a path
            // with no "/" keeps its whole name because indexOf returns -1 and the substring starts
            // at 0.
            File copyFile = new File(filePath + "/"
                    + preImagePath.substring(preImagePath.indexOf("/") + 1,
                    preImagePath.length()));
            // Canonical-path checks reject a ticketmap that resolves outside the files directory,
            // for example through "..", before anything is copied; the spinner stays attached in
            // that case.
            if (!isInsideDir(getFilesDir(), srcFile) || !isInsideDir(downloadDir, copyFile)) {
                CommonUtility.showErrorMessage(DT00704.this, R.string.Message_M0007);
                return;
            }
            // destFile is assigned inside the call, so onDestroy deletes this copy even if opening
            // it fails below.
            CommonUtility.copyFile(srcFile, destFile = copyFile);
            try {
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(destFile, ParcelFileDescriptor.MODE_READ_ONLY);
                // The renderer takes the file length along with the read-only descriptor; on
                // failure a toast shows the exception message and the method returns without a
                // page view.
                renderer = new PdfRenderer(fd, destFile.length());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            mDocView = new PDFShowView(context);
            // The adapter receives handlerPDFView, whose message removes the spinner once the PDF
            // view has content to show.
            mDocView.setAdapter(new PDFPageAdapter(context, renderer, handlerPDFView, true));
            mDocView.setDisplayedViewIndex(0);
            mDocView.setAlpha(1.0f);
            mDocView.setBackgroundColor(getResources().getColor(R.color.white));
            container.addView(mDocView);

        } else {
            webView.loadUrl(preImagePath);
            webviewLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares canonical paths with a trailing separator, so "/data/files2/x" is not inside
     * "/data/files". The directory itself is not counted as inside, and any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存画面表示履歴
        String ekiId = preEkiId;
        String ekiName = preEkiName;
        String time_table_path = preImagePath;
        CommonUtility.writeFile(
                this,
                R.string.Comm_DT00704_History_File,
                new String[]{getString(R.string.dt00704_bookmarkHint)
                        + preEkiName, "DT00704",
                        "gamenid=DT00704&ekiid=" + ekiId + "&ekiname="
                                + ekiName + "&ticketmap="
                                + time_table_path,
                        CommonUtility.getCurrentFormatDate()}, Context.MODE_APPEND, 20);
    }


    Handler handlerPDFView = new Handler() {
        public void handleMessage(Message msg) {
            // A message arriving after finish begins is ignored, since the spinner and layout are
            // being torn down.
            if (isFinishing()) return;
            if (mBusyIndicator != null) {
                if (showProgressBar && !isFinishing()) {
                    webviewLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    showProgressBar = false;
                }
            }
        }
    };
}
