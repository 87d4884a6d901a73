/*
 * Decides at startup whether the user's trial or paid access is still valid, and then hands off to
 * the next screen. onCreate builds the single pager page, copies bundled data files and starts a
 * server request for a background image. onResume records and uploads usage logs, checks the trial
 * or paid end dates kept in a settings file, and queries or registers in-app purchases through the
 * billing client. Each asynchronous step raises mHandlerSum or mIabHelperSum before it starts and
 * lowers it when its handler, or its dialog's button, completes. checkAllFinished calls
 * moveActivity only once both counts are zero and onResume has run to its end. moveActivity then
 * picks the ticket screen, the update screen or a bookmarked screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00101DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00102DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.UnkouLine;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.function.PurchaseUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00100ImageAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00100ViewPager;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00100WebViewClient;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.DialogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DT00100 extends Activity implements PurchasesUpdatedListener {
	private LocalActivityManager manager = null;
	private boolean postFlag = false;
	private WebView webView;
    private WebSettings settings;
	private ImageView menuButton;
	private ImageView settingButton;
	private DT00100WebViewClient dT00100WebViewClient;
	private ADWebViewClient adWebViewClient;
	private String postUnkouID;
	private DT00100ViewPager viewPager;
	private DT00100ImageAdapter adapter;
	private GridView gridView;
	private Context context;
	/**
	 * Purchase type and expiry that are being registered with the server. handlerReg stores them
	 * on success, so they must be set before its request is sent.
	 */
	private String buyTypeR;
	private String userFinishDateStr;
	private List<String[]> unkouAdapterList=new ArrayList<String[]>();
	private Timer timer ;
	private BillingClient mBillingClient;
	/**
	 * Count of pending server requests and handler steps. Every increment must be matched by
	 * exactly one decrement in the matching handler or dialog button, or checkAllFinished never
	 * moves on.
	 */
	private int mHandlerSum = 0;
	/**
	 * Count of pending billing steps and billing-related dialogs. It is released in the billing
	 * callbacks or by the close button of showErrMsg.
	 */
	private int mIabHelperSum = 0;
	/**
	 * Stored purchase type read by handlerNowDate. "-1" marks the trial set from the trial reply,
	 * "-2" a first install still awaiting that reply, and "0" the type checked against the
	 * auto-renewing subscription; other values come from PurchaseUtility.getPurchaseType.
	 */
	private String kakinType;
	/**
	 * Set at the end of onResume so that a handler finishing early cannot trigger moveActivity
	 * before every request of onResume has been counted.
	 */
	private Boolean resumeEnd = false;
	private Handler handlerNowDate;
	private static final int DIALOG_ID = 0;
	private TextView textView;
	private TextView dt00100_text1;
	private EditText edit1_2;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferencesUnkou;
	private SharedPreferences sharedPreferencesIMG;
	private SharedPreferences.Editor editor;
	private ImageView imageBookmark;
	private Button imageBack;
	private Button button13_1;
	private LinearLayout menu;
	private String[][] area;
	private boolean menuClickFlag = false;
	/**
	 * Set by handler00102 when the server's flag is "1". It makes moveActivity show the update
	 * dialog instead of going on.
	 */
	private Boolean updateFlag = false;
	private View view100;
	private TextView title;
	private LinearLayout jrImage;
	private static String urlName_koshin;
	private static String urlPassword_koshin;
	private ProgressBar mBusyIndicator;
	private View view500;
	private ProgressDialog waitingDialog;

	private static String unkouCSVData;
	private static String unkouLineCSVData;

	private Bitmap bitMap;
	private String jrURLStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and only touches files, removing any PDF cache folder left
		// from an earlier run.
		checkPDFcache();

		// Copies density into scaledDensity so sp text sizes ignore the system font scale. The
		// same step is repeated in onResume so it still holds when the activity comes back.
		getBaseContext().getResources().getDisplayMetrics().scaledDensity = getBaseContext().getResources().getDisplayMetrics().density;// 文字の大きさ指定
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sliding_view);
		context = this;
		manager = new LocalActivityManager(this,true);
		manager.dispatchCreate(savedInstanceState);

		/*画面初期化*/
		init();
		// Must follow init, which inflates view100 and finds jrImage, both of which the cached
		// image display needs.
		requestJRImageURL();

		//読み込み中インジケーターを表示する
		LinearLayout layout = (LinearLayout)view100.findViewById(R.id.viewLoad);
		// The spinner stays in the viewLoad area until showMessage or the update dialog in
		// moveActivity removes it.
		mBusyIndicator = new ProgressBar(this,null);
		mBusyIndicator.setIndeterminate(true);
		layout.addView(mBusyIndicator);
	}

	/**
	 * Deletes the digitalJikokuhyoPDFcache folder under the app files directory, with all its
	 * contents, if it exists.
	 */
	private void checkPDFcache(){
		//PDFキャッシュファイル取得
		String path = getApplicationContext().getFilesDir().getAbsolutePath();//Androidデータ保存用
		path = path + "/digitalJikokuhyoPDFcache";
		File fileCacheNotClose = new File(path);
		delete(fileCacheNotClose);

	}



	/**
	 * Renames the target to its path plus the current millisecond time before deleting, so the
	 * original path is free at once even while a large tree is still being removed. A missing file
	 * returns at once. If the rename fails, the renamed path does not exist, neither branch runs
	 * and nothing is deleted.
	 */
	public static void delete(File file) {

		if (!file.exists()) {
			return;
		}

		// 削除ファイル変数
		File fileDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());

		// ファイル名を変更
		file.renameTo(fileDelete);

		// ファイルの場合
		if (fileDelete.isFile()) {
			fileDelete.delete();

			// ディレクトリの場合
		} else if (fileDelete.isDirectory()) {

			File[] deleteFiles = fileDelete.listFiles();

			// ディレクトリが空の場合削除
			if (deleteFiles == null || deleteFiles.length == 0) {
				fileDelete.delete();

				// 子ファイルが存在する場合
			} else {
				// 子ファイルを削除
				for (int i = 0; i < deleteFiles.length; i++) {
					// Recurses so each child, file or folder, is renamed and removed the same way
					// before the now-empty folder itself is deleted.
					delete(deleteFiles[i]);
				}
				// ディレクトリを削除
				fileDelete.delete();
			}
		}
	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup content_parent = (ViewGroup)findViewById(R.id.content_frame);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ViewGroup content_parent = (ViewGroup)findViewById(R.id.content_frame);
	}

	@Override
	protected void onResume() {
		getBaseContext().getResources().getDisplayMetrics().scaledDensity = getBaseContext().getResources().getDisplayMetrics().density;// 文字の大きさ指定

		super.onResume();
		/*利用履歴の保存*/
		saveRiyoHistory();

		/*ログの送信*/
		menuClickFlag = false;
		// Uploads the history row that saveRiyoHistory appended just above, together with any
		// earlier entries still waiting.
		sendLog();



		//////////////////体験期間、有償期間かどうかを判断////////////////////////////////////
		String defaultDate = CommonUtility.getStrProperty(this, R.string.Comm_DT02500_Setting_File, this.getString(R.string.dt02500_kakin_type));

		// The pager holds only view100, so this is page 0. The campaign check runs when the stored
		// remaining days are negative or cannot be parsed: for example "-1" after a first install,
		// or an empty value that makes parseInt throw.
		if(viewPager.getCurrentItem() == 0){
			try {
				int remainDays = Integer.parseInt(CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days)));
				if(remainDays < 0){
					mHandlerSum++;
					// Uses a 20000 ms timeout. handlerCheckFreeCampaign releases the count taken
					// just above.
					CommonUtility.requestCsv(this, "https://api.timetable.example/free/free.html" ,"",20000, handlerCheckFreeCampaign, false);
				}
			} catch (Exception e) {
				mHandlerSum++;
				CommonUtility.requestCsv(this, "https://api.timetable.example/free/free.html" ,"",20000, handlerCheckFreeCampaign, false);
			}
		}




		// Runs after CommonUtility.updateNowTime stores today's date. It turns the stored trial or
		// paid end date into remaining days and then decides whether to warn, re-check the
		// subscription or block.
		Handler handler = new Handler() {
			public void handleMessage(Message msg){
				//残日数を計算し表示する
				String todayStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));
				String endDayStr = "";
				//残日数計算///////////////////
				if("-1".equals(kakinType)){//体験期間
					endDayStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_free_endDate));
				}else{//有償期間
					endDayStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate));
				}

				try {
					Log.v("endDayStr",endDayStr);
					Log.v("todayStr",todayStr);
					long aint;
					// The last argument of getDistanceDays selects whether the start day is
					// excluded. The paid type "0" passes 0 and every other type passes 1.
					if("0".equals(kakinType)){//有償
						aint = CommonUtility.getDistanceDays(endDayStr, todayStr, 0);
					}else{
						aint = CommonUtility.getDistanceDays(endDayStr, todayStr, 1);
					}

					Log.v("remainDays",Long.toString(aint));
					// The next onResume parses this stored value, so a negative result here
					// triggers the campaign check on the next visit.
					CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days), Long.toString(aint));

					// Not expired: with 0 to 7 days left the near-expiry message is shown, except
					// for type "0" when its purchase period is under 7 days. For example, 3 days
					// left on a ticket warns, while 10 days left does nothing.
					if(aint >= 0){
						//残り7日以内の場合、期限切れ間近のメッセージを表示する
						if(aint <= 7){
							int period = PurchaseUtility.getPeriodOfPurchaseType(kakinType);
							if("0".equals(kakinType) && period < 7){
								return;
							}
							// Taken for the dialog; only its close button releases it.
							mIabHelperSum++;
							showErrMsg(getString(R.string.Message_M0040));
						}
						return;
					}

					//期限が切れた場合

					//自動更新購入の場合///////////////////
					if("0".equals(kakinType)){//有償
						// An expired auto-renewing type reconnects to billing, and
						// dealUpdateAutoRenewable either stores a later end date or shows the
						// expiry message.
						mIabHelperSum++;
						dealGooglePlayConnect(new BillingClientStateListener() {
							@Override
							public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
								if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
									//自動更新型の購入状態の更新///////////////////
									dealUpdateAutoRenewable();
								}
							}

							@Override
							public void onBillingServiceDisconnected() {
							}
						});
						return;
					}else{
						//キャンペーン期間を確認///////////////////
						String startTime = CommonUtility.getStrProperty(context, R.string.Comm_DT00100_Setting_File, context.getString(R.string.Comm_DT00100_freeStart));
						String endTime = CommonUtility.getStrProperty(context, R.string.Comm_DT00100_Setting_File, context.getString(R.string.Comm_DT00100_freeEnd));
						// Compared as long numbers with the campaign start and end that
						// handlerCheckFreeCampaign stored earlier.
						long nowTime = Long.parseLong(CommonUtility.getCurrentFormatDateYMDHM());
						// Inside the free campaign window, an expired trial or ticket is let
						// through without a message. An empty stored start skips the window and
						// the message is shown.
						if(CommonUtility.isNotEmpty(startTime) && Long.parseLong(startTime) <= nowTime && nowTime <= Long.parseLong(endTime)){
							//キャンペーン開始~終了日時の範囲内
							return;
						}
						String message;
						if("-1".equals(kakinType)){//体験期間
							message = getString(R.string.Message_M0039);
						}else{
							message = getString(R.string.Message_M0041);
						}
						mIabHelperSum++;
						showErrMsg(message);
						return;
					}

				} catch (Exception e) {
					// Parse failures of the stored dates land here and are only logged. The
					// finally block still releases the count so the screen can move on.
					e.printStackTrace();
					Log.v("remainDays", e.toString());
				}finally{
					// Releases the count taken when updateNowTime was called with this handler.
					mHandlerSum--;
					checkAllFinished();
				}
			}
		};

		// Decides whether today's date must be refreshed through updateNowTime before the
		// remaining days are computed. It is reached either straight from onResume or after
		// handlerGetTrial has stored the trial end date.
		handlerNowDate = new Handler(){
			@Override
			public void handleMessage(Message msg){
				//有料体験期限をチェックする

				///残日数を計算する

				//有料体験期限が切れた場合、更新、残日数の更新をする
				kakinType = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type));
				// Only the first 8 characters of these values are compared below. Two values that
				// differ only after the eighth character count as the same day.
				String todayStr = CommonUtility.getCurrentFormatDateYMDHM();
				String dtNowDate = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));
				String dtPayEndDate = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate));
				if(CommonUtility.isEmpty(dtNowDate)){
					mHandlerSum++;
					CommonUtility.updateNowTime((Activity) context, handler);
				}else{
					if(todayStr.substring(0, 8).equals(dtNowDate.substring(0, 8))){
						//nowDateが今日の場合、更新しない

						//有料型の場合、期限切れの場合
						if("0".equals(kakinType) && dtPayEndDate.substring(0, 8).equals(dtNowDate.substring(0,8))){
							// Same day, but the paid end date falls on the stored day as well, so
							// the time is refreshed to let the local handler check the expiry.
							mHandlerSum++;
							CommonUtility.updateNowTime((Activity) context, handler);
						}

					}else{
						//nowDateが今日ではない場合
						//現在日時を更新
						mHandlerSum++;
						CommonUtility.updateNowTime((Activity) context, handler);
					}
				}

				// Releases the count taken by whoever sent this message: onResume's else branch,
				// or the trial request whose reply handlerGetTrial forwarded here.
				mHandlerSum--;
				checkAllFinished();
			}
		};

		/*初回起動かどうかのチェック*/

		if(CommonUtility.isEmpty(defaultDate) || "-2".equals(defaultDate)){


			// Reached when the stored type read into defaultDate is empty or "-2", meaning trial
			// info was never received. The device identifier is sent encrypted by
			// CommonUtility.Encrypt when present, and empty otherwise.
			String macAddress = CommonUtility.getLocalMacAddress(this);
			String cashParams = "device_id=" + (macAddress.length()!=0?CommonUtility.Encrypt(macAddress, null):"");

			//一番最初のインストールなので、残日数を-1にセットする
			Context mContext = this.context;
			// Remaining days of -1 make the next onResume run the campaign check. Type "-2" marks
			// the first install until handlerGetTrial stores "-1".
			CommonUtility.setStrProperty(mContext, R.string.Comm_DT02500_Setting_File, mContext.getString(R.string.dt02500_kakin_remain_Days), "-1");
			CommonUtility.setStrProperty(this, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), "-2");
			mHandlerSum++;
			CommonUtility.requestCsv(this,"https://api.timetable.example/reg/getTrialInfoTokyo.php",cashParams,1000* 20, handlerGetTrial, false);
		}else{
			mHandlerSum++;
			Message msgKakin = new Message();
			handlerNowDate.sendMessage(msgKakin);
		}


		//購入情報のチェック///////////////////////////
		//決済データチェック　///////////////////////////
		buyTypeR = CommonUtility.getStrProperty(this.context, R.string.Comm_DT02500_Setting_File, this.getString(R.string.dt02500_kakin_user_buyType_re));
		// A non-empty pending purchase type and expiry mean an earlier registration failed in
		// handlerReg. In that case the else branch sends them again instead of querying the store.
		userFinishDateStr = CommonUtility.getStrProperty(this.context, R.string.Comm_DT02500_Setting_File, this.getString(R.string.dt02500_kakin_user_finish_Date));
		if(CommonUtility.isEmpty(buyTypeR)||CommonUtility.isEmpty(userFinishDateStr)){
			// Released in onBillingSetupFinished whatever its result, before the asynchronous
			// purchase query answers. checkPurchase takes its own mHandlerSum count if it
			// registers a purchase.
			mIabHelperSum++;
			dealGooglePlayConnect(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
								// Only one-time period tickets are passed on. The product ID is
								// read from the first SKU of each purchase.
								if(list != null && list.size() > 0){
									//購入情報がある場合///////////////////
									for(Purchase purchase:list){
										//期間チケットかチェックする
										if("jp.co.zallador.digitaltokyotimetablepro.7day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.14day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.30day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.90day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.180day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.365day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.inbound.14day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.inbound.30day".equals(purchase.getSkus().get(0))
												|| "jp.co.zallador.digitaltokyotimetablepro.inbound.365day".equals(purchase.getSkus().get(0))){
											checkPurchase(purchase);
										}
									}
								}
							}
						});
					}
					mIabHelperSum--;
					checkAllFinished();
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}else{
			//購入情報がある場合
			waitingDialog = new ProgressDialog(context);
			// The non-cancelable spinner blocks the screen until handlerReg dismisses it on the
			// server's reply.
			waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitingDialog.setTitle(R.string.Message_M0061_title);
			waitingDialog.setMessage(getString(R.string.Message_M0061_content));
			waitingDialog.setCancelable(false);
			waitingDialog.show();
			// The pending type and expiry are sent as form parameters, with os_type fixed at 1.
			String cashParams = "os_type=1&purchase_type="+buyTypeR+"&expire_date="+userFinishDateStr;
			mHandlerSum++;
			CommonUtility.requestCsv((Activity)context, "https://api.timetable.example/reg/regPurchaseInfoTokyo.php",cashParams,1000* 20, handlerReg, false);
		}

		// From here on, a handler whose release brings both counts to zero moves to the next
		// screen.
		resumeEnd = true;
	}

	/**
	 * Synchronized so callers see consistent counts. moveActivity runs each time both counts are
	 * zero with resumeEnd set. For example, with a known trial and no pending purchase, the image,
	 * update, upload and now-date steps each hold a count until their handlers release them.
	 */
	private synchronized void checkAllFinished(){
		Log.v("checkAllFinished","mHandlerSum："+mHandlerSum+" mIabHelperSum："+mIabHelperSum+" resumeEnd："+resumeEnd);
		//すべての非同期処理が終わった場合、次の画面へ移動する
		if(mHandlerSum == 0 && mIabHelperSum == 0 && resumeEnd){
			moveActivity();
		}
	}

	/*ログ送信処理*/
	private void sendLog(){
		// Snapshots the current history into a file named after the history file plus the current
		// time, then empties the main file. This keeps lines written during the upload from being
		// sent twice or lost.
		List<String[]> dataRiyoHistory = CommonUtility.readFileLst(context, R.string.Comm_Riyo_History_File);
		String fileTime = CommonUtility.getCurrentFormatDate();
		CommonUtility.writeFile(context, getString(R.string.Comm_Riyo_History_File) + fileTime, dataRiyoHistory, Context.MODE_APPEND);
		CommonUtility.writeFile(context, getString(R.string.Comm_Riyo_History_File), "", Context.MODE_PRIVATE);

		// Created on the main thread, so the result is handled there even though the upload runs
		// on a worker thread.
		final Handler handlerRiyo = new Handler(){
			public void handleMessage(Message msg) {
				final Boolean mSuccess = (Boolean)msg.obj;

				// On success, only this run's snapshot is removed.
				if(mSuccess){
					deleteFile(getString(R.string.Comm_Riyo_History_File) + fileTime);
				}else{
					// On failure, every file whose name contains the history file name (the main
					// file and any leftover snapshots) is merged back into the main file, and the
					// snapshots are deleted. The entries are then retried on the next upload.
					List<String[]> message = new ArrayList<String[]>();
					String[] fileList = fileList();
					for(String file : fileList){
						if(file.contains(getString(R.string.Comm_Riyo_History_File))){
							message.addAll(CommonUtility.readFileLst(context, file));
						}
					}
					CommonUtility.writeFile(context, getString(R.string.Comm_Riyo_History_File), message, Context.MODE_PRIVATE);

					for(String file : fileList){
						if(file.contains(getString(R.string.Comm_Riyo_History_File)) && !file.equals(getString(R.string.Comm_Riyo_History_File))){
							deleteFile(file);
						}
					}
				}
				mHandlerSum--;
				checkAllFinished();
			}
		};

		// Counted before the thread starts so checkAllFinished cannot pass while the upload is in
		// flight; handlerRiyo releases it.
		mHandlerSum++;
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONArray logs = new JSONArray();
				for(String[] riyoHistory : dataRiyoHistory){
					try {
						JSONObject log = new JSONObject();
						// The first column is URL-encoded as UTF-8 after removing the text "null",
						// and the second column is sent as the timestamp. An entry that fails to
						// encode is skipped and the rest are still sent.
						log.put("log", URLEncoder.encode(riyoHistory[0].replaceAll("null", ""), "UTF-8"));
						log.put("timestamp", riyoHistory[1]);
						logs.put(log);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				Log.v("logs",logs.toString());
				try{
					// Any exception from the request is reported as a failure, so handlerRiyo
					// still runs and releases the count.
					boolean success = sendHttpClientPOSTRequest("https://api.timetable.example/log/log_reception.php", logs, "UTF-8");
					Message msg = new Message();
					msg.obj = Boolean.valueOf(success);
					handlerRiyo.sendMessage(msg);
				}catch(Exception e){
					Log.v("Exception",e.toString());
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = Boolean.valueOf(false);
					handlerRiyo.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the JSON array as the request body and returns true only on HTTP 200. Other codes are
	 * logged and return false, while network errors are thrown to the caller. A user:password part
	 * between "//" and "@" is removed from the URL and sent as a Basic Authorization header
	 * instead.
	 */
	private static boolean sendHttpClientPOSTRequest(String targetUrl, final JSONArray logs, String charset) throws Exception {
		String realUrl = targetUrl;

		String userName = "";
		String password = "";
		if(targetUrl.contains("@")){
			realUrl = targetUrl.substring(targetUrl.indexOf("//") + 2, targetUrl.indexOf("@"));
			userName = realUrl.split(":")[0];
			password = realUrl.split(":")[1];
			realUrl = targetUrl.replaceAll("(?<=//).*@", "");
		}


		HttpPost request = new HttpPost(realUrl);

		StringEntity entity = new StringEntity(logs.toString());
		entity.setContentEncoding(charset);
		entity.setContentType("application/json");
		request.setEntity(entity);

		final HttpParams CONNECTION_PARAMS = new BasicHttpParams();
		// Both the connection and each read time out after 20 seconds.
		HttpConnectionParams.setConnectionTimeout(CONNECTION_PARAMS,20000);//接続時の最大待ち時間
		HttpConnectionParams.setSoTimeout(CONNECTION_PARAMS,20000);//データ取得の最大待ち時間
		HttpClient httpClient = new DefaultHttpClient(CONNECTION_PARAMS);

		if(CommonUtility.isNotEmpty(userName)){
			request.addHeader("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		}

		HttpResponse response = httpClient.execute(request);

        int code = response.getStatusLine().getStatusCode();
        if(code == 200){
        	return true;
        }
        Log.v("response", String.valueOf(response.getStatusLine().getStatusCode()));
        return false;
	}

	@Override
	protected void onDestroy() {
		Log.v("DT00100","onDestroy");
		super.onDestroy();
	}

	/** 購入情報チェック */
	private void checkPurchase(final Purchase purchase) {
		// Turns a one-time ticket into a purchase type and an expiry, computed as the purchase
		// time plus the ticket's period in days. It then either consumes the ticket or registers
		// it with the server.
		if(purchase == null){
			return;
		}
		buyTypeR = PurchaseUtility.getPurchaseType(purchase.getSkus().get(0));
		//消費型の場合
		int appedPeriod = PurchaseUtility.getPeriodOfPurchaseType(buyTypeR);
		// Overwrites the shared buyTypeR and userFinishDateStr, which handlerReg stores once the
		// server accepts the registration.
		userFinishDateStr = PurchaseUtility.getAppendedDay(PurchaseUtility.long2String(purchase.getPurchaseTime(), "yyyyMMddHHmm"), 0, appedPeriod);//購入日時から有効期限日時に変換する

		String userFinishDateStrPref = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, this.getString(R.string.dt02500_kakin_pay_endDate));
		// If the expiry cannot be computed, or is not later than the stored paid end date, the
		// ticket is treated as already applied and is only consumed. For example, a computed end
		// equal to the stored end is consumed, and one later is registered.
		if(CommonUtility.isEmpty(userFinishDateStr) || (CommonUtility.isNotEmpty(userFinishDateStrPref) && Long.parseLong(userFinishDateStr) <= Long.parseLong(userFinishDateStrPref))){
			//消耗サービスの場合
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();

			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
					//処理なし
				}
			};

			// Consuming lets the same one-time product be bought again; the result is ignored.
			mBillingClient.consumeAsync(consumeParams, listener);
			return;
		}

		//購入情報をサーバーに登録する
		waitingDialog = new ProgressDialog(context);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setTitle(R.string.Message_M0061_title);
		waitingDialog.setMessage(getString(R.string.Message_M0061_content));
		waitingDialog.setCancelable(false);
		waitingDialog.show();
		String cashParams = "os_type=1&purchase_type="+buyTypeR+"&expire_date="+userFinishDateStr;
		// Released by the OK button of the dialog that handlerReg shows.
		mHandlerSum++;
		CommonUtility.requestCsv((Activity)context, "https://api.timetable.example/reg/regPurchaseInfoTokyo.php",cashParams,1000* 20, handlerReg, false);
	}

	/** クーポン消費 */
	private void consumeCoupon(Purchase purchase){
		if(purchase == null){
			return;
		}

		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
				//処理なし
			}
		};

		mBillingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Handles the registration reply. A non-zero arg1 with a first line of "0" means success, and
	 * the second line then carries the purchase ID.
	 */
	final Handler handlerReg = new Handler(){
		public void handleMessage(Message msg) {
			if(waitingDialog != null && !isFinishing()){
				waitingDialog.dismiss();
			}
			String resultStr = msg.obj.toString();
			String[] results = resultStr.split("\n");
			if((msg.arg1!=0) && "0".equals(results[0])){
				//サーバーの登録が成功した場合、ローカルの値をセット
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), buyTypeR);
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate), userFinishDateStr);
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyID),results[1]);
				// Clearing the pending values stops onResume from sending this registration again.
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType_re),"");
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_finish_Date),"");

				//チェック後の処理///////////////////////////////////
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage(getString(R.string.Message_M0046));
				ad.setCancelable(false);
				ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The count is released only when the user closes the message, so
						// moveActivity waits for it.
						mHandlerSum--;
						checkAllFinished();
					}
				});
				ad.create().show();

				//////////////////////////////////////////////////

				//残日数の更新///////////////////////////
				String todayStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));
				try {
					// Types other than "0" exclude the start day, matching the rule in onResume's
					// remaining-day handler.
					boolean isExcludeStartDate = !"0".equals(buyTypeR);
					long aint = CommonUtility.getDistanceDays(userFinishDateStr, todayStr, isExcludeStartDate ? 1 : 0);//(endDay, startDay, isExcludeStartDate)
					Log.v("remainDays",Long.toString(aint));
					CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days), Long.toString(aint));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//ローカルの値をセット（次回登録用)
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType_re), buyTypeR);
				// Kept as pending values so the next onResume retries the registration instead of
				// querying the store.
				CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_finish_Date), userFinishDateStr);


				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage(getString(R.string.Message_M0050));

				ad.setCancelable(false);
				ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandlerSum--;
						checkAllFinished();
					}
				});
				ad.create().show();

			}
		}
	};


	/**
	 * Reply to the trial request. A non-zero arg1 with a first line of "0" or "5" is success, and
	 * the second line holds the trial end as yyyy-MM-dd HH:mm:ss.
	 */
	final Handler handlerGetTrial = new Handler(){
		public void handleMessage(Message message) {
			final Message msg = message;
			String resultStr = msg.obj.toString();
			final String[] results = resultStr.split("\n");
			if((msg.arg1!=0) && ("0".equals(results[0]) || "5".equals(results[0]))){
				if("6".equals(results[0])){
					//キャンペーンのメッセージを表示
					DialogUtils.showSimpleAlert((Activity)DT00100.this,getString(R.string.Message_M0038), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//トライアル情報をセット
							CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), "-1");
							String dateStr = results[1];
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date d = sdf.parse(dateStr);
								String endDate = CommonUtility.getFormatString(d, "yyyyMMddHHmm");
								CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_free_endDate), endDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							handlerNowDate.sendMessage(msg);
						}
					});
				}else{
					//トライアル情報をセット
					CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), "-1");
					// Marks the trial, stores its end reformatted to yyyyMMddHHmm, and forwards to
					// handlerNowDate, which then releases the count taken for this request. A date
					// that fails to parse leaves the free end date unset while the type still
					// becomes "-1".
					String dateStr = results[1];
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = sdf.parse(dateStr);
						String endDate = CommonUtility.getFormatString(d, "yyyyMMddHHmm");
						CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_free_endDate), endDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Message msgKakin = new Message();
					handlerNowDate.sendMessage(msgKakin);
				}
			}else{
				// On failure the type stays "-2", so the next onResume asks for trial info again.
				// The count is released when the message is closed.
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage(getString(R.string.Message_M0066));
				ad.setCancelable(false);
				ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandlerSum--;
						checkAllFinished();
					}
				});
				ad.create().show();
			}
		}
	};


	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("DT00100","onRestart");
		super.onRestart();
	}

	@Override
	public void finish() {
		Log.v("DT00100","finish");
		super.finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private View getView(String id,Intent intent){
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Builds the one-page pager from dt00100, resets the DT00300 text size setting to normal,
	 * saves the area table and copies bundled data files. view100 and jrImage must be ready here
	 * before requestJRImageURL runs.
	 */
	private void init() {

		viewPager = (DT00100ViewPager) findViewById(R.id.dt00100_viewpager);


		LayoutInflater inflater = getLayoutInflater();
		view100 = LayoutInflater.from(this).inflate(R.layout.dt00100,null);

		// Any failure while storing the size setting is ignored.
		try {
			CommonUtility.setStrProperty(this, R.string.file_activity_dt00300_settings, this.getString(R.string.title_dt00300_size), this.getString(R.string.title_dt00300_normal));
		} catch (Exception e1) {
		}

		List<View> listViews = new ArrayList<View>();

		listViews.add(view100);


		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(listViews);
		viewPager.setAdapter(myViewPagerAdapter);

		//FrameLayout
		FrameLayout framelayout = (FrameLayout) findViewById(R.id.content_frame);
		jrImage = (LinearLayout)view100.findViewById(R.id.dt00100_1_1);


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		context.getPackageManager();



		// Each row pairs a localized area label with its fixed area code. writeFile stores the
		// rows as label to code.
		area = new String[][]{
				{getString(R.string.title_dt00300_shinKanSen),"SHINKANSEN"},//新幹線
				{getString(R.string.title_dt00300_hoKkaiDo),"HOKKAIDO"},//北海道
				{getString(R.string.title_dt00300_toHoKu),"TOHOKU"},//東北
				{getString(R.string.title_dt00300_kanToKoShiNeTsu),"KANTOKOSHINETSU"},//関東・甲信越
				{getString(R.string.title_dt00300_shiNeTsu),"SHINETSU"},//信越
				{getString(R.string.title_dt00300_toKai),"TOKAI"},//東海
				{getString(R.string.title_dt00300_hoKuRiKu),"HOKURIKU"},//北陸
				{getString(R.string.title_dt00300_kinKi),"KINKI"},//近畿
				{getString(R.string.title_dt00300_chuGoKo),"CHUGOKU"},//中国
				{getString(R.string.title_dt00300_shiKoKu),"SHIKOKU"},//四国
				{getString(R.string.title_dt00300_kyuSyu),"KYUSYU"}//九州

		};

		// Must follow the area table above, since writeFile reads area.
		writeFile(getString(R.string.file_activity_dt00300_unkouID));//エリア情報をローカルにセットする

		copyDatFile();//駅データファイルをコピー

		LinearLayout menuShinKanSen = (LinearLayout) inflater.inflate(R.layout.dt00100_imageview_item, null);
	}

	/**
	 * Appends one history row of the form gamenid=DT00100&bookmark_gamenid=<types>&os_type=2, plus
	 * the current time. Bookmark types are joined with "|": for example, types A and B give A|B,
	 * and no bookmarks leave the value empty.
	 */
	private void saveRiyoHistory(){
		List<Map<String, Object>> bookMarkData = getBoomarkData();

		//お気に入り/////////
		StringBuilder bookMarkStr = new StringBuilder();
		for(Map<String, Object> one : bookMarkData){
			bookMarkStr.append(one.get("type"));
			bookMarkStr.append("|");
		}
		String bookMarkStrStart = bookMarkStr.toString();
		if(bookMarkStrStart.endsWith("|")){
			bookMarkStrStart = bookMarkStrStart.substring(0, bookMarkStrStart.length()-1);
		}

		//利用履歴を出力する
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid");
		sb.append("=");
		sb.append("DT00100");
		sb.append("&");
		sb.append("bookmark_gamenid");
		sb.append("=");
		sb.append(bookMarkStrStart);
		sb.append("&");
		sb.append("os_type");
		sb.append("=");
		sb.append("2");//Android

		Log.v("DT00100RIYO", sb.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{sb.toString(),CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);

	}

	/**
	 * Starts the JSE00101 request and, in the meantime, shows the image cached from the previous
	 * run. Its file path is kept under imgURL in the IMG preferences.
	 */
	private void requestJRImageURL(){

		Map<String,String> cashParams = new HashMap<String,String>();
		cashParams.put("target", "JSE00101");

		mHandlerSum++;
		testCSVload(cashParams,handler00101);

		sharedPreferencesIMG = context.getSharedPreferences("IMG",context.MODE_PRIVATE);
		String iRURL = sharedPreferencesIMG.getString("imgURL","");
		try {
			//Local Cache
			bitMap = BitmapFactory.decodeFile(iRURL);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		// An empty or unreadable path makes decodeFile return null, and the background then stays
		// unchanged.
		if(bitMap != null){
			BitmapDrawable bp = new BitmapDrawable(getResources(), bitMap);
			jrImage.setBackgroundDrawable(bp);
		}
	}

	private JSE00101DTO analyzeJSE00101Csv(String result){
		String[] entityList = result.split("\n");
		JSE00101DTO dto = new JSE00101DTO();

		//エラーコード
		ErrorJoho errorJoho = new ErrorJoho(entityList[1]);
		dto.errorJoho = errorJoho;
		if (!"0".equals(errorJoho.getErrCode())) {
			int currentIndex = viewPager.getCurrentItem();
		}else{
			dto.jrURL = entityList[2];
		}
		return dto;
	}

	/**
	 * Stores each area label as a key with its code as the value, in preferences named by
	 * sFileName.
	 */
	private void writeFile(String sFileName){
		sharedPreferencesUnkou = this.getSharedPreferences(sFileName, MODE_PRIVATE);
		this.editor = sharedPreferencesUnkou.edit();
		for(int i = 0; i < area.length; i++){
			this.editor.putString(area[i][0], area[i][1]);
		}
		// commit writes synchronously, so the table is saved before init goes on.
		this.editor.commit();

	}

	/**
	 * Asks the server for update information, with type "1" when CommonUtility.isInbound is true
	 * and "0" otherwise.
	 */
	private void update(){
		String boolean_Str;
		if(CommonUtility.isInbound()){
			boolean_Str = "1";
		}else{
			boolean_Str = "0";
		}

		Map<String,String> cashParams = new HashMap<String,String>();
		cashParams.put("target", "JSE00102");
		cashParams.put("type", boolean_Str);

		// Released by handler00102 on success, or by the OK button of showMessage when the reply
		// carries an error.
		mHandlerSum++;
		testCSVload(cashParams,handler00102);

	}

	Handler handler00101 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {//Activityが終わった場合、何もしない。Crash防止
				// update is started first so its count is taken before this request's count is
				// released. This keeps the total above zero between the two requests.
				update();
				int errCode = msg.arg1;

				if (errCode == 0){
					mHandlerSum--;
					checkAllFinished();
					return;
				}

				String result = ((String)msg.obj);

				JSE00101DTO dto = analyzeJSE00101Csv(result);

				if (!"0".equals(dto.errorJoho.getErrCode())) {
					mHandlerSum--;
					checkAllFinished();
					return;
				}


				// The returned path is decoded directly as a local file and is also saved below as
				// the cache for the next launch.
				jrURLStr = dto.jrURL;

				try {
					/*ラインバックグランドのイメージ*/
					bitMap = BitmapFactory.decodeFile(jrURLStr);
					BitmapDrawable bp = new BitmapDrawable(getResources(), bitMap);
					jrImage.setBackgroundDrawable(bp);
				} catch (OutOfMemoryError e) {
					System.gc();
				}

				sharedPreferencesIMG = context.getSharedPreferences("IMG",context.MODE_PRIVATE);
				sharedPreferencesIMG.edit().putString("imgURL", jrURLStr).commit();
				mHandlerSum--;
				checkAllFinished();
			}
		}
	};

	Handler handler00102 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {//Activityが終わった場合、何もしない。Crash防止
				int errCode = msg.arg1;
				String result = ((String)msg.obj);
				if (errCode == 0){
					mHandlerSum--;
					checkAllFinished();
					return;
				}

				JSE00102DTO dto = analyzeJSE00102Csv(result);

				// An error is not released here: analyzeJSE00102Csv has already shown the message,
				// and its OK button releases the count.
				if (!"0".equals(dto.errorJoho.getErrCode())) {
					return;
				}

				// A flag of "1" makes moveActivity send the user to the update screen.
				if(dto.Flag.equals("1")){
					updateFlag = true;
				}
				mHandlerSum--;
				checkAllFinished();
			}
		}
	};


	private void moveActivity(){
		String checkValidStr = getIntent().getStringExtra("checkValid");
		// An intent extra checkValid of "1" sends the user to a ticket screen: DT02500 when the
		// stored riyou flag is "true", DT02700 otherwise.
		if("1".equals(checkValidStr)){
			String riyou_flagCondition = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
			if(riyou_flagCondition != null && riyou_flagCondition.equals("true")){
				Intent intent02500;
				intent02500 = new Intent();
				intent02500.setClass(this,DT02500.class);
				intent02500.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent02500.putExtra("firstActivity", "1");
				startActivity(intent02500);
				finish();
			} else {
				Intent intecpt02700;
				intecpt02700 = new Intent();
				intecpt02700.setClass(this,DT02700.class);
				intecpt02700.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intecpt02700.putExtra("firstActivity", "1");
				startActivity(intecpt02700);
				finish();
			}
			return;
		}

		if(updateFlag){
			// Posted to the main looper so the dialog is built on the UI thread, whichever thread
			// reached checkAllFinished.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post( ()-> {
				try {
					LinearLayout layout = (LinearLayout)view100.findViewById(R.id.viewLoad);
					layout.removeView(mBusyIndicator);
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setMessage(getString(R.string.Message_M0075a)+"\u3000\u3000\u3000\u3000\u3000\u3000\n"+getString(R.string.Message_M0075b));
					ad.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, DT01200.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("firstActivity", "1");
							startActivity(intent);
							finish();
						}
					});
					AlertDialog dialog = ad.create();
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}else{
			// The bookmark is a comma-separated value. Index 2 holds the screen ID and index 3
			// optional params, so at least four fields are needed.
			String bookMark = CommonUtility.getStrProperty(context, R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark));
			Intent intent = new Intent();
			if(bookMark.isEmpty()){//ない場合
				intent.setClass(this, ActivityGroupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("firstActivity", "1");
				startActivity(intent);
				finish();
			}else{//あり
				String[] bookMarks = bookMark.split(",");
				if(!bookMarks[2].isEmpty()){
					try {
						// DT00500 and DT00600 open inside ActivityGroupActivity through
						// nextGamenID. Any other ID is loaded as an activity class of that name in
						// this package.
						if(bookMarks[2].equals("DT00500")){
							intent.setClass(this, ActivityGroupActivity.class);
							intent.putExtra("nextGamenID", "DT00500");
						}else if(bookMarks[2].equals("DT00600")){
							intent.setClass(this, ActivityGroupActivity.class);
							intent.putExtra("nextGamenID", "DT00600");
						}else{
							intent.setClass(this, Class.forName("jp.co.zallador.DigitalTokyoTimetablePro.activity." + bookMarks[2]));
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				if(!bookMarks[3].isEmpty()){
					intent.putExtra("params", bookMarks[3]);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("firstActivity", "1");
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Messageを表示する
	 * @param message
	 */
	private void showMessage(String message){
		// Removes the spinner, or hides it if removal fails, and shows a non-cancelable alert. Its
		// OK button releases one mHandlerSum count, the one held by the failed request.
		if (!isFinishing()) {//Activityが終わった場合、何もしない。Crash防止
			LinearLayout layout = (LinearLayout)view100.findViewById(R.id.viewLoad);
			try {
				layout.removeView(mBusyIndicator);
			} catch (Exception e) {
				mBusyIndicator.setVisibility(View.GONE);
			}

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(false)
			.setMessage(message)
			.setPositiveButton(getString(R.string.Comm_btnOk_txt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mHandlerSum--;
					checkAllFinished();
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * CSV文字列を解析して「DTOオブジェクト」に格納する
	 * @param result CSV文字列
	 * @return {@link JSE00102DTO} DTOオブジェクト
	 */

	public JSE00102DTO analyzeJSE00102Csv(String result){
		String[] entityList = result.split("\n");
		JSE00102DTO dto = new JSE00102DTO();

		//エラーコード
		ErrorJoho errorJoho = new ErrorJoho(entityList[1]);
		dto.errorJoho = errorJoho;
		if (!"0".equals(errorJoho.getErrCode())) {
			int currentIndex = viewPager.getCurrentItem();
			if (currentIndex == 0) {
				showMessage(errorJoho.getErrMsg());
			}
		}else{
			//バージョン
			String[] PublishedRe = entityList[2].split(",",-1);
			// split with -1 keeps empty trailing fields, so "1," gives flag "1" and an empty
			// version. A single field sets only the flag and leaves the version unset.
			if(PublishedRe.length < 2){
				dto.Flag = PublishedRe[0] ;
			}else{
				dto.Flag = PublishedRe[0] ;
				dto.version = PublishedRe[1];
			}
			//アップデートメッセージ
			int updatesize = Integer.valueOf(entityList[3]);
			dto.count = updatesize;
			dto.updateLabel = new String[updatesize];
			dto.updateSize = new String[updatesize];

			int index = 4;//リストはロードされるindex
			for(int i =0; i<updatesize; i++){
				String[] labelList = entityList[index+i].split(",",-1);
				dto.updateLabel[i] = labelList[0];
				dto.updateSize[i] = labelList[1];
			}
		}

		return dto;
	}

	/* /data/data/dat file */
	private void copyDatFile() {
		// Creates the jse_data and img_jr folders under the app files directory. It then copies
		// bundled assets whose names contain "version" and one of .dat, .add or .ext into the
		// files directory root.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			//assetsフォルダーのファイル一覧を取得
			String[] fileNames = getAssets().list("");

			//jse_dataファイル作成
			String path = getApplicationContext().getFilesDir().getAbsolutePath();//Androidデータ保存用
			String fullPath = path + "/jse_data";
			File folder = new File(fullPath);
		    if ( (folder.exists() == false) || (folder.isDirectory() == false) ){
		    	folder.mkdirs();
		    }

		  //img_jrファイル作成
		    String path_img_jr = getApplicationContext().getFilesDir().getAbsolutePath();//Androidデータ保存用
		    String fullPath_img_jr = path_img_jr + "/img_jr";
			File folder_img_jr = new File(fullPath_img_jr);
		    if ( (folder_img_jr.exists() == false) || (folder_img_jr.isDirectory() == false) ){
		    	folder_img_jr.mkdirs();
		    }
			if (fileNames == null) {
				return;
			}
			for (int i = 0; i < fileNames.length; i++) {
				//data/data/applicationId/file/data.dat
				if ( (fileNames[i].contains(".dat") || fileNames[i].contains(".add") || fileNames[i].contains(".ext")) && fileNames[i].contains("version") ) {
					// Removing /jse_data gives back the files directory path, so these files land
					// beside that folder, not inside it.
					String replacePDFCache = fullPath.replaceAll("/jse_data", "");
					String datPath = replacePDFCache + "/" + fileNames[i];
					File datFile = new File(datPath);
					// Existing copies are never overwritten, so a file already in place keeps its
					// contents.
					if(!datFile.exists()){
						in = getAssets().open(fileNames[i]);
						out = new FileOutputStream(datFile);
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						out.flush();
						in.close();
						out.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes streams left open by an exception. Closing the ones already closed in the
			// loop has no effect.
			close(in, out);
		}
	}

	private void close(InputStream in, FileOutputStream out) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs CommonUtility.loadCsv off the main thread and posts its result as obj, with arg1 set to
	 * 1. The receiving handler runs on the thread that created it, which is the main thread for
	 * the handlers here.
	 */
	public class MyThread extends Thread {

		private String cashParams;

		private Handler handler;


		public MyThread(String cashParams,Handler handler) {
			this.cashParams = cashParams;
			this.handler = handler;
		}

		public void run(){
			Message message = new Message();

			//処理開始///
			message.arg1 = 1;
			message.obj = CommonUtility.loadCsv(cashParams);
			handler.sendMessage(message);
		}
	}

	/**
	 * Serves prebuilt views. Each view is its own page key, which isViewFromObject checks by
	 * identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at index 0 of the container and returned as its own key.
			container.addView(mListViews.get(position), 0);
			return mListViews.get ( position ) ;
		}

		public int getCount(){
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}

	private static boolean sendHttpClientGETRequest(String targetUrl, Map<String,String> params, String charset) throws Exception {
		StringBuilder builder = new StringBuilder(targetUrl);
		builder.append("?");
		for(String key : params.keySet()){
			builder.append(key);
			builder.append("=");
			builder.append(URLEncoder.encode(params.get(key), charset));
			builder.append("&");
		}
		builder.deleteCharAt(builder.length()-1);
		String targetUrlStr = builder.toString();

		String realUrl = targetUrlStr;

		String userName = "";
		String password = "";
		if(targetUrlStr.contains("@")){
			realUrl = targetUrlStr.substring(targetUrlStr.indexOf("//") + 2, targetUrlStr.indexOf("@"));
			userName = realUrl.split(":")[0];
			password = realUrl.split(":")[1];
			realUrl = targetUrlStr.replaceAll("(?<=//).*@", "");
		}


		HttpGet request = new HttpGet(realUrl);

		final HttpParams CONNECTION_PARAMS = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(CONNECTION_PARAMS,20000);//接続時の最大待ち時間
		HttpConnectionParams.setSoTimeout(CONNECTION_PARAMS,20000);//データ取得の最大待ち時間
		HttpClient httpClient = new DefaultHttpClient(CONNECTION_PARAMS);

		if(CommonUtility.isNotEmpty(userName)){
			request.addHeader("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		}
		HttpResponse response = httpClient.execute(request);

		if(response.getStatusLine().getStatusCode()==200){
	        unkouCSVData = EntityUtils.toString(response.getEntity(),charset);
        	return true;
		}
		return false;
	}

	private static boolean sendHttpClientPOSTRequest(String targetUrl, Map<String,String> params, String charset) throws Exception {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		for(String key : params.keySet()){
			entityParams.add(new BasicNameValuePair(key, params.get(key)));
		}
		String realUrl = targetUrl;

		String userName = "";
		String password = "";
		if(targetUrl.contains("@")){
			realUrl = targetUrl.substring(targetUrl.indexOf("//") + 2, targetUrl.indexOf("@"));
			userName = realUrl.split(":")[0];
			password = realUrl.split(":")[1];
			realUrl = targetUrl.replaceAll("(?<=//).*@", "");
		}


		HttpPost request = new HttpPost(realUrl);
		request.setEntity(new UrlEncodedFormEntity(entityParams, "shift-jis"));

		final HttpParams CONNECTION_PARAMS = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(CONNECTION_PARAMS,20000);//接続時の最大待ち時間
		HttpConnectionParams.setSoTimeout(CONNECTION_PARAMS,20000);//データ取得の最大待ち時間
		HttpClient httpClient = new DefaultHttpClient(CONNECTION_PARAMS);

		if(CommonUtility.isNotEmpty(userName)){
			request.addHeader("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		}

		HttpResponse response = httpClient.execute(request);

        if(response.getStatusLine().getStatusCode()==200){
    		unkouLineCSVData = EntityUtils.toString(response.getEntity());
        	return true;
        }
		return false;
	}

	/*ブックマークしたファイルの読み込む(先頭9件のみ読み込む)*/
    private List<Map<String, Object>> getBoomarkData(){
        // Reads at most the first 9 rows of the bookmark file and keeps only rows of exactly 5
        // fields, turning %0a back into line breaks. The map keys take columns as they stand:
        // title gets column 0, type column 2 and info column 3.
        List<Map<String, Object>> bookmarkData = new ArrayList<Map<String, Object>>();
        List<String[]> fileList = CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);
		//先頭9件表示
		Integer indexNow = 0;
		int pageCount = fileList.size() - 1;
		if(fileList.size() != 0){
			// indexNow counts up and pageCount counts down from size-1, so the loop stops at 9
			// rows or at the end of the file, whichever comes first. For example, 12 rows read
			// rows 0 to 8, and 4 rows read all 4.
			for(; indexNow < 9 && pageCount >= 0;indexNow++,pageCount--){
				Map<String, Object> bookmark = new HashMap<String, Object>();
				String[] param = fileList.get(indexNow);
				param = fileList.get(indexNow);
				if(param.length == 5 ){
					String url = param[0].replaceAll("%0a", "\n") ;
					String title = param[2].replaceAll("%0a", "\n") ;
					String info = param[3].replaceAll("%0a", "\n") ;
					bookmark.put("title", url);
					bookmark.put("type", title);
					bookmark.put("info", info);
					bookmarkData.add(bookmark);
				}
			}
		}

        return bookmarkData;
    }
    private List<String[]> getUnkouLineData(List<UnkouLine> list){
    	List<String[]> lineList = new ArrayList<String[]>();
    	for(UnkouLine unkouLine : list){
    		StringBuilder buil = new StringBuilder();
    		buil.append(unkouLine.getLineName());
    		if(unkouLine.getJoho().equals("1")){
    			buil.append(" ");
        		buil.append(getString(R.string.ari_activity_dt00100));
    		}else{
    			buil.append(" ");
        		buil.append(getString(R.string.arimasen_activity_dt00100));
    		}
    		lineList.add(new String[]{buil.toString(),unkouLine.getLineName(),"line",unkouLine.getJoho()});
    	}

    	return lineList;
    }

    /**
     * Joins the parameters as key=value&... without URL-encoding and in HashMap order, for example
     * target=JSE00102&type=1 (the order may differ), then runs the request on a MyThread.
     */
    private void testCSVload(Map<String,String> cashParams,Handler handler){
    	StringBuilder builder = new StringBuilder();
		for(String key : cashParams.keySet()){
			builder.append(key);
			builder.append("=");
			builder.append(cashParams.get(key));
			builder.append("&");
		}
		// Removes the trailing "&". An empty map would leave nothing to remove, and
		// deleteCharAt(-1) throws, so at least one entry is required.
		builder.deleteCharAt(builder.length()-1);
		String cashParamsStr = builder.toString();

		new MyThread(cashParamsStr, handler).start();
    }

    /**
     * The reply is start,end as numbers. Both are stored for the campaign check in onResume's
     * handler. When the current time lies between them, a campaign message is shown and its OK
     * button releases the count; a failed or short reply releases the count at once.
     */
    final Handler handlerCheckFreeCampaign = new Handler(){
		public void handleMessage(final Message msg) {
			if(waitingDialog != null && !isFinishing()){
				waitingDialog.dismiss();
			}
			String resultStr = msg.obj.toString();
			String[] results = resultStr.split(",");
			if((msg.arg1!=0) && results.length > 1){
				//キャンペーン期間を取得できた場合

				long starttime = Long.parseLong(results[0]);
				long endtime = Long.parseLong(results[1]);

				long nowTime = Long.parseLong(CommonUtility.getCurrentFormatDateYMDHM());
				// ローカルの値をセット
				CommonUtility.setStrProperty(context, R.string.Comm_DT00100_Setting_File, context.getString(R.string.Comm_DT00100_freeStart),
						Long.toString(starttime));
				CommonUtility.setStrProperty(context, R.string.Comm_DT00100_Setting_File, context.getString(R.string.Comm_DT00100_freeEnd),
						Long.toString(endtime));

				if (starttime <= nowTime && nowTime <= endtime) {
					//チェック後の処理///////////////////////////////////
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setMessage(getString(R.string.Message_M0076a));
					ad.setCancelable(false);
					ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mHandlerSum--;
							checkAllFinished();
						}
					});
					ad.create().show();

					//////////////////////////////////////////////////
				} else {
					mHandlerSum--;
					checkAllFinished();
				}


			}else{
				mHandlerSum--;
				checkAllFinished();
			}
		}
	};

	/**
	 * Builds the billing client once, with this activity as purchases listener and pending
	 * purchases enabled. It starts a connection on every call, and the given listener's setup
	 * callback decides what to query.
	 */
	private void dealGooglePlayConnect(BillingClientStateListener l){
		if(mBillingClient == null){
			mBillingClient = BillingClient.newBuilder(DT00100.this)
					.setListener(this)
					.enablePendingPurchases()
					.build();
		}

		mBillingClient.startConnection(l);
	}

	/**
	 * Looks for the monthly auto-renewing subscription among the subscription purchases. If it is
	 * purchased, a new paid end date is computed from its purchase time with
	 * PurchaseUtility.getAppendedDay and stored, along with the remaining days.
	 */
	private void dealUpdateAutoRenewable(){
		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
				//自動更新型の場合
				if(list != null && list.size() > 0){
					Purchase autoPurchase = null;
					for(Purchase purchase:list){
						//自動更新型かチェックする
						if("jp.co.zallador.digitaltokyotimetablepro.auto.1mon".equals(purchase.getSkus().get(0))){
							autoPurchase = purchase;
							break;
						}
					}
					if(autoPurchase != null){
						if(autoPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
							// An empty result from getAppendedDay means no end date could be made,
							// so the expiry message is shown.
							String appendedDay = PurchaseUtility.getAppendedDay(PurchaseUtility.long2String(autoPurchase.getPurchaseTime(), "yyyyMMddHHmm"), 1, 0);
							if(appendedDay.isEmpty()){
								showErrMsg(getString(R.string.Message_M0041));
								return;
							}
							CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, DT00100.this.getString(R.string.dt02500_kakin_pay_endDate), appendedDay);

							//残日数を計算し表示する
							String todayStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));
							//残日数計算///////////////////
							try {
								long aint = CommonUtility.getDistanceDays(appendedDay, todayStr, 0);//(endDay, startDay, isExcludeStartDate)
								Log.v("remainDays",Long.toString(aint));
								CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days), Long.toString(aint));
								// A negative count shows the expiry message, whose close button
								// releases mIabHelperSum; otherwise the count is released here.
								if(aint < 0){
									showErrMsg(getString(R.string.Message_M0041));
								}else{
									mIabHelperSum--;
									checkAllFinished();
								}

							} catch (Exception e) {
								e.printStackTrace();
								showErrMsg(getString(R.string.Message_M0041));
							}
						}else{
							showErrMsg(getString(R.string.Message_M0041));
						}
					}
				}else{
					showErrMsg(getString(R.string.Message_M0041));
				}

				if(waitingDialog != null && !isFinishing()){
					waitingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Posts to the main looper so it can be called from any thread. The ticket button opens
	 * DT02500 or DT02700, chosen by the stored riyou flag, without releasing mIabHelperSum; only
	 * the close button releases it and lets the screen move on.
	 */
	private void showErrMsg(String message){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post( ()-> {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setMessage(message);
			ad.setCancelable(false);
			ad.setPositiveButton("チケット購入画面",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String riyou_flagCondition = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
					if(riyou_flagCondition != null && riyou_flagCondition.equals("true")){
						Intent intent02500;
						intent02500 = new Intent();
						intent02500.setClass(DT00100.this,DT02500.class);
						intent02500.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent02500.putExtra("firstActivity", "1");
						startActivity(intent02500);
					} else {
						Intent intecpt02700;
						intecpt02700 = new Intent();
						intecpt02700.setClass(DT00100.this,DT02700.class);
						intecpt02700.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intecpt02700.putExtra("firstActivity", "1");
						startActivity(intecpt02700);
					}

					dialog.dismiss();
				}
			});
			ad.setNegativeButton("閉じる",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mIabHelperSum--;
					checkAllFinished();
					dialog.dismiss();
				}
			});
			ad.create().show();
		});
	}

	/**
	 * Purchases are read through queryPurchasesAsync in onResume and dealUpdateAutoRenewable
	 * rather than through this callback.
	 */
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
		//処理なし
	}

	public class ADWebViewClient extends WebViewClient {
		Context context;
		private String urlName;
		private String urlPassword;
		public ADWebViewClient (Context context) { this.context = context; }
		public void setUrlName(String urlName){
			this.urlName = urlName;
		}
		public void setUrlPassword(String urlPassword){
			this.urlPassword = urlPassword;
		}

		/*BASIC認証データの設定　*/
		public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
			handler.proceed(this.urlName, this.urlPassword);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView insideWebView, final String inUrl) {
			if(inUrl.contains("redirect")){
				Uri uri = Uri.parse(inUrl);
				Intent intentRedirect = new Intent(Intent.ACTION_VIEW, uri);
				intentRedirect.putExtra("firstActivity", "1");
				context.startActivity(intentRedirect);
				return true;
			}
			return super.shouldOverrideUrlLoading(insideWebView, inUrl);
		}
	}
}
