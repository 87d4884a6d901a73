/*
 * WebViewClient that answers HTTP auth with stored credentials, sends link taps to an app activity
 * or an external viewer, and replaces the page with an error HTML when loading fails or takes 20
 * seconds. A Timer must be supplied through setTimer before loads begin, since the page callbacks
 * schedule, cancel and purge it. errorFlg is shared with the timer thread, and once it is true no
 * further timeouts are scheduled.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * utwebview起動Client
 *
 */
public class DT00100WebViewClient extends WebViewClient {

	Context context;

	/**
	 * 標準ログインID
	 */
	private String urlName;
	/**
	 * 標準ログインPW
	 */
	private String urlPassword;
	/**
	 * エラー画面読み込みフラグ <br/>
	 * -true:エラー画面読み込み済み <br/>
	 * -false:通常画面
	 */
	private boolean errorFlg;
	private Timer timer;
	private String errorHtml;

	public void setUrlName(String urlName) {
		this.urlName = urlName;
	}

	public void setUrlPassword(String urlPassword) {
		this.urlPassword = urlPassword;
	}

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

	public DT00100WebViewClient(Context context) {
		super();
		this.context = context;
		errorHtml = context
				.getResources()
				.getString(R.string.error_activity_dt00100);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// The same credentials are given for every host and realm.
		handler.proceed(urlName, urlPassword);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		/**
		 * 遷移先画面ID
		 */
		String gamenId;
		Uri uri = Uri.parse(url);
		// A link without a query string opens in an external viewer, and returning true keeps the
		// WebView itself from loading it.
		if (uri.getQuery() == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);

			return true;
		}
		// URLからパラメータを取得
		Map<?, ?> paramater = CommonUtility
				.getParamtersMap(uri.getQuery().toString());

		// 画面IDを取得
		gamenId = (String) paramater.get("gamenid");
		if (gamenId != null) {
			/** コンポーネントの変数宣言 */
			Intent intent = new Intent();

			// For example, "?gamenid=DT00200&a=1" starts the class "<package>.activity.DT00200"
			// with extra "params" set to "gamenid=DT00200&a=1".
			intent.setClassName(context, context.getPackageName() + ".activity"
					+ "." + gamenId);
			intent.putExtra("params",
					uri.getQuery().toString());
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
		return true;
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// 20秒読み込み中だったらエラーメッセージ表示
		if (!errorFlg) {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// エラー画面を表示する（WebView は UI スレッドで操作する）
					errorFlg = true;
					// The TimerTask runs on the timer thread, so the page swap is posted to the
					// WebView's own thread.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.loadDataWithBaseURL(null, errorHtml, "text/html",
									"UTF8", null);
						}
					});
				}
			};
			try {
				// A cancelled Timer rejects new tasks with IllegalStateException, which is
				// swallowed here, so each timed load needs a fresh Timer from setTimer.
				timer.schedule(timerTask, 20 * 1000);
			} catch (Exception e) {
				/** 処理なし　**/
			}
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 読み込み完成タイマー終了
		timer.cancel();
		timer.purge();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// エラーが発生したら、エラー表示して、タイマー終了
		errorFlg = true;
		// errorFlg is set first so that a later onPageStarted for the error page schedules no new
		// timeout.
		super.onReceivedError(view, errorCode, description, failingUrl);
		// 読み込み完成タイマー終了
		timer.cancel();
		timer.purge();
		view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF8", null);
	}
}
