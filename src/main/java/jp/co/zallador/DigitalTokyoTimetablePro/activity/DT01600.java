/*
 * Shows the usage guide: howto/index.html from the app's files directory is loaded into a WebView,
 * and the back and next buttons follow the WebView history. When a page finishes on a non-HTML URL
 * naming a PDF, the file is copied into a per-launch cache folder. It is then shown in a
 * PDFShowView, layered over the WebView with a progress overlay that handlerPDFView removes when
 * the adapter posts to it. The renderer field is shared by the PDF loading task and taskRen, and
 * each closes it only once no page is in use, retrying every second. The cache folder is cleared
 * on create, restart, finish and destroy.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidPlus.graphics.pdf.PdfRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFPageAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFShowView;

/**
 * 使い方（DT01600）処理
 */
public class DT01600 extends BaseActivity {

    // 進捗表示ビュー
    private View processBarView;
    // WebViewClient
    private DT01600WebViewClient dT01600WebViewClient;
    // Webview
    private WebView webView;
    // 「次へ」ボタン
    private Button buttonGo;
    // 「戻る」ボタン
    private Button buttonBack;
    // 表示ファイルのパス
    private String pageFile;
    /**
     * Set to this activity in init and used by getLocalPdf and its handler to build views.
     */
    private Context context;
    // ＷＥＢページのＵＲＬ
    private String pageURL;
    /**
     * True from the moment getLocalPdf adds the progress overlay until handlerPDFView removes it.
     */
    private boolean showProgressBar = false;

    /**
     * Layer added into the WebView that holds the progress overlay and, below it, the PDF view.
     */
    private RelativeLayout webviewRLayout;

    /**
     * Renderer of the PDF on screen, replaced by each PDF load and closed by the next load or by
     * taskRen.
     */
    private PdfRenderer renderer;
    private PDFShowView mDocView;
    private boolean pdfPDflag2; //PDFビューアへの切り替えフラグ
    private DisplayMetrics dm;
    // HTML(PDF)コピーワークディレクトリ
    private String dirName;

    /**
     * True while copyPDF copies, so the PDF handler waits before opening the file.
     */
    private boolean pdfCopyFlg;
    /**
     * Folder name with the current formatted date appended, so each launch gets its own copy
     * folder under the cache directory.
     */
    private String pdfDownloadDir;

    /**
     * Latest PDF loading task, kept so the back button can mark it to stop.
     */
    private Myrun runnable;

    /**
     * Created on the main thread, so taskRen runs there.
     */
    private Handler handlerRen = new Handler();

    // PdfRendererが使用中でなくなるまで待ってから閉じる
    private Runnable taskRen = new Runnable() {
        // Sets closeFlg, then closes only when no page is current, the input is open and the page
        // is not locked.
        public void run() {

            if (renderer != null) {
                renderer.closeFlg = "1";
                if (renderer.getmCurrentPage() == null && renderer.mInput != null && !renderer.lockPageFlg) {
                    renderer.close();
                    Log.v("renderer", "close");
                } else {
                    if (renderer.getmCurrentPage() != null || renderer.lockPageFlg) {
                        // Still rendering, so it checks again one second later until the renderer
                        // is free.
                        handlerRen.postDelayed(this, 1000);
                    }
                }
            }

        }
    };

    /**
     * 使い方（DT01600）表示
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate takes the layout id, so the layout is set before any view lookup
        // below.
        super.onCreate(savedInstanceState, R.layout.dt01600);

        setHeaderTitle(R.string.title_dt01600);
        setBtnBookmarkVisibility(View.GONE);
        // Each launch uses a new folder, so copies from an earlier launch are never reused.
        pdfDownloadDir = "PDFDownload1600" + CommonUtility.getCurrentFormatDate() + "/";
        dirName = getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + "digitalJikokuhyoPDFcache" + "/" + pdfDownloadDir;
        String digjkhPDFcacheDir = getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + "digitalJikokuhyoPDFcache";
        // mkdir creates only one level, so the parent cache folder must exist before init creates
        // dirName inside it.
        File digJkhPDFcacheFile = new File(digjkhPDFcacheDir);
        if (!digJkhPDFcacheFile.exists()) {
            digJkhPDFcacheFile.mkdir();
        }
        this.init();

        //利用履歴にデータを追加
        this.saveRiyoHistory();

    }

    @Override
    protected void onStop() {
        // Reads the field once, so the null check and the call use the same view.
        PDFShowView mDocView = this.mDocView;
        if (mDocView != null) {

            mDocView.clearForStop();

        }
        System.gc();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer may still be drawing a page, so closing is handed to taskRen, which waits
        // until it is free.
        handlerRen.post(taskRen);
        delete(new File(dirName));
    }

    @Override
    public void finish() {
        // Back presses also come here through onClickBack, so the copied PDFs are removed when the
        // screen closes; delete returns at once if the folder is already gone.
        super.finish();

        delete(new File(dirName));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Leaves an empty copy folder, so each PDF is copied again after the screen comes back.
        delete(new File(dirName));
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    //フォルダーを削除
    public static void delete(File file) {
        // Renames the target first by appending the current milliseconds, then removes the renamed
        // one, so a new folder with the old name can be created at once; for a folder each child
        // is renamed and removed the same way.
        if (!file.exists()) {
            return;
        }

        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        //ファイルの場合は、そのファイルを削除
        if (to.isFile()) {
            to.delete();
            //ディレクトリの場合は、サブファイルをすべて削除
        } else if (to.isDirectory()) {
            File[] files = to.listFiles();
            // listFiles gives null when the folder cannot be read; either way the folder is
            // removed directly.
            if (files == null || files.length == 0) {
                to.delete();
                return;
            }
            // Children go first, because a folder can only be deleted once it is empty.
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            to.delete();
        }
    }

    /**
     * 利用履歴ファイルにデータを追加
     */
    private void saveRiyoHistory() {

        //書き込みデータを編集
        StringBuilder editStr = new StringBuilder();
        // The record reads "gamenid=DT01600&os_type=2".
        editStr.append("gamenid").append("=").append("DT01600");
        editStr.append("&");
        editStr.append("os_type").append("=").append("2");

        Log.v("DT01600RIYO", editStr.toString());

        //ファイル書き込み
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File
                , new String[]{editStr.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
    }

    /**
     * 画面初期化処理
     */
    private void init() {

        webView = (WebView) this.findViewById(R.id.dt01600_webView);
        buttonBack = (Button) this.findViewById(R.id.dt01600_button_left);
        buttonGo = (Button) this.findViewById(R.id.dt01600_button_right);

        // Fills dm with the current display's metrics.
        dm = new DisplayMetrics();
        (this.getWindowManager().getDefaultDisplay()).getMetrics(dm);
        // Webview Cache 削除
        webView.clearCache(true);
        //履歴リスト削除
        webView.clearHistory();
        //Webviewの設定
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Needed because the guide and its PDFs are loaded from file: URLs.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        File dirF = new File(dirName);
        // Deleting first and then creating makes sure the copy folder starts empty.
        delete(new File(dirName));
        if (!dirF.exists()) {
            dirF.mkdir();
        }
        //＜前へ＞ボタンのイベント
        buttonBack.setBackgroundResource(R.drawable.guide_prevbutton_grey);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //webviewが存在している画面を戻る
                if (webView.canGoBack()) {
                    // Going back while a PDF is still loading marks that load with "1", so it
                    // stops at its next check and no PDF view is added to the page gone back to.
                    webView.goBack();
                    if (runnable != null) {
                        runnable.setBackForwardFlg("1");
                    }
                }
            }
        });

        //＜次へ＞ボタンのイベント
        buttonGo.setBackgroundResource(R.drawable.guide_nextbutton_grey);
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //webviewが存在している画面を次へ
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // Set before any page loads, since getLocalPdf uses it to inflate and build views.
        context = this;
        //webviewClientの実装
        dT01600WebViewClient = new DT01600WebViewClient(this);
        webView.setWebViewClient(dT01600WebViewClient);
        // HTMLファイル
        pageFile = getApplicationContext().getFilesDir().getAbsolutePath() + "/howto/" + "index.html";
        File fCheck = new File(pageFile);
        // If the guide file is missing, nothing is loaded and the WebView stays empty.
        if (fCheck.exists()) {
            pageURL = "file://" + pageFile;
            webView.loadUrl(pageURL);
        }

    }

    /**
     * 前へ/次へボタンの表示変更処理
     */
    public void checkButtonEnable() {
        // Called from each client callback, so the button images follow canGoBack and
        // canGoForward.
        if (webView.canGoForward()) {
            //次へボタンを切替える
            buttonGo.setBackgroundResource(R.drawable.guide_nextbutton);
        } else {
            //次へボタンを切替える
            buttonGo.setBackgroundResource(R.drawable.guide_nextbutton_grey);
        }
        if (webView.canGoBack()) {
            //前へボタンを切替える
            buttonBack.setBackgroundResource(R.drawable.guide_prevbutton);
        } else {
            //前へボタンを切替える
            buttonBack.setBackgroundResource(R.drawable.guide_prevbutton_grey);
        }
    }

    /**
     * ローカルのPDFをコピーしてPDFビューアで表示する
     *
     * @param url
     * @param pageNo  表示するページ番号（1始まり）
     * @param pdfName PDFファイル名
     */
    private void getLocalPdf(String url, final int pageNo, final String pdfName) {

        // Shows a progress overlay over the WebView, copies the PDF, and posts a task that closes
        // the old renderer, opens the copy and adds the viewer.
        showProgressBar = true;
        // 進捗表示View
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        processBarView = inflater.inflate(R.layout.popup_processbar, null);
        LinearLayout llMain = (LinearLayout) processBarView
                .findViewById(R.id.popup_progressBar_ll);
        // Sizes the overlay to the WebView's current size.
        llMain.getLayoutParams().height = webView.getHeight();
        llMain.getLayoutParams().width = webView.getWidth();
        // 進捗表示レイアウト準備
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewRLayout = new RelativeLayout(this);
        webviewRLayout.addView(processBarView);
        // Added as a child of the WebView, so onPageStarted's removeAllViews on an .html page
        // takes the overlay and PDF view away.
        webView.addView(webviewRLayout, params);

        // Lets handlerPDFView remove the overlay once the adapter reports.
        pdfPDflag2 = true;
        File copypdFile = new File(dirName + pdfName);

        // The copy runs here on the main thread before the task is posted.
        copyPDF(copypdFile, pdfName);

        final File file = copypdFile;

        final Handler pdfHandler = new Handler();

        Myrun myRun = new Myrun() {
            String backForwardFlg = "0";

            public void setBackForwardFlg(String backForwardFlg) {
                this.backForwardFlg = backForwardFlg;
            }

            @Override
            public void run() {

                // Stops at once if the back button marked this load.
                if (!backForwardFlg.equals("0")) {
                    return;
                }

                if (renderer != null) {
                    renderer.closeFlg = "1";
                    // A renderer that is still drawing makes the task post itself again after one
                    // second, and it returns until the old renderer can be closed.
                    if (renderer.getmCurrentPage() == null && renderer.mInput != null && !renderer.lockPageFlg) {
                        renderer.close();
                    } else {
                        if (renderer.getmCurrentPage() != null || renderer.lockPageFlg) {
                            pdfHandler.postDelayed(this, 1000);
                            return;
                        }
                    }
                }

                // Checked again, since the back button may have been pressed while waiting on the
                // renderer.
                if (!backForwardFlg.equals("0")) {
                    return;
                }
                // copyPDF copies only when the file is missing, so this copies again only if the
                // copy was removed in the meantime.
                copyPDF(file, pdfName);

                // Polls once a second while pdfCopyFlg is set, and opens the file only once no
                // copy is running.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // コピー中は完了するまで待つ
                        if (pdfCopyFlg) {
                            sendMessageDelayed(new Message(), 1000);
                            return;
                        }

                        if (!backForwardFlg.equals("0")) {
                            return;
                        }

                        PdfRenderer pp = null;

                        try {
                            //初期化時にPdfRendererを作成する
                            ParcelFileDescriptor mInput = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                            // The file length is passed along with the read-only descriptor.
                            pp = new PdfRenderer(mInput, file.length());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // On failure the load ends here and the progress overlay is left in
                            // place.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        mDocView = new PDFShowView(context);
                        PDFPageAdapter adapter = new PDFPageAdapter(context, pp, handlerPDFView, true);
                        mDocView.setAdapter(adapter);
                        // pageNo starts at 1 while the view index starts at 0, so page 3 is index
                        // 2.
                        mDocView.setDisplayedViewIndex(pageNo - 1);
                        mDocView.setAlpha(1);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        mDocView.setLayoutParams(params2);
                        mDocView.setBackgroundColor(getResources().getColor(R.color.white));
                        // Index 0 places the PDF view below the progress overlay, so the overlay
                        // stays visible until handlerPDFView removes it.
                        webviewRLayout.addView(mDocView, 0);

                        // Saved only after the view is set up, so the next load or taskRen can
                        // close it.
                        renderer = pp;

                    }

                };
                handler.sendMessage(new Message());

            }
        };
        pdfHandler.post(myRun);

        // Kept so the back button can call setBackForwardFlg on this load.
        runnable = myRun;
    }

    /**
     * Base type for the loading task, giving the runnable field a setBackForwardFlg; its own run
     * does nothing.
     */
    class Myrun implements Runnable {

        String backForwardFlg = "0";

        public void setBackForwardFlg(String backForwardFlg) {
            this.backForwardFlg = backForwardFlg;
        }

        @Override
        public void run() {
        }

    }

    /**
     * Passed to PDFPageAdapter; on its message it removes the progress overlay once, unless the
     * screen is finishing.
     */
    Handler handlerPDFView = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pdfPDflag2) {
                if (!isFinishing()) {
                    if (showProgressBar) {
                        if (webviewRLayout != null && processBarView != null) {
                            webviewRLayout.removeView(processBarView);
                            processBarView = null;
                            showProgressBar = false;
                        }
                    }
                }
            }
        }
    };

    // ＰＤＦファイルコピーの処理
    private void copyPDF(File file, String pdfName) {

        // Recreates the copy folder if it was deleted, for example after onRestart.
        File fileH = new File(dirName);
        if (!fileH.exists()) {
            fileH.mkdir();

        }
        // An existing copy is reused, so each PDF is copied once per folder; pageFile then points
        // at the copy.
        if (!file.exists()) {
            pdfCopyFlg = true;
            //コピー元ファイル
            File inFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/howto/" + pdfName);
            // コピー先ファイル
            File outFile = new File(dirName + pdfName);
            pageFile = outFile.getPath();

            CommonUtility.copyFile(inFile, outFile);
            pdfCopyFlg = false;
        }
    }

    //ＧＰＳボタン不要
    @Override
    protected void onClickGPS() {

    }

    //「設定」ボタンイベント処理
    @Override
    protected void onClickSetting() {
        // Opens the settings screen DT00300.
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onClickBack() {

        // Goes through finish, which also deletes the copy folder.
        finish();

    }

    //「ブックマーク」ボタンイベント処理 不要
    @Override
    protected void onClickBookmark() {

    }

    //「メモ」ボタンイベント処理 不要
    @Override
    protected void onClickNotes() {

    }


    @Override
    protected void onClickLanguage() {

    }

    /**
     * Keeps guide links inside this WebView, sends mailto links to a mail chooser, and opens PDFs
     * after a non-HTML page finishes.
     */
    public class DT01600WebViewClient extends WebViewClient {
        //webviewClientの実装

        private Context context;

        public DT01600WebViewClient(Context context) {
            super();
            this.context = context;
        }

        //指定されたURLがオーバライトされる場合
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            //当前显示的是第一页时，<前へ>按钮置灰
            checkButtonEnable();
            // An empty URL returns false, leaving the load to the WebView.
            if (CommonUtility.isNotEmpty(url)) {
                if (url.contains(".html")) {
                    view.loadUrl(url);
                } else {

                    if (url.startsWith("mailto")) {
                        String[] sArray = url.split(":", -1);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, sArray[1]);

                        startActivity(Intent.createChooser(intent, "メールで送信"));
                    } else {
                        //4.4対応 S
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Instead of navigating to the URL, an empty page is loaded with it as
                            // the base URL; onPageFinished opens non-HTML URLs that name a PDF.
                            view.loadDataWithBaseURL(url, "", "text/html", "UTF8", "");
                        } else {
                            view.loadDataWithBaseURL(url, "", "text/html", "UTF8", url);
                        }
                        //4.4対応 E
                    }
                }
                // True tells the WebView the URL was handled here.
                return true;
            } else {
                return false;
            }
        }

        //指定されたURLが読み込まれる場合
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            //当前显示的是第一页时，<前へ>按钮置灰
            checkButtonEnable();
            if (url.contains(".html")) {
                // Opening an .html page removes the overlay and PDF view added by getLocalPdf.
                webView.removeAllViews();
            }
        }

        //指定されたURLが読み込み完成する場合
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            //当前显示的是第一页时，<前へ>按钮置灰
            checkButtonEnable();

            String pdName = null;
            int pageNo = 1;

            // "…/howto/a.pdf" gives name "a.pdf" and page 1; "…/howto/a.pdf#page=3" gives name
            // "a.pdf", page 3 from the text after "=", and the URL cut before "#".
            if (!url.contains(".html")) {

                if (url.endsWith("pdf")) {
                    //ファイル名を取得
                    pdName = url.substring(url.lastIndexOf("/") + 1, url.length());

                } else if (url.contains("#")) {
                    //ファイル名を取得
                    pdName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("#"));
                    //ページ数を取得
                    if (url.contains("=")) {
                        pageNo = Integer.valueOf(url.split("=")[1]);
                    }
                    url = url.split("#")[0];
                }
                // A non-HTML URL that neither ends in pdf nor has "#" leaves pdName null, so no
                // PDF is shown.
                if (pdName != null) {
                    getLocalPdf(url, pageNo, pdName);
                }

            }

            // Shows the WebView after each page load.
            webView.setVisibility(View.VISIBLE);
        }
    }
}
