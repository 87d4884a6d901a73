/*
 * Wraps each screen's own layout under a shared header and routes the header's back, bookmark,
 * location, notes, language and setting buttons to protected hooks that subclasses override.
 * Subclasses must call onCreate(Bundle, int) before using setHeaderTitle, the visibility setters
 * or the full-screen methods, because those read views and fields set there. The entitlement check
 * reads the stored billing type and remaining days; when they fail, it opens DT00100 and closes
 * the current screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 画面の基底クラス
 * 共通ヘッダー（戻る・タイトル・ブックマーク・現在地・注記・言語・設定）と利用権チェックを持つ。
 */
public class BaseActivity extends Activity {

	/** DT00900 の状態を退避済みか */
	public static boolean dt00900flg = false;
	/** DT01900 の状態を退避済みか */
	public static boolean dt01900flg = false;

	/** 位置情報利用権限の要求コード */
	protected static final int REQUEST_FINE_LOCATION = 1;

	/** Activity.onCreate を呼び出し済みか */
	private boolean baseCreated = false;

	/**
	 * Header bar view. It is null until onCreate(Bundle, int) runs, so toFullScreen,
	 * exitFullScreen and isFullScreen must not be called before that.
	 */
	private View header;
	/**
	 * Title view inside the header, set in onCreate(Bundle, int) and read by both setHeaderTitle
	 * overloads.
	 */
	private TextView headTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseCreated = true;
	}

	/**
	 * 共通ヘッダーの下に画面のレイアウトを表示する
	 *
	 * @param savedInstanceState
	 * @param layoutResId 画面のレイアウト
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		// onCreate(Bundle) を先に呼んだ画面では二重に呼ばない
		if (!baseCreated) {
			super.onCreate(savedInstanceState);
			baseCreated = true;
		}
		// The base layout holds the header and an empty base_content container. It must be set
		// first so that the findViewById calls below can find both.
		setContentView(R.layout.base_activity);
		// attachToRoot is true, so the screen's views become children of base_content and are
		// found by the same findViewById as the header views.
		getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.base_content), true);

		header = findViewById(R.id.base_header);
		headTitle = (TextView) findViewById(R.id.head_title);
		// Each button only forwards to a hook, so a subclass changes a button's behaviour by
		// overriding the hook rather than resetting the listener.
		findViewById(R.id.head_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		findViewById(R.id.head_btnBookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBookmark();
			}
		});
		findViewById(R.id.head_btnGPS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGPS();
			}
		});
		findViewById(R.id.imageNotes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNotes();
			}
		});
		findViewById(R.id.head_btnLanguage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLanguage();
			}
		});
		findViewById(R.id.head_btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSetting();
			}
		});
	}

	/** ヘッダーのタイトルを設定する */
	protected void setHeaderTitle(int resId) {
		headTitle.setText(resId);
	}

	/** ヘッダーのタイトルを設定する */
	protected void setHeaderTitle(String title) {
		headTitle.setText(title);
	}

	/** ブックマークボタンの表示（初期表示） */
	protected void setBtnBookmarkVisibility(int visibility) {
		findViewById(R.id.head_btnBookmark).setVisibility(visibility);
	}

	/** 現在地ボタンの表示（初期非表示） */
	protected void setBtnGPSVisibility(int visibility) {
		findViewById(R.id.head_btnGPS).setVisibility(visibility);
	}

	/** 注記ボタンの表示（初期非表示） */
	protected void setBtnNotesVisibility(int visibility) {
		findViewById(R.id.imageNotes).setVisibility(visibility);
	}

	/** 言語ボタンの表示（初期非表示） */
	protected void setBtnLanguageVisibility(int visibility) {
		findViewById(R.id.head_btnLanguage).setVisibility(visibility);
	}

	/** 戻るボタン：画面を終了する */
	protected void onClickBack() {
		finish();
	}

	/** ブックマークボタン */
	protected void onClickBookmark() {
	}

	/** 現在地ボタン */
	protected void onClickGPS() {
	}

	/** 注記ボタン */
	protected void onClickNotes() {
	}

	/** 言語ボタン */
	protected void onClickLanguage() {
	}

	/** 設定ボタン：設定画面へ遷移する */
	protected void onClickSetting() {
		// DT00300 opens on top, and this screen stays in the back stack.
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	/**
	 * 利用権チェック
	 * 体験期間または購入済みの期間内でなければ、起動画面（DT00100）を checkValid=1 で開き
	 * （購入画面 DT02500 か利用規約画面 DT02700 へ進む）、この画面を終了する。
	 */
	protected void checkValid() {
		// The early return when the screen is already finishing keeps a second call during finish
		// from opening DT00100 again.
		if (isValidKakin() || isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DT00100.class);
		intent.putExtra("checkValid", "1");
		startActivity(intent);
		// Finishing after startActivity removes this screen, so going back from DT00100 does not
		// return here.
		finish();
	}

	/**
	 * 線区を指定した利用権チェック
	 * 対象の線区（エリア）を表示・変更するたびに判定する。判定は checkValid() と同じ：
	 * インバウンド券（CommonUtility.isInbound）も通常の券・体験期間も、期間内なら有効。
	 *
	 * @param checkFlg 呼び出し元は常に true
	 * @param senkuid 線区ID
	 */
	protected void checkValid(boolean checkFlg, String senkuid) {
		// Both arguments are ignored, so the result is exactly that of checkValid().
		checkValid();
	}

	/**
	 * 保存された課金情報が有効か
	 * 種別が未設定・"-2"（体験情報なし）ではなく、残日数が0以上のとき有効。
	 */
	private boolean isValidKakin() {
		// Both values are read from the DT02500 settings file, under keys taken from string
		// resources.
		String kakinType = CommonUtility.getStrProperty(this, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type));
		String remainDays = CommonUtility.getStrProperty(this, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_remain_Days));
		// An empty type or "-2" fails before the day count is looked at.
		if (CommonUtility.isEmpty(kakinType) || "-2".equals(kakinType)) {
			return false;
		}
		try {
			// Zero days still passes: "0" is valid and "-1" is not. A null or non-numeric value
			// makes parseInt throw NumberFormatException, which is treated as invalid.
			return Integer.parseInt(remainDays) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 位置情報利用権限を要求する
	 */
	protected void doGeolocationPermissionsShowPrompt() {
		// The answer comes back through onRequestPermissionsResult with REQUEST_FINE_LOCATION as
		// the request code. requestPermissions exists only from API 23.
		requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_FINE_LOCATION);
	}

	/**
	 * 位置情報利用可否をチェック（権限があり、GPS が有効）
	 *
	 * @param grantResults
	 */
	protected boolean checkGPSPermissionsResultEnable(int[] grantResults) {
		// Permission counts as given if the first request result is granted, or if fine or coarse
		// location is already held. An empty grantResults array therefore still passes when
		// permission was given earlier.
		boolean permitted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				|| checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Even with permission the result is false unless the GPS provider itself is enabled; a
		// network-only location setting does not count.
		return permitted && lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 全画面表示（ヘッダーを隠す） */
	protected void toFullScreen() {
		// GONE takes the header out of the layout so the content fills its space, and isFullScreen
		// reads this same state back.
		header.setVisibility(View.GONE);
	}

	/** 全画面表示を終了（ヘッダーを表示） */
	protected void exitFullScreen() {
		header.setVisibility(View.VISIBLE);
	}

	/** 全画面表示中か */
	protected boolean isFullScreen() {
		return header.getVisibility() == View.GONE;
	}

	// ActivityGroupActivity が同じパッケージから埋め込み画面（DT00500）のライフサイクルを呼ぶ

	@Override
	protected void onPause() {
		// Overriding here, in the same package as ActivityGroupActivity, is what makes these
		// protected methods callable from it. The bodies only delegate to super.
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
