/*
 * Shows a station's commuter-pass sales-office map, either as a stored PDF rendered page by page
 * or as a web page in a WebView. The "params" intent extra, an ampersand-separated key=value
 * string, gives the station id, name and map path. Opening the screen appends a usage record, and
 * every pause appends a history entry. For a PDF path the file is copied from internal storage
 * into a dated cache folder and handed to PdfRenderer and PDFShowView, and a busy indicator stays
 * up until the page adapter signals through handlerPDFView. Any other path loads in the WebView
 * with a 20-second timeout and a single error message guarded by showError. On destroy the
 * renderer is closed once it has no current page, and the cached copy is deleted.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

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
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

/**
 * 定期券発売所アクティビティ
 *
 */
public class DT00701 extends BaseActivity {

	public static final String TAG = DT00701.class.getName();
	private WebView webView;
	private LinearLayout container;
	private String preEkiId ;
	private String preEkiName;
	private String preImagePath;
	private Timer timer;

	private boolean showProgressBar = false;
	private Context context;
	private boolean showError = false;
	private boolean isErrorPage = false;
	private ProgressBar mBusyIndicator;
	private LinearLayout webviewLayout;

	/**
	 * Stays null unless the map path is a PDF.
	 */
	private PDFShowView mDocView;
	private PdfRenderer renderer;
	private Map<String, String> preParamsMap;
	/**
	 * Created on the main thread, so taskRen runs there.
	 */
	private Handler handlerRen = new Handler();
	private File destFile;
	/**
	 * Polls once per second until the renderer has no current page, then sets closeFlg to "1" and
	 * closes it without rescheduling; with no renderer it does nothing.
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
	 * Timeout path for web loads: the Timer thread posts here so the page is hidden and the
	 * indicator removed on the UI thread.
	 */
	Handler errorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00701.this, getString(R.string.Message_M0007));
			if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
				webviewLayout.removeView(mBusyIndicator);
				mBusyIndicator = null;
				showProgressBar = false;
			}
		};

	};
	private String mFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00701);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closing is queued rather than done at once, so the renderer waits for any page still in
		// use; the cached PDF copy is deleted right away.
		handlerRen.post(taskRen);
		if(destFile!=null){
			destFile.delete();
		}
	}

	@Override
	protected void onStop() {
		// The PDF view releases its resources when the screen stops, and a collection is
		// requested.
		if (mDocView != null) {
			mDocView.clearForStop();
		}
		// 强制释放
		System.gc();
		super.onStop();
	}

	private void init() {
		super.checkValid();

		container = (LinearLayout) findViewById(R.id.container);
		context = this;
		initWebView();
		Intent intent = getIntent();
		// Station id, name and map path all come from the params string; a key that is absent or
		// has the text "null" leaves the field null.
		preParamsMap = getParamtersMap(intent.getStringExtra("params"));
		preEkiId = preParamsMap.get("ekiid");
		preEkiName = preParamsMap.get("ekiname");
		preImagePath = preParamsMap.get("ekimap");
		// 利用履歴を保存する
		saveRiyoHistory();
		Log.v(TAG, "[preImagePath]" + preImagePath);
		Log.v(TAG, "[preEkiName]" + preEkiName);
		// コンポーネントの初期化
		initComponents();
	}

	/**
	 * Splits on "&", then each piece only at its first "=" so values may contain "="; a missing
	 * value or the text "null" maps to null, and a repeated key keeps its last value. For example
	 * "ekiid=12&ekiname=null&x=a=b" gives ekiid→"12", ekiname→null, x→"a=b".
	 */
	public Map<String, String> getParamtersMap(String url){
		Map<String, String> map = new HashMap<String, String>();
		String[] params = url.split("&");
		for (String param : params) {
			String[] kv = param.split("=",2);  // char '='於data中存在的情况
			if (kv.length>1 && !"null".equals(kv[1])) {
				map.put(kv[0], kv[1]);
			}else{
				map.put(kv[0], null);
			}
		}
		return map;
	}

	private void initWebView() {
		//创建WebView
		webviewLayout = (LinearLayout)findViewById(R.id.dt00701_webViewLayout);
		webView = (WebView)findViewById(R.id.dt00701_webView);
		//通过设置WebSettings.setLoadWithOverviewMode方法和WebSettings.setUseWideViewPort方法将图片调整到合适的webView的大小
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		//在Android 5.0中WebView有所改变，用户可以选择让WebView支持http与https混合模式
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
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
			/*
			 * 错误信息显示提示页画面
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				timer.cancel();
				timer.purge();
				if (!showError) {
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00701.this, R.string.Message_M0007);
					showError = true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Unlike the PDF path, the web path shows no busy indicator; only the timeout is
				// armed here.
				if(timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();

				/*
				 * 定时器 20秒后如果还是加载不出页面，那么弹出错误消息提示
				 */
				TimerTask task = new TimerTask() {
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
				// After an error the page stays hidden and no resize is requested.
				if (!showError) {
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
				if(timer != null) {
					timer.cancel();
					timer.purge();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Uri uriLink;
				Intent intent;
				if(url.contains("redirect"))
				{
					uriLink = Uri.parse(url);
					intent = new Intent(Intent.ACTION_VIEW, uriLink);
					startActivity(intent);
					return true;
				}
				uriLink = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uriLink);
				startActivity(intent);
				webview.stopLoading();
				return false;
			}
		});
	}

	// 利用履歴を保存する
	private void saveRiyoHistory() {
		// Builds a record such as "gamenid=DT00701&ekiid=12&os_type=2" and appends it with the
		// current date to the usage history file.
		final String GAMENID = "gamenid";
		StringBuilder param = new StringBuilder();
		param.append(GAMENID).append("=").append("DT00701");
		param.append("&").append("ekiid").append("=").append(preEkiId);
		param.append("&").append("os_type").append("=").append("2");
		Log.v("DT00701RIYO",param.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{param.toString(),
				CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
	}

	/**
	 * コンポーネントの初期化
	 *
	 */
	private void initComponents() {
		// Header部のタイトル設定
		setHeaderTitle(getString(R.string.dt00701_title_suffix));


		// A path containing ".pdf" anywhere takes the PDF branch.
		if(preImagePath.contains(".pdf")){
			if (mBusyIndicator == null) {
				mBusyIndicator = new ProgressBar(DT00701.this, null,
						android.R.attr.progressBarStyle);
				mBusyIndicator.setIndeterminate(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 500));
				params.gravity = Gravity.CENTER;
				webviewLayout.addView(mBusyIndicator, params);
				webView.setVisibility(View.GONE);
				showProgressBar = true;
			}
			// The current formatted date is part of the folder name, so each date gets its own
			// cache folder.
			String pdfCacheDirName = "PDFDownload701" + CommonUtility.getCurrentFormatDate();
			String pdfCachePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/digitalJikokuhyoPDFcache/" + pdfCacheDirName;
			File cacheDir = new File(pdfCachePath);
			if (!cacheDir.exists()) {

				cacheDir.mkdirs();
			}
			File srcFile = new File(getFilesDir() + "/" +preImagePath);
			// Keeps the text after the first "/": "map/a.pdf" gives "a.pdf"; with no "/", indexOf
			// returns -1, the start becomes 0 and the whole path is kept.
			String pdfName = preImagePath.substring(preImagePath.indexOf("/")+1, preImagePath.length());
			File pdfFile = new File(pdfCachePath + "/" + pdfName);
			try {
				// Both canonical paths must stay under the files folder and the cache folder; a
				// path whose ".." segments resolve elsewhere is reported as not found.
				if (!isInsideDir(getFilesDir(), srcFile) || !isInsideDir(cacheDir, pdfFile)) {
					throw new FileNotFoundException(preImagePath);
				}
				// Assigned before the copy, so onDestroy deletes the copy even if copying or
				// opening fails.
				destFile = pdfFile;
				CommonUtility.copyFile(srcFile,destFile);
				ParcelFileDescriptor open = ParcelFileDescriptor.open(destFile, ParcelFileDescriptor.MODE_READ_ONLY);
				renderer = new PdfRenderer(open,destFile.length());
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
			mDocView.setAdapter(new PDFPageAdapter(context, renderer,handlerPDFView,true));
			// Display starts at the first page.
			mDocView.setDisplayedViewIndex(0);

			mDocView.setAlpha(1F);
			mDocView.setBackgroundColor(getResources().getColor(R.color.white));

			container.addView(mDocView);
		}else{
			// A non-PDF map path is loaded as a URL as it stands.
			webView.loadUrl(preImagePath);
			webviewLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Appending the separator stops a sibling such as "/files2/x" from matching the base "/files".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * The page adapter posts here once it can show content; the indicator is removed unless the
	 * activity is finishing.
	 */
	Handler handlerPDFView = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(!isFinishing()){
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
			}
		};
	};
	@Override
	protected void onClickBookmark() {
		Log.v(TAG, "invoke onClick() on btnBookMark");

		// Title and brief are both the hint text plus the station name.
		String bookmarkTitle = getString(R.string.dt00701_bookmarkHint)	+ preEkiName;
		String bookmarkGamenId = "DT00701";
		String bookmarkBrief = getString(R.string.dt00701_bookmarkHint)	+ preEkiName;
		// Rebuilds the same keys getParamtersMap reads; a null field is appended as the text
		// "null", which getParamtersMap maps back to null.
		StringBuilder str = new StringBuilder();
		str.append("gamenid");
		str.append("=").append("DT00701");
		str.append("&").append("ekiid").append("=").append(preEkiId);
		str.append("&").append("ekiname").append("=").append(preEkiName);
		str.append("&").append("ekimap").append("=").append(preImagePath);
		String bookmarkInfo = str.toString();
		Bookmark bookmark = new Bookmark(bookmarkGamenId);
		bookmark.setBrief(bookmarkBrief);
		bookmark.setInfo(bookmarkInfo);
		CommonUtility.saveBookmark(this, bookmarkTitle, bookmark);
	}


	@Override
	protected void onClickSetting() {
		// モード切替画面へ
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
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

	// 履歴を保存する
	@Override
	protected void onPause() {
		// Each pause appends a history entry: display title, screen id, the same params string and
		// the current date.
		super.onPause();
		StringBuilder str = new StringBuilder();
		str.append("gamenid");
		str.append("=").append("DT00701");
		str.append("&").append("ekiid").append("=").append(preEkiId);
		str.append("&").append("ekiname").append("=").append(preEkiName);
		str.append("&").append("ekimap").append("=").append(preImagePath);
		CommonUtility.writeFile(this, R.string.Comm_DT00701_History_File,
				new String[]{getString(R.string.dt00701_bookmarkHint) + preEkiName, "DT00701", str.toString(), CommonUtility.getCurrentFormatDate()},
				Context.MODE_APPEND, 15);
	}
}
