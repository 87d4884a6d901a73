/*
 * Puts two child screens (DT00500 and DT00600) and an optional sub panel in one window, using the
 * LocalActivityManager with string ids. onCreate starts both children and adds their decor views
 * to layout containers. It then wires the close buttons and may close the DT00600 panel at once.
 * Children call back into the public methods, which look each child up by the same id and cast it,
 * so every id must match the class started under it. mainCloseFlag and subCloseFlag track which
 * panels are hidden. Lifecycle and permission callbacks are forwarded to the child screens.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * <ActivityGroup処理>
 *
 */
public class ActivityGroupActivity extends ActivityGroup
{
	// 位置情報取得の為の権限用request code
	private static final int REQUEST_FINE_LOCATION_DT00500  = 0;
	/**
	 * The request codes tell onRequestPermissionsResult which child should receive a granted
	 * result.
	 */
	private static final int REQUEST_FINE_LOCATION_DT00600  = 1;
	private static final int REQUEST_FINE_LOCATION_DT00600_HOME = 2;

	/**
	 * Assigned in onCreate; every method that looks up a child assumes onCreate has already run.
	 */
	private LocalActivityManager am;
	/**
	 * True while the view_main panel (the DT00600 screen) is hidden; it starts false because that
	 * panel is shown at launch.
	 */
	private boolean mainCloseFlag = false;
	/**
	 * Starts true because view_sub is empty until startSubActivity fills it.
	 */
	private boolean subCloseFlag = true;

	/**
	 * LocalActivityManager取得メソッド
	 * @return
	 */
	public LocalActivityManager getActivityManager( ) {

		// Returns null if called before onCreate.
		return am;
	}

	/**
	 * ActivityGroup初期処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Titleバー削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//ActivityGroup用レイアウトを指定
		setContentView(R.layout.dt00500_base);

		//LocalActivityManager生成
		am = this.getLocalActivityManager();

		//Viewオブジェクト取得
		LinearLayout parent_main = (LinearLayout)findViewById(R.id.all);
		// view_main holds the DT00600 view, and closeMainWin, dispMainWin and setMainHeight act on
		// it; R.id.all receives the DT00500 view.
		LinearLayout parent_001 = (LinearLayout)findViewById(R.id.view_main);

		//メイン画面用Activity取得
		Intent it = this.getIntent();

		//mainとsubの分割比率を初期設定
		setMainHeight(0);


		//【パラメータあり】動機付け設定
		Intent setIntent = null;
		//DT00500画面
		//引き継いだパラメータがあり、検索条件が DT00500 の場合
		Intent intent = new Intent(ActivityGroupActivity.this, DT00500.class);
		// With params and a DT00500 target, the incoming intent itself is retargeted, so all of
		// its extras reach DT00500; this also changes the component of the intent getIntent
		// returns.
		if (it != null
				&& CommonUtility.isNotEmpty(it.getStringExtra("params"))
				&& "DT00500".equals(it.getStringExtra("nextGamenID"))) {
			setIntent = it;
			setIntent.setClass(ActivityGroupActivity.this, DT00500.class);
			intent = setIntent;
		}
		//呼び出し元Activityが認証画面の場合、フラグ設定
		if("1".equals(it.getStringExtra("firstActivity"))){
			// Sets the flag on the intent for DT00500; onKeyDown checks the same flag on the
			// group's own intent.
			intent.putExtra("firstActivity","1");
		}
		//指定画面Activity設定
		String Id = "DT00500";
		// The id "DT00500" is the key that later getActivity calls and casts depend on.
		View dt00500 = am.startActivity(Id, intent).getDecorView();
		parent_main.addView(dt00500);
		//DT00600画面
		//引き継いだパラメータがあり、検索条件が DT00600 の場合
		intent = new Intent(ActivityGroupActivity.this, DT00600.class);
		// Runs only when the target is DT00600, so at most one of the two children receives the
		// retargeted intent.
		if (it != null
			&& CommonUtility.isNotEmpty(it.getStringExtra("params"))
			&& "DT00600".equals(it.getStringExtra("nextGamenID"))) {
			setIntent = it;
			setIntent.setClass(ActivityGroupActivity.this, DT00600.class);
			intent = setIntent;
		}
		//指定画面Activity設定
		Id = "DT00600";
		// Started second; the dataSet and permission methods cast getActivity("DT00600") to
		// DT00600.
		View dt00600 = am.startActivity(Id, intent).getDecorView();
		parent_001.addView(dt00600);

		//ボタン押下時イベントリスナーセット
		setlisner();

		/////////////////
		Button btnMain = (Button)findViewById(R.id.btn_closeMain);

		//【パラメータあり】
		//サブ画面非表示指定の場合、メイン画面のクローズボタンを押下
		if (it != null
				&& CommonUtility.isNotEmpty(it.getStringExtra("params"))
				&& "false".equals(it.getStringExtra("subwinDispFlag"))) {
			// Relies on setlisner having run and on DT00500 having started, because the main close
			// listener uses both.
			btnMain.performClick();
		}
		/////////////////
	}

	/**
	 * 上下分割比率設定メソッド
	 * height:画面上部分に割り当てる比率
	 */
	public void setMainHeight( Integer height ) {

		LinearLayout layoutMain = (LinearLayout)findViewById(R.id.view_main);

		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutMain.getLayoutParams();
		// A larger height gives view_main a smaller weight: setMainHeight(0) sets 8 and
		// setMainHeight(3) sets 5.
		lllp.weight = 8 - height;
		layoutMain.setLayoutParams(lllp);
	}

	/**
	 * 画面ロード後イベント設定（メイン、サブ画面クローズボタン押下時）
	 */
	private void setlisner() {

		// Both buttons are fetched once and captured by the listeners below.
		final Button btnMain = (Button)findViewById(R.id.btn_closeMain);
		final Button btnSub = (Button)findViewById(R.id.btn_closeSub);

		// メイン画面のクローズボタン（アクティビティ参照破棄、ボタン・ビュー消去）
		btnMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mainCloseFlag = true;

				//メイン画面クローズ
				closeMainWin();

				//mainをクローズするのに伴い、mainの各種状態をリセット
				final DT00500 dt500 = (DT00500)am.getActivity("DT00500");
				// Closing the panel also resets DT00500's title and selection menu, so the two
				// screens stay in step.
				dt500.changeTitleRosen();
				dt500.deleteSelectMenu();

				// Destroys the sub activities before hiding view_sub, so a later startSubActivity
				// begins with an empty panel.
				destroySubActivity();
				closeSubWin();

			}
		});

		// サブ画面のクローズボタン（アクティビティ参照破棄、ボタン・ビュー消去）
		btnSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				subCloseFlag = true;

				//サブActivity破棄
				destroySubActivity();
				//サブ画面クローズ
				closeSubWin();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When launched with firstActivity "1", returning false skips the default back handling,
		// so back does not leave the group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			if ("1".equals(intent.getStringExtra("firstActivity"))) {
				return false;

			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {

		DT00500 dt00500 = (DT00500)am.getActivity("DT00500");
		// Forwards destruction to the DT00500 child before the group itself is torn down.
		dt00500.onDestroy();

		super.onDestroy();
	}

	/**
	 * ActivityGroupオブジェクトフェーズ変化時処理
	 */
	@Override
	protected void onStop() {

		final DT00500 dt00500 = (DT00500)am.getActivity("DT00500");
		// The group's onStop is forwarded to DT00500 as onPause.
		dt00500.onPause();

		super.onStop();
	}

	/**
	 * サブActivityインスタンス破棄（重複回避）＆レイアウトコンテンツ破棄
	 */
	public void destroySubActivity() {

		//DT00602
		if (am.getActivity("DT00602") != null)
			am.destroyActivity("DT00602", true);
		//DT00603
		if (am.getActivity("DT00603") != null)
			am.destroyActivity("DT00603", true);
		//DT00604
		if (am.getActivity("DT00604") != null)
			am.destroyActivity("DT00604", true);
		//DT00605
		if (am.getActivity("DT00605") != null)
			am.destroyActivity("DT00605", true);

		// The decor views added by startSubActivity are removed from the container here;
		// destroying the activities does not do that.
		final LinearLayout layout_002 = (LinearLayout)findViewById(R.id.view_sub);
		layout_002.removeAllViews();
	}

	/**
	 * メインActivityインスタンス破棄（重複回避）＆レイアウトコンテンツ破棄
	 */
	public void destroyMainActivity() {

		//メインウィンドウ用Activity削除
		if (am.getActivity("DT00600") != null)
			am.destroyActivity("DT00600", true);

		// Destroys DT00600 and empties view_main; after this, any cast of getActivity("DT00600")
		// has nothing to work on.
		final LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);
		layout_001.removeAllViews();
	}

	/**
	 * メイン画面表示
	 */
	public void dispMainWin() {

		LinearLayout layout_001 = (LinearLayout) findViewById(R.id.view_main);
		Button closeBtn = (Button) findViewById(R.id.btn_closeMain);
		layout_001.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.VISIBLE);
		// Clears the flag together with showing the panel, so the flag matches what is visible.
		mainCloseFlag = false;
	}

	/**
	 * メイン画面に検索結果を設定
	 * @param srParams
	 * @param flag
	 */
	public void dataSet605(SearchResultParams srParams, Boolean flag) {

		LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);

		DT00600 mainDt600 = (DT00600)am.getActivity("DT00600");
		// The flag is passed on to set605 and also chooses the branch below.
		mainDt600.set605(srParams, flag);
		mainCloseFlag = false;

		layout_001.setVisibility(View.VISIBLE);
		//検索を実施する場合
		if (flag) {
			//画面再検索
			final Button btnSearch = (Button)mainDt600.findViewById(R.id.dt00600_btnSearch);
			// callOnClick runs the search button's listener on DT00600 directly; on this path the
			// sub panel is left open.
			btnSearch.callOnClick();

		} else {
			// Without a search, the sub panel is hidden and its activities destroyed.
			closeSubWin();
			destroySubActivity();
		}
	}

	/**
	 * DT00500からのパラメータ設定メソッド
	 */
	public void dataSet500(String nameData, String idData) {

		LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);
		Button closeBtn = (Button) findViewById(R.id.btn_closeMain);

		DT00600 dt00600 = (DT00600)am.getActivity("DT00600");
		// Hands the station name and id to DT00600, then makes the panel and its close button
		// visible.
		dt00600.setEki500(nameData, idData);
		mainCloseFlag = false;

		closeBtn.setVisibility(View.VISIBLE);
		layout_001.setVisibility(View.VISIBLE);
	}

	/**
	 * メインActivity画面条件設定メソッド
	 * @param no
	 * @param timeType
	 * @param flag
	 */
	public void dataSet604(Calendar no, String timeType, Boolean flag) {

		DT00600 mainDt600 = (DT00600)am.getActivity("DT00600");

		final Button btnSearchDate = (Button)mainDt600.findViewById(R.id.dt00600_btnSearchDate);
		final RadioGroup rgSearchType = (RadioGroup)mainDt600.findViewById(R.id.dt00600_rgSearchType);

		String date = "";
		//祝日判定
		if (CommonUtility.getHoliday(no.get(Calendar.YEAR), no.get(Calendar.MONTH) + 1, no.get(Calendar.DAY_OF_MONTH)) == 1) {
			date = CommonUtility.getFormatString(no.getTime(), "yyyy/MM/dd （祝）");
		} else {
			date = CommonUtility.getFormatYMDE(no.getTime(), "yyyy/MM/dd");
		}
		//ボタン文字色設定
		if (date.contains("祝") || date.contains("（日）")) {
			btnSearchDate.setTextColor(Color.RED);
		} else if (date.contains("土")) {
			btnSearchDate.setTextColor(Color.BLUE);
		} else {
			btnSearchDate.setTextColor(Color.BLACK);
		}

		//分
		String minute = Integer.toString(no.get(Calendar.MINUTE));
		// Only the minute is padded, so 9 h 5 m shows as "9:05".
		if (minute.length() == 1) {
			minute =  "0" + minute;
		}
		//ボタンテキスト
		btnSearchDate.setText(date + " " + no.get(Calendar.HOUR_OF_DAY) + ":" + minute);
		//ラジオボタン選択設定
		if ("departure".equals(timeType)) {
			((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);
		} else if ("arrival".equals(timeType)) {
			((RadioButton)rgSearchType.getChildAt(1)).setChecked(true);
		} else if ("firsttrain".equals(timeType)) {
			((RadioButton)rgSearchType.getChildAt(2)).setChecked(true);
		} else {
			((RadioButton)rgSearchType.getChildAt(3)).setChecked(true);
		}

		//検索を実施する場合
		if (flag) {
			//画面再検索
			final Button btnSearch = (Button)mainDt600.findViewById(R.id.dt00600_btnSearch);
			// Performs the search with the new conditions; the else branch hides the panel before
			// destroying the sub activities.
			btnSearch.callOnClick();

		} else {
			closeSubWin();
			destroySubActivity();
		}
	}

	/**
	 * サブ画面窓のクローズ
	 */
	public void closeSubWin() {

		LinearLayout layout_002 = (LinearLayout)findViewById(R.id.view_sub);
		Button closeBtn = (Button)findViewById(R.id.btn_closeSub);
		// Only hides the panel; the sub activities stay alive until destroySubActivity runs.
		closeBtn.setVisibility(View.GONE);
		layout_002.setVisibility(View.GONE);
		subCloseFlag = true;
	}

	/**
	 * メインActivity画面（乗換案内）クローズ
	 */
	public void closeMainWin() {

		final LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);
		Button closeBtn = (Button) findViewById(R.id.btn_closeMain);
		// Hides the DT00600 container but does not destroy DT00600, so dispMainWin can show it
		// again.
		closeBtn.setVisibility(View.GONE);
		layout_001.setVisibility(View.GONE);
		mainCloseFlag = true;
	}

	/**
	 * ActivityGroupから別画面へ遷移（結果受け取りあり）
	 */
	@SuppressWarnings("deprecation")
	public void moveActivityFromGroup(Intent intent) {
		// The result comes back to onActivityResult below under request code 100.
		startActivityForResult(intent, 100);
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results whose previousGamenID is DT00601 and whose params are not empty are
		// forwarded to the children.
		if (data != null
				&& "DT00601".equals(data.getStringExtra("previousGamenID"))
				&& CommonUtility.isNotEmpty(data.getStringExtra("params"))) {
			//乗換案内
			final DT00600 dt600 = (DT00600)am.getActivity("DT00600");
			dt600.onActivityResult(requestCode, resultCode, data);
			//グラフ
			try {
				// DT00603 exists only while it runs as a sub activity; when it is absent, the
				// failing call is caught and ignored.
				final DT00603 dt603 = (DT00603)am.getActivity("DT00603");
				dt603.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {}
		}
	}

	/**
	 * onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		final DT00500 dt500 = (DT00500)am.getActivity("DT00500");
		// Forwards the restart to DT00500, as onStop and onDestroy do.
		dt500.onRestart();
	}

	/**
	 * 案内種別取得メソッド
	 * @return
	 */
	public String checkGuideType() {

		DT00600 dt600 = (DT00600)am.getActivity("DT00600");

		// Delegates to DT00600 and returns its guide type.
		return dt600.getGuideType();
	}

	/**
	 * サブActivityクラス起動メソッド
	 * @param startId
	 * @param intent
	 */
	public void startSubActivity(String startId, final Intent intent) {

		LinearLayout layout_002 = (LinearLayout)findViewById(R.id.view_sub);
		Button closeBtn = (Button)findViewById(R.id.btn_closeSub);
		layout_002.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.VISIBLE);

		LinearLayout parent_002 = (LinearLayout)findViewById(R.id.view_sub);
		// Starts the activity under startId and adds its decor view to view_sub;
		// destroySubActivity clears earlier sub activities only for ids DT00602 to DT00605.
		View viewSubActivity = am.startActivity(startId, intent).getDecorView();
		// Marks the sub panel as open, undoing what closeSubWin sets.
		subCloseFlag = false;
		parent_002.addView(viewSubActivity);
	}

	/**
	 * 透過度設定メソッド
	 * @param alpha
	 */
	public void setAlpha(float alpha) {

		final LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);
		final LinearLayout layout_002 = (LinearLayout)findViewById(R.id.view_sub);
		final Button mainBtn = (Button)findViewById(R.id.btn_closeMain);
		final Button subBtn = (Button)findViewById(R.id.btn_closeSub);

		// Only panels that are currently visible, together with their close buttons, get the new
		// alpha.
		if (layout_001.getVisibility() == View.VISIBLE) {
			layout_001.setAlpha(alpha);
			mainBtn.setAlpha(alpha);
		}

		if (layout_002.getVisibility() == View.VISIBLE) {
			layout_002.setAlpha(alpha);
			subBtn.setAlpha(alpha);
		}
	}

	/**
	 * 消失アニメーション設定メソッド
	 * @param alphaAnimation
	 */
	public void startAnimation(AlphaAnimation alphaAnimation) {

		final LinearLayout layout_001 = (LinearLayout)findViewById(R.id.view_main);
		final LinearLayout layout_002 = (LinearLayout)findViewById(R.id.view_sub);
		final Button mainBtn = (Button)findViewById(R.id.btn_closeMain);
		final Button subBtn = (Button)findViewById(R.id.btn_closeSub);

		// Hidden panels are skipped so that the animation does not run on them.
		if (layout_001.getVisibility() == View.VISIBLE) {
			layout_001.startAnimation(alphaAnimation);
			mainBtn.startAnimation(alphaAnimation);
		}

		if (layout_002.getVisibility() == View.VISIBLE) {
			layout_002.startAnimation(alphaAnimation);
			subBtn.startAnimation(alphaAnimation);
		}
	}

	/**
	 * These accessors expose the panel flags that the close and show methods keep up to date.
	 */
	public boolean getMainCloseFlag() {
		return mainCloseFlag;
	}

	public void setMainCloseFlag(boolean mainCloseFlag) {
		this.mainCloseFlag = mainCloseFlag;
	}

	public boolean getSubCloseFlag() {
		return subCloseFlag;
	}

	public void setSubCloseFlag(boolean subCloseFlag) {
		this.subCloseFlag = subCloseFlag;
	}

	/**
	 * 位置情報利用権限要求メソッド
	 */
	protected void doGeolocationPermissionsShowPrompt(String screenId) {

		//DT00500
		if("DT00500".equals(screenId)) {
			// The request code records whether DT00500 or DT00600 asked, so the result can be
			// routed back to that screen.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						REQUEST_FINE_LOCATION_DT00500);
		}else{
			//DT00600
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						REQUEST_FINE_LOCATION_DT00600);
		}
	}

	/**
	 * 【ホーム画面編集機能対応】
	 * 最寄駅取得用の位置情報利用権限要求メソッド
	 */
	protected void doGeolocationPermissionsShowPrompt(String screenId, Integer sourceFlg) {

		// Always uses the home-screen request code, whatever screenId is passed.
		ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						REQUEST_FINE_LOCATION_DT00600_HOME);
	}

	/**
	 * 位置情報利用権限チェック後処理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		//所在地位置情報の利用選択が承諾された場合
		if(checkGPSPermissionsResultEnable(grantResults)) {

			// Codes 0 and 1 go to DT00500 and DT00600; any other code takes the home-screen
			// branch.
			if(requestCode == REQUEST_FINE_LOCATION_DT00500){
				final DT00500 dt500 = (DT00500)am.getActivity("DT00500");
				dt500.searchGps();
			}else if(requestCode == REQUEST_FINE_LOCATION_DT00600){
				final DT00600 dt600 = (DT00600)am.getActivity("DT00600");
				dt600.callShowNear();
			}else{
				//【ホーム画面編集機能対応】乗換案内へのフロー
				final DT00600 dt600 = (DT00600)am.getActivity("DT00600");
				//ホーム設定者の最寄駅情報取得
				String nearStsId = CommonUtility.getStrProperty(ActivityGroupActivity.this,
													R.string.file_activity_dt00300_settings, "kiJyonEkiId");
				dt600.requestEkiName(nearStsId);
			}
		//所在地位置情報の利用選択が非承諾の場合
		}else{
			// 位置情報利用が許可されなかった場合エラーを表示する
			CommonUtility.showErrorMessage(this, R.string.Message_M0073);
		}
	}

	/**
	 * 位置情報利用可否をチェック
	 * @param grantResults
	 * @return
	 */
	public boolean checkGPSPermissionsResultEnable(int[] grantResults) {

		//権限付与のチェック結果
		int rtnCheckPermitChk = PackageManager.PERMISSION_DENIED;
		//GPS情報の可用性結果
		boolean chkGPS = false;

		// The check passes if the callback's first result is granted or if fine or coarse
		// permission is already held, so an empty grantResults still passes when permission
		// exists.
		if((grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
					 (ContextCompat.checkSelfPermission(ActivityGroupActivity.this,
										Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					  ContextCompat.checkSelfPermission(ActivityGroupActivity.this,
										Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ) {
			rtnCheckPermitChk = PackageManager.PERMISSION_GRANTED;
		}

		//位置情報の有効/無効状態確認
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(lm != null) {
			// The GPS provider must also be enabled: with coarse permission granted and GPS off,
			// the method returns false.
			chkGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		// A null LocationManager leaves chkGPS false, so the result is false.
		if(rtnCheckPermitChk == PackageManager.PERMISSION_GRANTED
				&& chkGPS) {
			return true;
		}else{
			return false;
		}
	}
}
