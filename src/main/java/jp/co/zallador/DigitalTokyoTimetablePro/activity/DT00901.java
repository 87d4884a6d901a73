package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00902DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00903DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DestSortJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.KakuEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteAreaJoho902;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SortBaseEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.StopSortJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainNameJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility.Callback;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;

/**
 * <p>
 * 画面ID：DT00901
 * </p>
 */
public class DT00901 extends BaseActivity
{

	public static final String	TAG	= "jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00901";

	/**
	 * Route id read from the "senkuid" launch parameter; it is sent in every JSE0090x request made
	 * by this screen.
	 */
	private String	preSenkuId;

	/**
	 * Date read from the "date" launch parameter. It falls back to "" when the parameter is
	 * missing, so requests still carry "&date=" and never the literal text null.
	 */
	private String	preDate;

	/**
	 * Launch parameters parsed from the "params" query-style string.
	 */
	private Map<String, String>	preParamsMap;

	// エラー画面が表示されているかどうか
	private boolean	showError	= false;

	/**
	 * ユーザーインターフェース変数
	 */
	private AutoFitTextView		tvSenku;
	private WebView				webView;
	private Button				btnSetting;										// 設定ボタン

	private PopupProcessBar		progressDialog;									// 進捗圏を追加

	// プログレス圏が表示されているかどうか
	private boolean				showProgressBar;

	/**
	 * Load timeout timer. Each page start replaces it, and it is cancelled on page finish, page
	 * error and onDestroy.
	 */
	private Timer				timer;											// タイマー

	/**
	 * 全てチェックの処理用フラグ
	 */
	private boolean				checkAll;

	/**
	 * ハンドラ定義 タイムアウトハンドラ
	 */
	Handler						timeoutHandler	= new Handler() {
													// Runs the timeout on the thread that built the
													// activity, because the TimerTask that sends this
													// message runs on the Timer's own thread and must
													// not touch views itself. The WebView is hidden so
													// that only the error message remains.
													public void handleMessage(Message msg) {
														webView.setVisibility(View.GONE);
														CommonUtility.showErrorMessage(DT00901.this, getString(R.string.Message_M0007));
													}
												};


	/**
	 * Each of these three handlers only hands the CSV text in msg.obj to its matching callback.
	 * Because a no-argument Handler is bound to the looper of the thread that created it, the
	 * callbacks run there, even though the requests are made from JavaScript interface calls.
	 */
	Handler						handler901		= new Handler() {
													public void handleMessage(Message msg) {
														final String data = (String) msg.obj; // JSE00901 由来のデータです。
														callback901.invoke(data);
													}
												};

	Handler						handler902		= new Handler() {
													public void handleMessage(Message msg) {
														final String data = (String) msg.obj; // JSE00902 由来のデータです。
														callback902.invoke(data);
													}
												};

	Handler						handler903		= new Handler() {
													public void handleMessage(Message msg) {
														final String data = (String) msg.obj; // JSE00903 由来のデータです。
														callback903.invoke(data);
													}
												};


	/**
	 * コールバック定義 JSE00901
	 */
	Callback					callback901		= new Callback() {

													@Override
													public void invoke(final String data) {

														Log.v(TAG, "invoke callback901");

														// The JSE00901 response is checked as one whole
														// string, not split into rows as the 902 and 903
														// responses are. On error the message is shown and
														// the screen stays open.
														final ErrorJoho errorJoho = new ErrorJoho(data);
														if (errorJoho.isError()) // エラーが発生した場合
														{
															CommonUtility.showErrorMessage(DT00901.this, errorJoho.getErrMsg());
															return;
														}

														// 「設定しました。」画面を表示します。
														AlertDialog builder = new AlertDialog.Builder(DT00901.this)
																.setIcon(android.R.drawable.ic_dialog_alert)
																.setMessage(R.string.Message_M0036)
																.setPositiveButton(DT00901.this.getString(R.string.Comm_btnOk_txt),
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog,
																										int which) {

																				// The result string handed back to the caller is
																				// always "view=1".
																				StringBuilder paramsSb = new StringBuilder();

																				// params全て組み立てる。
																				paramsSb.append("view");
																				paramsSb.append("=");
																				paramsSb.append(1);
																				Log.v(TAG, "[params]" + paramsSb.toString());

																				Intent intent = new Intent();
																				intent.putExtra("params", paramsSb.toString());
																				// RESULT_FIRST_USER, together with the "params"
																				// extra, tells the calling activity that the
																				// settings were saved.
																				setResult(RESULT_FIRST_USER, intent);
																				DT00901.this.finish();
																			}
																		}).create();
														// The dialog can be closed only with OK, so the
														// result is always set and the activity always
														// finishes after a successful save.
														builder.setCanceledOnTouchOutside(false);// 外部領域でキャンセルを無効にします。
														builder.setCancelable(false);
														builder.show();
													}
												};

	/**
	 * コールバック定義 JSE00902
	 */
	Callback					callback902		= new Callback() {

													@Override
													public void invoke(final String data) {

														Log.v(TAG, "invoke callback902");

														// Parsing happens before the error check because the
														// error row (row 1) is only reachable through the
														// DTO.
														JSE00902DTO dto = analyzeJSE00902Csv(data);

														ErrorJoho errorJoho = dto.errorJoho;
														if (errorJoho.isError()) // エラーが発生した場合
														{
															CommonUtility.showErrorMessage(DT00901.this, errorJoho.getErrMsg());
															return;
														}

														// 路線エリア
														RouteAreaJoho902 routeAreaJoho = dto.routeAreaJoho;
														tvSenku.setText(routeAreaJoho.getRouteAreaName());

														// WebViewに設定します。
														final String html = createHtml(dto);
														// The HTML is built first and then loaded on the UI
														// thread. A null base URL is used because the page
														// comes from a string and not from a location.
														runOnUiThread(new Runnable() {

															public void run() {
																webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");
															}
														});
													}
												};

	/**
	 * コールバック定義 JSE00903
	 */
	Callback					callback903		= new Callback() {

													@Override
													public void invoke(final String data) {

														Log.v(TAG, "invoke callback903");

														JSE00903DTO dto = analyzeJSE00903Csv(data);

														ErrorJoho errorJoho = dto.errorJoho;
														if (errorJoho.isError()) // エラーが発生した場合
														{
															CommonUtility.showErrorMessage(DT00901.this, errorJoho.getErrMsg());
															return;
														}

														// 確定駅だけ再描画します。
														final StringBuilder sb = new StringBuilder();
														// Only the station table is rebuilt here, with the
														// same markup createHtml uses. Any pending checkAll
														// request is consumed by this call.
														makeKakuekiHtml(sb, dto.kakuEkiJohos);

														runOnUiThread(new Runnable() {

															@Override
															public void run() {

																// JavaScriptの引数に埋め込むため、「'」をここで削除します。
																final String html = sb.toString().replace("'", "");

																// Clears the error flag set by an earlier timeout or
																// load error, so that a later failure can be
																// reported again.
																showError = false;

																// The script call runs through webView.post so that
																// it is queued on the WebView's own message queue.
																// It replaces the station table in the page that is
																// already loaded rather than reloading the whole
																// page.
																webView.post(new Runnable() {

																	@Override
																	public void run() {
																		webView.loadUrl("javascript:reloadTbKakuEki('" + html + "')");
																	}
																});
															}
														});
													}
												};


	// ---------------------------- ライフサイクル ----------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity's two-argument onCreate takes the layout id for this screen; init must come
		// after it so that findViewById can find the views.
		super.onCreate(savedInstanceState, R.layout.dt00901);

		init();
	}

	// ---------------------------- イベント ----------------------------
	/**
	 * 画面を初期化します。
	 */
	private void init() {

		Intent intent = getIntent();

		// パラメータを取得します。
		String params = intent.getStringExtra("params");
		// Everything else in init depends on this map, so a missing or empty "params" extra
		// affects the route id, the date and the first request.
		preParamsMap = CommonUtility.getParamtersMap(params);
		preSenkuId = preParamsMap.get("senkuid");

		boolean checkValid = true;
		// The checkValid overload is chosen by whether a route id was passed; the id counts as
		// present only when it is non-null and non-empty.
		if (preSenkuId != null && preSenkuId.length() > 0) {
			super.checkValid(checkValid, preSenkuId);
		}
		else {
			super.checkValid();
		}


		preDate = preParamsMap.get("date");
		if (preDate == null)
			preDate = "";

		// コンポーネントを初期化します。
		initComponents();

		// イベントをバインドします。
		bindInitEvents();

	}


	/**
	 * 利用履歴を保存します。
	 */
	private void saveRiyoHistory(String params) {

		// 各リクエストの利用履歴ファイルにパラメータを書き込みます。

		// パラメータの先頭データ変換実施します。
		String data = params.replace("target", "gamenid");

		// Builds the history line from the request string. For example,
		// "target=JSE00901&senkuid=5" is written as "gamenid=JSE00901&senkuid=5&os_type=2".
		// String.replace changes every occurrence of "target", not just the first key.
		StringBuilder paramsSb = new StringBuilder();

		// 書き込むデータを作成します。
		paramsSb.append(data);
		paramsSb.append("&");
		paramsSb.append("os_type");
		paramsSb.append("=");
		paramsSb.append("2");

		Log.v("DT00901RIYO", paramsSb.toString());

		// Appends the line and the current formatted date to the usage history file, so earlier
		// entries are kept.
		CommonUtility.writeFile(DT00901.this, R.string.Comm_Riyo_History_File, new String[] { paramsSb.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);

	}

	/**
	 * コンポーネントを初期化する。
	 */
	private void initComponents() {

		// ヘッダー領域
		setHeaderTitle(R.string.dt00901_title);
		setBtnBookmarkVisibility(View.GONE);

		this.tvSenku = (AutoFitTextView) findViewById(R.id.dt00901_tvSenku);
		this.webView = (WebView) findViewById(R.id.dt00901_webview);

		// WebView setting
		WebSettings webSettings = webView.getSettings();
		// Wide viewport and overview mode make the page honor its meta viewport and fit the screen
		// width.
		webSettings.setUseWideViewPort(true);// html中のmeta-viewport要素を参考する
		webSettings.setLoadWithOverviewMode(true);// 画面に合う
		webSettings.setAllowFileAccess(true);
		// JavaScript must be enabled both for the page's own buttons and for the "android" bridge,
		// which exposes this activity's @JavascriptInterface methods to the page script.
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "android");

		// 設定
		btnSetting = (Button) findViewById(R.id.dt00901_btnSetting);
	}

	/**
	 * 初期化のバインドイベントを設定します。
	 */
	private void bindInitEvents() {

		// The client keeps three things in step for every load: the progress popup, the timeout
		// timer and the WebView's visibility.
		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The popup is dismissed only while it is showing and the activity is not
				// finishing, so that a closing window is never touched.
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}

				// Stops the pending timeout so that it cannot report a second error for the same
				// failed load.
				timer.cancel();
				timer.purge();

				// ネットワーク接続エラーメッセージを一回のみ表示します。
				if (!showError) {
					// Guarded by showError, so a page that reports several failing resources shows
					// only one error dialog.
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00901.this, R.string.Message_M0007);
					showError = true;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// A popup is created only when none exists, so repeated page starts do not stack
				// dialogs.
				if (progressDialog == null) {
					progressDialog = new PopupProcessBar(DT00901.this);
					progressDialog.setCanceledOnTouchOutside(false);// 外部領域でキャンセルを無効にします。
					progressDialog.setCancelable(false);
					progressDialog.show();
					showProgressBar = true;
				}// タイマー表示
				// Any timer left from an earlier load is cancelled before a new one is armed, so
				// only one timeout is ever pending.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						// Fires 20 seconds after page start unless onPageFinished or
						// onReceivedError has cancelled it. It does nothing if an error has
						// already been shown.
						if (!showError) {
							Message msgTimeout = new Message();
							msgTimeout.obj = "";
							timeoutHandler.sendMessage(msgTimeout);
							showError = true;
							if (progressDialog != null && showProgressBar && !isFinishing()) {
								progressDialog.dismiss();
								progressDialog = null;
								showProgressBar = false;
							}
						}
					}
				};
				// is set to 20 seconds
				timer.schedule(timerTask, 20 * 1000);
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The WebView is made visible only after a successful load. After a timeout or
				// error it stays hidden even if the page finishes later.
				if (!showError) {
					webView.setVisibility(View.VISIBLE);
				}

				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				// The load completed, so the pending timeout is dropped.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}

		});

		// APIをアクセスしてデータを取得します。
		requestTimetableSetting(preSenkuId, preDate);

		// The native button does not gather the settings itself. It calls the page's
		// clickSetting() script, which reads the checkbox state held in the page.
		this.btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// WebViewの画面下の「設定」ボタンをクリックします。
				DT00901.this.webView.post(new Runnable() {

					@Override
					public void run() {
						DT00901.this.webView.loadUrl("javascript:clickSetting()");
					}
				});

			}
		});

	}

	/**
	 * 路線の右下の「設定」ボタンをクリック後、「設定」処理です。
	 * 
	 * @param senkuId
	 *            指定した路線id
	 * @param date
	 *            指定した日付
	 * @param excp_traintypeid
	 *            除外種別idリスト
	 * @param excp_trainname
	 *            除外列車名リスト
	 * @param excp_ikisakiekiid
	 *            除外行先駅idリスト
	 * @param excp_stopekiid
	 *            除外停車駅idリスト
	 * @param excp_rinji
	 *            除外臨時列車に対するフラグ
	 * @param sortekiid
	 *            ソート基実駅id
	 * @param sortekitime
	 *            ソート基準駅時刻 (1:ソート駅出発時刻,2:ソート駅到着時刻)
	 * @param arvtimeekiid
	 *            到着時刻を表示するの駅idリスト
	 * @param deptimeekiid
	 *            出発時刻を表示する駅idリスト
	 * @param homeekiid
	 *            「ホーム」情報を表示する駅idリスト
	 */
	private void requestCustomsizeSetting(String senkuId, String date, String excp_traintypeid, String excp_trainname, String excp_ikisakiekiid, String excp_stopekiid, String excp_rinji, String sortekiid, String sortekitime, String arvtimeekiid, String deptimeekiid, String homeekiid) {
		// Every setting is appended even when it is null or empty. String concatenation turns a
		// null into the text "null", as in "&sortekiid=null". Only excp_rinji is left out when
		// empty.
		Log.v(TAG, "invoke " + "requestCustomsizeSetting()" + " for JSE00901");

		StringBuilder paramsSb = new StringBuilder();

		paramsSb.append("target=" + "JSE00901");
		paramsSb.append("&senkuid=" + senkuId);
		paramsSb.append("&date=" + date);
		paramsSb.append("&excp_traintypeid=" + excp_traintypeid);
		paramsSb.append("&excp_trainname=" + excp_trainname);
		paramsSb.append("&excp_ikisakiekiid=" + excp_ikisakiekiid);
		paramsSb.append("&excp_stopekiid=" + excp_stopekiid);
		if (CommonUtility.isNotEmpty(excp_rinji)) {
			paramsSb.append("&excp_rinji=" + excp_rinji);
		}
		paramsSb.append("&sortekiid=" + sortekiid);
		paramsSb.append("&sortekitime=" + sortekitime);
		paramsSb.append("&arvtimeekiid=" + arvtimeekiid);
		paramsSb.append("&deptimeekiid=" + deptimeekiid);
		paramsSb.append("&homeekiid=" + homeekiid);
		Log.v(TAG, "[params]" + paramsSb.toString());

		// JavaScript から呼ばれるため、結果は handler901 で UI スレッドに渡します。
		handler901.obtainMessage(0, CommonUtility.loadCsv(paramsSb.toString())).sendToTarget();

		// 利用履歴保存
		if (CommonUtility.isEmpty(excp_rinji)) {
			// The history line always contains an excp_rinji key, empty if it was not sent, so
			// every stored entry has the same set of keys.
			paramsSb.append("&excp_rinji=");
		}
		saveRiyoHistory(paramsSb.toString());
	}

	/**
	 * 時刻表設定を取得します。
	 * 
	 * @param senkuId
	 *            指定した路線id
	 * @param date
	 *            指定した日付
	 */
	private void requestTimetableSetting(String senkuId, String date) {
		Log.v(TAG, "invoke " + "requestTimetableSetting()" + " for JSE00902");

		StringBuilder paramsSb = new StringBuilder();

		paramsSb.append("target=" + "JSE00902");
		paramsSb.append("&senkuid=" + senkuId);
		paramsSb.append("&date=" + date);


		// This is the only request made without a JavaScript call; its response reaches
		// callback902 directly.
		CommonUtility.loadCsv(paramsSb.toString(), callback902);
	}

	/**
	 * 各駅到着時間表のページを取得します。
	 * 
	 * @param senkuId
	 *            指定した路線id
	 * @param date
	 *            指定した日付
	 * @param excp_traintypeid
	 *            除外種別idリスト
	 * @param excp_trainname
	 *            除外列車名リスト
	 * @param excp_ikisakiekiid
	 *            除外行先駅idリスト
	 * @param excp_stopekiid
	 *            除外停車駅idリスト
	 * @param excp_rinji
	 *            除外臨時列車に対するフラグ
	 */
	private void requestStopEki(String senkuId, String date, String excp_traintypeid, String excp_trainname,
			String excp_ikisakiekiid, String excp_stopekiid, String excp_rinji) {
		Log.v(TAG, "invoke " + "requestStopEki()" + " for JSE00903");

		StringBuilder sbParams = new StringBuilder();

		sbParams.append("target=" + "JSE00903");
		sbParams.append("&senkuid=" + senkuId);
		sbParams.append("&date=" + date);
		// Only exclusions that pass isNotEmpty are sent. clickInitBtn02 and clickShowAll pass null
		// for all five, so their requests carry the route and date plus whatever isNotEmpty lets
		// through for null.
		if (CommonUtility.isNotEmpty(excp_traintypeid)) {
			sbParams.append("&excp_traintypeid=" + excp_traintypeid);
		}
		if (CommonUtility.isNotEmpty(excp_trainname)) {
			sbParams.append("&excp_trainname=" + excp_trainname);
		}
		if (CommonUtility.isNotEmpty(excp_ikisakiekiid)) {
			sbParams.append("&excp_ikisakiekiid=" + excp_ikisakiekiid);
		}
		if (CommonUtility.isNotEmpty(excp_stopekiid)) {
			sbParams.append("&excp_stopekiid=" + excp_stopekiid);
		}
		if (CommonUtility.isNotEmpty(excp_rinji)) {
			sbParams.append("&excp_rinji=" + excp_rinji);
		}

		Log.v(TAG, "[params]" + sbParams.toString());

		// JavaScript から呼ばれるため、結果は handler903 で UI スレッドに渡します。
		handler903.obtainMessage(0, CommonUtility.loadCsv(sbParams.toString())).sendToTarget();
	}

	/**
	 * JSE00902APIの戻り値データを分析して、JSE00902DTOにセットします。
	 * 
	 * @param data
	 *            JSE00902APIの戻り値データ
	 * @return JSE00902DTO 格納したデータです。
	 */
	private JSE00902DTO analyzeJSE00902Csv(String data) {
		// Response layout by row: row 0 is never read, row 1 is the error row, row 2 is the route
		// area, row 3 is the train-type count. Each section is a count row followed by that many
		// data rows, in this order: train types, train names, destinations, stopping stations,
		// then one temporary-train flag row, then sort-base stations and fixed stations.
		String[] dataStrArr = data.split("\n");
		int dataStrArrLength = dataStrArr.length;

		JSE00902DTO dto = new JSE00902DTO();

		int trainTypeJohoCount = -1;
		int trainNameJohoCount = -1;
		int destSortJohoCount = -1;
		int stopSortJohoCount = -1;
		int excp_rinjiCheckFlg = -1;
		int sortBaseEkiJohoCount = -1;
		int kakuEkiJohoCount = -1;

		int startIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < dataStrArrLength; i++) {
			String dataRow = dataStrArr[i];
			if (i == 1) {
				// エラーデータの場合
				ErrorJoho errorJoho = new ErrorJoho(dataRow);
				dto.errorJoho = errorJoho;
			}
			else if (i == 2) {
				RouteAreaJoho902 routeAreaJoho = new RouteAreaJoho902(dataRow);
				dto.routeAreaJoho = routeAreaJoho;
			}
			else if (i == 3) {
				// 種別情報の件数を取得します。
				trainTypeJohoCount = Integer.parseInt(dataRow);
				// startIndex and endIndex mark the data rows of the current section. For example,
				// count 3 on row 3 gives rows 4 to 6 as train types, and the next count is read at
				// row 7.
				startIndex = i;
				endIndex = i + trainTypeJohoCount;
			}
			else if (trainTypeJohoCount > 0 && i > startIndex && i <= endIndex) {
				TrainTypeJoho trainTypeJoho = new TrainTypeJoho(dataRow);
				dto.trainTypeJohos.add(trainTypeJoho);
			}
			else if (trainNameJohoCount == -1 && i == endIndex + 1) {
				trainNameJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + trainNameJohoCount;

				// The previous section's count is set to 0 because every section shares startIndex
				// and endIndex. Left above 0, its earlier else-if branch would capture the new
				// section's rows, since it is tested first.
				trainTypeJohoCount = 0;
			}
			else if (trainNameJohoCount > 0 && i > startIndex && i <= endIndex) {
				TrainNameJoho trainNameJoho = new TrainNameJoho(dataRow);
				dto.trainNameJohos.add(trainNameJoho);
			}
			else if (destSortJohoCount == -1 && i == endIndex + 1) {
				destSortJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + destSortJohoCount;

				trainNameJohoCount = 0;
			}
			else if (destSortJohoCount > 0 && i > startIndex && i <= endIndex) {
				DestSortJoho destSortJoho = new DestSortJoho(dataRow);
				dto.destSortJohos.add(destSortJoho);
			}
			else if (stopSortJohoCount == -1 && i == endIndex + 1) {
				stopSortJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + stopSortJohoCount;

				destSortJohoCount = 0;
			}
			else if (stopSortJohoCount > 0 && i > startIndex && i <= endIndex) {
				StopSortJoho stopSortJoho = new StopSortJoho(dataRow);
				dto.stopSortJohos.add(stopSortJoho);
			}
			else if (excp_rinjiCheckFlg == -1 && i == endIndex + 1) {
				// The flag row does not move the window. It sits at endIndex + 1 after the
				// stopping stations, and only the exact text "1" counts as checked.
				Log.v(TAG, "[excp_rijin]" + dataRow);
				dto.tempSortJoho = "1".equals(dataRow); // 1:チェック
				// 臨時(1)
				excp_rinjiCheckFlg = 0;
			}
			else if (sortBaseEkiJohoCount == -1 && i == endIndex + 2) { // タイトルが２行
				// The sort-base count is therefore read at endIndex + 2, the row after the flag.
				// With 2 stopping stations on rows 10 to 11, the flag is row 12 and this count is
				// row 13.
				sortBaseEkiJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + sortBaseEkiJohoCount;

				stopSortJohoCount = 0;
			}
			else if (sortBaseEkiJohoCount > 0 && i > startIndex && i <= endIndex) {
				SortBaseEkiJoho sortBaseEkiJoho = new SortBaseEkiJoho(dataRow);
				dto.sortBaseEkiJohos.add(sortBaseEkiJoho);
			}
			else if (kakuEkiJohoCount == -1 && i == endIndex + 1) {
				kakuEkiJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + kakuEkiJohoCount;

				sortBaseEkiJohoCount = 0;
			}
			else if (kakuEkiJohoCount > 0 && i > startIndex && i <= endIndex) {
				KakuEkiJoho kakuEkiJoho = new KakuEkiJoho(dataRow);
				dto.kakuEkiJohos.add(kakuEkiJoho);
			}
		}
		// Sections whose rows are missing leave their lists as the DTO provides them. A
		// non-numeric count row makes Integer.parseInt throw NumberFormatException.
		return dto;
	}

	/**
	 * JSE00903APIの戻り値データを分析して、JSE00903DTOにセットします。
	 * 
	 * @param data
	 *            JSE00903APIの戻り値データ
	 * @return JSE00903DTO 格納したデータです。
	 */
	private JSE00903DTO analyzeJSE00903Csv(String data) {
		// The JSE00903 response has the same first rows: row 1 is the error, row 2 is the
		// fixed-station count, and that many station rows follow from row 3.
		String[] dataStrArr = data.split("\n");
		int dataStrArrLength = dataStrArr.length;

		JSE00903DTO dto = new JSE00903DTO();

		int kakuEkiJohoCount = -1;

		int startIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < dataStrArrLength; i++) {
			String dataRow = dataStrArr[i];
			if (i == 1) {
				// エラーデータの場合
				ErrorJoho errorJoho = new ErrorJoho(dataRow);
				dto.errorJoho = errorJoho;
			}
			else if (i == 2) {
				kakuEkiJohoCount = Integer.parseInt(dataRow);
				startIndex = i;
				endIndex = i + kakuEkiJohoCount;
			}
			else if (kakuEkiJohoCount > 0 && i > startIndex && i <= endIndex) {
				KakuEkiJoho kakuEkiJoho = new KakuEkiJoho(dataRow);
				dto.kakuEkiJohos.add(kakuEkiJoho);
			}
		}
		return dto;
	}

	/**
	 * JSE00902データをもとにしてHTMLを作成します。
	 * 
	 * @param dto
	 *            JSE00902 データ
	 * @return HTMLコード
	 */
	private String createHtml(JSE00902DTO dto) {

		/**
		 * assetsのhtmlを読み込みます。
		 */
		StringBuilder sb0 = new StringBuilder();
		InputStream inputStream = null;
		try {
			// The template is read in 1024-character chunks using the platform default charset. If
			// reading fails, the stack trace is printed and the template stays empty or partial,
			// so the later replacements find no placeholders.
			inputStream = getAssets().open("dt00901.html");
			InputStreamReader br = new InputStreamReader(inputStream);

			char[] cbuf = new char[1024];
			int readSize = 0;
			while ((readSize = br.read(cbuf)) > 0) {
				sb0.append(new String(cbuf, 0, readSize));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Each section below builds its markup in sb0, swaps it into one {placeholder} with
		// String.replace, and then clears sb0 for the next section.
		String htmlTemplate = sb0.toString();
		sb0.setLength(0);

		/**
		 * 種別表示の各タグ部分を作成します。☆☆☆
		 */
		List<TrainTypeJoho> trainTypeJohos = dto.trainTypeJohos;
		final int trainTypeJohosSize = trainTypeJohos.size();
		// Train types are laid out two per row. For 3 types, row one holds traintype1 and
		// traintype2, and row two holds only traintype3.
		for (int i = 0; i < trainTypeJohosSize; i += 2) {
			TrainTypeJoho trainTypeJoho = trainTypeJohos.get(i);

			sb0.append("<tr>");
			sb0.append("<td width='50%'>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("traintype");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("traintype");
			sb0.append((i + 1));
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(trainTypeJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (trainTypeJoho.isDisplayFlg()) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append(escapeHtml(trainTypeJoho.getName()));
			sb0.append("</td>");

			// The second cell is added only when a next entry exists, which covers an odd number
			// of types.
			int nextIndex = i + 1;
			// 全ての種別表示は偶数とは限らないのでこの付けます。
			if (nextIndex <= trainTypeJohosSize - 1) {
				TrainTypeJoho trainTypeJoho2 = trainTypeJohos.get(nextIndex);

				sb0.append("<td width='50%'>");
				sb0.append("<input type='checkbox' class='check'");
				sb0.append(" name='");
				sb0.append("traintype");
				sb0.append("'");
				sb0.append(" id='");
				sb0.append("traintype");
				sb0.append(nextIndex + 1);
				sb0.append("'");
				sb0.append("value='");
				sb0.append(escapeHtml(trainTypeJoho2.getId()));
				sb0.append("'");
				if (trainTypeJoho2.isDisplayFlg()) {
					sb0.append(" checked");
				}
				sb0.append(">");
				sb0.append(escapeHtml(trainTypeJoho2.getName()));
				sb0.append("</td>");
			}

			sb0.append("</tr>");
		}

		// タグを置き換えます。
		String htmlTemp = htmlTemplate.replace("{trainType}", sb0.toString());
		sb0.setLength(0);

		/**
		 * 列車名表示の各タグ部分を作成します。☆☆☆
		 */
		List<TrainNameJoho> trainNameJohos = dto.trainNameJohos;
		final int trainNameJohosSize = trainNameJohos.size();
		for (int i = 0; i < trainNameJohosSize; i++) {

			TrainNameJoho trainNameJoho = trainNameJohos.get(i);

			sb0.append("<tr>");
			sb0.append("<td>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("trainname");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("trainname");
			sb0.append(i + 1);
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(trainNameJoho.getName()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (trainNameJoho.isDisplayFlg()) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append(escapeHtml(trainNameJoho.getName()));
			sb0.append("</td>");

			sb0.append("</tr>");
		}

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{trainName}", sb0.toString());
		sb0.setLength(0);


		/**
		 * 行先表示の各タグ部分を作成します。☆☆☆
		 */
		List<DestSortJoho> destSortJohos = dto.destSortJohos;
		final int destSortJohosSize = destSortJohos.size();
		for (int i = 0; i < destSortJohosSize; i++) {
			DestSortJoho destSortJoho = destSortJohos.get(i);

			sb0.append("<tr>");
			sb0.append("<td>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("ikisakieki");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("ikisakieki");
			sb0.append(i + 1);
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(destSortJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (destSortJoho.isDisplayFlg()) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append(escapeHtml(destSortJoho.getName()));
			sb0.append("</td>");

			sb0.append("</tr>");
		}

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{destSort}", sb0.toString());
		sb0.setLength(0);


		/**
		 * 停車駅表示の各タグ部分を作成します。☆☆☆
		 */
		List<StopSortJoho> stopSortJohos = dto.stopSortJohos;
		final int stopSortJohosSize = stopSortJohos.size();
		for (int i = 0; i < stopSortJohosSize; i++) {
			StopSortJoho stopSortJoho = stopSortJohos.get(i);

			sb0.append("<tr>");
			sb0.append("<td>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("stopeki");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("stopeki");
			sb0.append(i + 1);
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(stopSortJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (stopSortJoho.isDisplayFlg()) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append(escapeHtml(stopSortJoho.getName()));
			sb0.append("</td>");

			sb0.append("</tr>");
		}

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{stopSort}", sb0.toString());
		sb0.setLength(0);


		/**
		 * 臨時列車の各タグ部分を作成します。☆☆☆
		 */
		boolean excp_arikisakiCheckFlg = dto.tempSortJoho;
		Log.v(TAG, "[excp_rinji]" + excp_arikisakiCheckFlg);

		// The temporary-train checkbox has no value attribute; only its checked state, taken from
		// the flag row, is used.
		sb0.append("<tr>");
		sb0.append("<td>");
		sb0.append("<input type='checkbox' class='check'");
		sb0.append(" name='");
		sb0.append("rinjitrain");
		sb0.append("'");
		sb0.append(" id='");
		sb0.append("rinjitrain");
		sb0.append("'");
		// 前のDBに保存されたデータによってチェック
		if (excp_arikisakiCheckFlg) {
			sb0.append(" checked");
		}
		sb0.append(">");
		sb0.append("臨時列車");
		sb0.append("</td>");

		sb0.append("</tr>");

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{tempSort}", sb0.toString());
		sb0.setLength(0);


		boolean selectFlg = false;
		/**
		 * ソート基準駅の各タグ部分を作成します。☆☆☆
		 */
		List<SortBaseEkiJoho> sortBaseEkiJohos = dto.sortBaseEkiJohos;
		final int sortBaseEkiJohosSize = sortBaseEkiJohos.size();

		// The option list must start right after this opening tag because of the fixed insert
		// offset used below.
		sb0.append("<select id='selBase' class='select' style='width:180px; color:black; background-color:#FFFFFF;'>");

		String selectedSortBaseEkiId = "-1";

		for (int i = 0; i < sortBaseEkiJohosSize; i++) {
			SortBaseEkiJoho sortBaseEkiJoho = sortBaseEkiJohos.get(i);

			sb0.append("<option value='");
			sb0.append(escapeHtml(sortBaseEkiJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if ("-1".equals(selectedSortBaseEkiId) && !"0".equals(sortBaseEkiJoho.getCurrent())) {
				// Only the first station whose current is not "0" is marked selected.
				// selectedSortBaseEkiId stops being "-1" after that, so later stations are not
				// selected.
				selectedSortBaseEkiId = sortBaseEkiJoho.getId();
				sb0.append(" selected");
				selectFlg = true;
			}
			sb0.append(">");
			sb0.append(escapeHtml(sortBaseEkiJoho.getName()));
			sb0.append("</option>");
		}

		if (selectFlg) {
			// 96 is the length of the select opening tag appended above (8 + 13 + 15 + 7 + 13 + 13
			// + 25 + 2), so the default "-1" option becomes the first option. Any change to that
			// tag must change this offset as well. The default is selected only when no station
			// was selected.
			sb0.insert(96, "<option value='-1'>初期設定</option>");
		}
		else {
			sb0.insert(96, "<option value='-1' selected>初期設定</option>");
		}

		sb0.append("</select>");

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{baseSort}", sb0.toString());
		sb0.setLength(0);


		/**
		 * 確定駅の各タグ部分を作成します。☆☆☆
		 */
		List<KakuEkiJoho> kakuEkiJohos = dto.kakuEkiJohos;
		final int kakuEkiJohosSize = kakuEkiJohos.size();
		for (int i = 0; i < kakuEkiJohosSize; i++) {
			KakuEkiJoho kakuEkiJoho = kakuEkiJohos.get(i);

			sb0.append("<tr>");
			// 駅名
			sb0.append("<td style='text-align:left;'>");
			sb0.append(escapeHtml(kakuEkiJoho.getName()));
			sb0.append("(");
			sb0.append(escapeHtml(kakuEkiJoho.getKana()));
			sb0.append(")");
			sb0.append("</td>");

			// 到着
			sb0.append("<td>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("arvtime");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("arvtime");
			sb0.append(i + 1);
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(kakuEkiJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (kakuEkiJoho.isShowArvTimeFlg() || this.checkAll) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append("</td>");

			// 出発
			sb0.append("<td>");
			sb0.append("<input type='checkbox' class='check'");
			sb0.append(" name='");
			sb0.append("deptime");
			sb0.append("'");
			sb0.append(" id='");
			sb0.append("deptime");
			sb0.append(i + 1);
			sb0.append("'");
			sb0.append(" value='");
			sb0.append(escapeHtml(kakuEkiJoho.getId()));
			sb0.append("'");
			// 前のDBに保存されたデータによってチェック
			if (kakuEkiJoho.isShowDepTimeFlg() || this.checkAll) {
				sb0.append(" checked");
			}
			sb0.append(">");
			sb0.append("</td>");

			// ホーム
			if ("2".equals(kakuEkiJoho.getShowLineFLg())) { // 乗り場表示フラグ
				// When the platform flag is "2", the platform cell stays empty and has no
				// checkbox. When it is "1", the box is checked; any other value leaves it
				// unchecked unless checkAll is set.
				sb0.append("<td></td>");
			}
			else {
				sb0.append("<td>");
				sb0.append("<input type='checkbox' class='check'");
				sb0.append(" name='");
				sb0.append("home");
				sb0.append("'");
				sb0.append(" id='");
				sb0.append("home");
				sb0.append(i + 1);
				sb0.append("'");
				sb0.append(" value='");
				sb0.append(escapeHtml(kakuEkiJoho.getId()));
				sb0.append("'");
				// 前のDBに保存されたデータによってチェック
				if ("1".equals(kakuEkiJoho.getShowLineFLg()) || this.checkAll) {
					sb0.append(" checked");
				}
				sb0.append(">");
				sb0.append("</td>");
			}

			sb0.append("</tr>");
		}

		// checkAll affects only one rendering. Whichever of this method or makeKakuekiHtml builds
		// the station rows next clears it.
		if (this.checkAll) {
			this.checkAll = false;
		}

		// タグを置き換えます。
		htmlTemp = htmlTemp.replace("{kakueki}", sb0.toString());
		sb0.setLength(0);


		/**
		 * ソート基準時刻
		 */
		boolean existCurrentFlg = false;
		// Only the first station whose current is not "0" decides the radio buttons: "1" checks
		// departure and any other value checks arrival. After that replacement the placeholders
		// are gone, so later stations change nothing.
		for (int i = 0; i < sortBaseEkiJohosSize; i++) {
			SortBaseEkiJoho sortBaseEkiJoho = sortBaseEkiJohos.get(i);
			if ("0".equals(sortBaseEkiJoho.getCurrent())) {
				// current フォルダ「None(0)」の場合
				continue;
			}

			String current = sortBaseEkiJoho.getCurrent();
			if ("1".equals(current)) {
				// 出発時刻
				htmlTemp = htmlTemp.replace("{chkrdDepTime}", "checked");
				htmlTemp = htmlTemp.replace("{chkrdArvTime}", "");
			}
			else {
				// 到着時刻
				htmlTemp = htmlTemp.replace("{chkrdDepTime}", "");
				htmlTemp = htmlTemp.replace("{chkrdArvTime}", "checked");
			}
			existCurrentFlg = true;
		}
		// When no station carries a current value, departure time is checked by default.
		if (!existCurrentFlg) {
			htmlTemp = htmlTemp.replace("{chkrdDepTime}", "checked");
			htmlTemp = htmlTemp.replace("{chkrdArvTime}", "");
		}

		return htmlTemp;
	}


	/**
	 * 確定駅のHTMLを作成します。
	 * 
	 * @param sb
	 *            StringBuilder オブジェクトです。
	 * @param kakuEkiJohos
	 *            各確定駅のデータリストです。
	 */
	private void makeKakuekiHtml(StringBuilder sb, List<KakuEkiJoho> kakuEkiJohos) {

		// sbをリセットします。☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆
		sb.setLength(0);

		// Produces the same station rows as the fixed-station section of createHtml, for the
		// partial redraw done by callback903. Changes to either copy of the markup need to be made
		// in both.
		final int kakuEkiJohosSize = kakuEkiJohos.size();
		for (int i = 0; i < kakuEkiJohosSize; i++) {
			KakuEkiJoho kakuEkiJoho = kakuEkiJohos.get(i);

			sb.append("<tr>");
			// 駅名
			sb.append("<td style='text-align:left;'>");
			sb.append(escapeHtml(kakuEkiJoho.getName()));
			sb.append("(");
			sb.append(escapeHtml(kakuEkiJoho.getKana()));
			sb.append(")");
			sb.append("</td>");

			// 到着
			sb.append("<td>");
			sb.append("<input type='checkbox' class='check'");
			sb.append(" name='");
			sb.append("arvtime");
			sb.append("'");
			sb.append(" id='");
			sb.append("arvtime");
			sb.append(i + 1);
			sb.append("'");
			sb.append(" value='");
			sb.append(escapeHtml(kakuEkiJoho.getId()));
			sb.append("'");
			// 前のDBに保存されたデータによってチェック
			if (kakuEkiJoho.isShowArvTimeFlg() || this.checkAll) {
				sb.append(" checked");
			}
			sb.append(">");
			sb.append("</td>");

			// 出発
			sb.append("<td>");
			sb.append("<input type='checkbox' class='check'");
			sb.append(" name='");
			sb.append("deptime");
			sb.append("'");
			sb.append(" id='");
			sb.append("deptime");
			sb.append(i + 1);
			sb.append("'");
			sb.append(" value='");
			sb.append(escapeHtml(kakuEkiJoho.getId()));
			sb.append("'");
			// 前のDBに保存されたデータによってチェック
			if (kakuEkiJoho.isShowDepTimeFlg() || this.checkAll) {
				sb.append(" checked");
			}
			sb.append(">");
			sb.append("</td>");

			// ホーム
			if ("2".equals(kakuEkiJoho.getShowLineFLg())) {
				sb.append("<td></td>");
			}
			else {
				sb.append("<td>");
				sb.append("<input type='checkbox' class='check'");
				sb.append(" name='");
				sb.append("home");
				sb.append("'");
				sb.append(" id='");
				sb.append("home");
				sb.append(i + 1);
				sb.append("'");
				sb.append(" value='");
				sb.append(escapeHtml(kakuEkiJoho.getId()));
				sb.append("'");
				// 前のDBに保存されたデータによってチェック
				if ("1".equals(kakuEkiJoho.getShowLineFLg()) || this.checkAll) {
					sb.append(" checked");
				}
				sb.append(">");
				sb.append("</td>");
			}

			sb.append("</tr>");
		}

		// Resets the one-shot "check all" request made by clickShowAll after it has been applied
		// to these rows.
		if (this.checkAll) {
			this.checkAll = false;
		}
	}


	/**
	 * テキストをHTML用にエンコードします。
	 * 
	 * @param text
	 *            テキスト
	 * @return エンコードしたテキスト
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Beyond the characters encoded by TextUtils.htmlEncode, "%" and "\" become numeric
		// entities so the text survives being embedded in the javascript: URL and quoted argument
		// built in callback903. A null input stays null, and StringBuilder.append then writes the
		// text "null".
		return TextUtils.htmlEncode(text).replace("%", "&#37;").replace("\\", "&#92;");
	}


	// ---------------------------- クリックイベント（JavaScript側でトリガー） ----------------------------
	/**
	 * 確定駅のもとに戻ります。
	 */
	@JavascriptInterface
	public void clickInitBtn02() {

		// Reloads the station table without any exclusions, so the arrival, departure and platform
		// boxes go back to the flags the service returns.
		Log.v(TAG, "invoke " + "clickInitBtn02()" + " by javascript");

		// 初期駅時刻表にクリアします。
		requestStopEki(preSenkuId, preDate, null, null, null, null, null);
	}

	/**
	 * 全てチェックボタンです。
	 */
	@JavascriptInterface
	public void clickShowAll() {

		Log.v(TAG, "invoke " + "clickShowAll()" + " by javascript");

		// Set before the request, so that makeKakuekiHtml in callback903 renders every station's
		// boxes as checked and then clears the flag.
		this.checkAll = true;

		// 時刻表にチェックボックスに全て選択状態です。
		requestStopEki(preSenkuId, preDate, null, null, null, null, null);
	}

	/**
	 * 時刻表の停止駅だけ再取得します。
	 * 
	 * @param excpTraintypeId
	 *            除外種別idリスト
	 * @param excpTrainname
	 *            除外列車名リスト
	 * @param excpIkisakiEkiId
	 *            除外行先駅idリスト
	 * @param excpStopEkiId
	 *            除外停車駅idリスト
	 * @param excpRinji
	 *            除外臨時列車に対するフラグ
	 */
	@JavascriptInterface
	public void clickOnlyShowStop(final String excpTraintypeId, final String excpTrainname, final String excpIkisakiEkiId, final String excpStopEkiId, final String excpRinji) {

		// The page passes its current exclusions, so the station table reflects them without
		// saving anything.
		Log.v(TAG, "invoke " + "clickOnlyShowStop()" + " by javascript");

		// 除外条件を指定して確定駅を再取得します。
		requestStopEki(preSenkuId, preDate, excpTraintypeId, excpTrainname, excpIkisakiEkiId, excpStopEkiId, excpRinji);
	}

	/**
	 * 設定します。
	 * 
	 * @param excpTraintypeId
	 *            除外種別idリスト
	 * @param excpTrainname
	 *            除外列車名リスト
	 * @param excpIkisakiEkiId
	 *            除外行先駅idリスト
	 * @param excpStopEkiId
	 *            除外停車駅idリスト
	 * @param excpRinji
	 *            除外臨時列車に対するフラグ
	 * @param sortEkiId
	 *            ソート基実駅id
	 * @param sortEkiTime
	 *            ソート基準駅時刻 (1:ソート駅出発時刻,2:ソート駅到着時刻)
	 * @param arvTimeEkiId
	 *            到着時刻を表示するの駅idリスト
	 * @param depTimeEkiId
	 *            出発時刻を表示する駅idリスト
	 * @param homeEkiId
	 *            「ホーム」情報を表示する駅idリスト
	 */
	@JavascriptInterface
	public void clickSetting(final String excpTraintypeId, final String excpTrainname, final String excpIkisakiEkiId, final String excpStopEkiId, final String excpRinji, final String sortEkiId, final String sortEkiTime, final String arvTimeEkiId, final String depTimeEkiId, final String homeEkiId) {

		// The arguments are passed straight through, with the route and date stored at init, to
		// the JSE00901 save request. The screen closes only after callback901 succeeds.
		Log.v(TAG, "invoke " + "clickOnlyShowStop()" + " by javascript");

		// 時刻表にチェックボックスの選択状態を設定します。
		requestCustomsizeSetting(preSenkuId, preDate, excpTraintypeId, excpTrainname, excpIkisakiEkiId, excpStopEkiId, excpRinji, sortEkiId, sortEkiTime, arvTimeEkiId, depTimeEkiId, homeEkiId);
	}

	// ---------------------------- クリックイベント ----------------------------

	@Override
	protected void onClickBookmark() {
		// 不要
	}


	@Override
	protected void onClickSetting() {

		// 設定画面に遷移させます。
		Intent intent = new Intent();
		// The header settings button opens the DT00300 screen on top of this one, without
		// finishing it.
		intent.setClass(this, DT00300.class);
		startActivity(intent);

	}


	@Override
	protected void onClickGPS() {
		// 不要
	}

	@Override
	protected void onClickLanguage() {
		// 不要
	}

	@Override
	protected void onClickBack() {
		// Back closes the screen without setting a result.
		finish();
	}

	@Override
	protected void onClickNotes() {
		// 不要
	}


	@Override
	protected void onDestroy() {
		// Cancels any pending timeout so that the timer thread does not post an error after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
