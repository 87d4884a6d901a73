/*
 * Shows one area's route map at a time. The area list (JSE00500) builds a row of tabs, and each
 * area change loads that area's image record (JSE00502) and its station and line-name boxes
 * (JSE00501), then centres the MapView on a station. Taps are converted from image coordinates
 * back to whole-map coordinates and tested against those boxes. A station opens a popup that hands
 * its name to the parent ActivityGroupActivity as departure, arrival or via, while a line name
 * opens the DT00900 timetable. selectArea, routeMap and routeList are replaced together only in
 * changeArea, which also saves the area key; edge swipes, the GPS search and the startup
 * parameters all go through it.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00500DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00501DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00502DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteMapAreaJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteMapJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.VetricalRouteJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00500MapMenuAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.MapView;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.ILocationListener;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.LocationUtils;

/**
 * 路線図画面（ActivityGroupActivity に埋め込まれる）
 * エリアごとの路線図（JSE00500：エリア、JSE00502：路線図画像、JSE00501：駅・路線名の座標）を MapView で表示し、
 * タップした駅を乗換案内（DT00600）の出発・到着・経由に設定する。メニューボタンからほかの画面を開く。
 */
public class DT00500 extends BaseActivity {

	public static final String TAG = DT00500.class.getName();

	/** 地図の切替中（この間 MapView はタッチを受け付けない） */
	public boolean isMapScroll = false;

	/** 設定ファイルのキー：表示中のエリア */
	private static final String SETTING_KEY = "key";

	/**
	 * Null when the screen is not hosted in ActivityGroupActivity. Every use is guarded, so fading
	 * and station handoff are simply skipped then.
	 */
	private ActivityGroupActivity mParent;
	/**
	 * Created in code in init rather than taken from the layout. Every method that touches it
	 * assumes init has run.
	 */
	private MapView mapView;
	private GridView gvMenu;
	/**
	 * Stays null if the area list failed to load or was empty, because init returns before
	 * creating it.
	 */
	private DT00500MapMenuAdapter menuAdapter;

	/** エリア一覧（JSE00500） */
	private List<RouteMapAreaJoho> areaList = new ArrayList<RouteMapAreaJoho>();
	/** 表示中のエリア */
	private int selectArea = -1;
	/** 表示中の路線図画像（JSE00502）：画像が写す大路線座標の範囲 */
	private RouteMapJoho routeMap;
	/** 表示中の路線図の駅・路線名（JSE00501） */
	private List<VetricalRouteJoho> routeList = new ArrayList<VetricalRouteJoho>();
	/** 選択中の駅 */
	private VetricalRouteJoho selectEki;
	/** 選択中の駅のメニュー */
	private PopupWindow selectMenu;

	/** メニューボタンで開く画面（R.array.dt00500_menu_items と同じ順） */
	private static final Class<?>[] MENU_SCREENS = { DT01300.class, DT01400.class, DT00703.class, DT00400.class,
			DT01800.class, DT03100.class, DT01000.class, DT00610.class, DT02100.class, DT02200.class, DT02300.class,
			DT02400.class, DT01600.class, DT02000.class, DT02500.class };

	/**
	 * The two-argument base onCreate places the route map layout under the shared header before
	 * the title and GPS button are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00500);
		setHeaderTitle(R.string.dt00500_title);
		setBtnGPSVisibility(View.VISIBLE);
		// ActivityGroupActivity の中で動く（外から直接開かれたときは null）
		if (getParent() instanceof ActivityGroupActivity) {
			mParent = (ActivityGroupActivity) getParent();
		}
		init();
		// A usage record is appended on every creation, even when init returned early because the
		// areas could not be loaded.
		saveRiyoHistory();
	}

	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		StringBuilder sb = new StringBuilder();
		// The record is the query-style string "gamenid=DT00500&os_type=2", written with a
		// timestamp as one appended row.
		sb.append("gamenid").append("=").append("DT00500");
		sb.append("&").append("os_type").append("=").append("2");
		Log.v("DT00500RIYO", sb.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[] { sb.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	/**
	 * 画面の初期化：エリアのタブと地図、パラメタ（key：エリア、ekiname：駅）の反映
	 */
	private void init() {
		gvMenu = (GridView) findViewById(R.id.dt00500_gvMenu);
		findViewById(R.id.dt00500_btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScreenMenu();
			}
		});
		// The MapView is added in code to fill the dt00500_mapArea frame.
		mapView = new MapView(this);
		((FrameLayout) findViewById(R.id.dt00500_mapArea)).addView(mapView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mapView.setOnSingleTapListener(new MapView.OnSingleTapListener() {
			@Override
			public void onClick() {
				onTapMap();
			}
		});
		// 地図を操作している間は乗換案内を透過させる
		mapView.setOnActionListener(new MapView.OnActionListener() {
			@Override
			public void onActionStart() {
				if (mParent != null) {
					mParent.setAlpha(0.3f);
				}
			}

			@Override
			public void onActionEnd() {
				if (mParent != null) {
					mParent.setAlpha(1.0f);
					// The alpha is set to 1.0 first; the 300 ms animation from 0.3 to 1.0 then
					// gives a fade-in instead of a jump.
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
					alphaAnimation.setDuration(300);
					mParent.startAnimation(alphaAnimation);
				}
			}
		});

		// loadCsv is called synchronously. The response rows are parsed as: row 1 error info, row
		// 2 record count, and records from row 3 on.
		JSE00500DTO jse00500Dto = analyzeJSE00500Csv(CommonUtility.loadCsv("target=JSE00500"));
		// On an error or an empty list the map stays blank: no tab grid is filled and selectArea
		// remains -1.
		if (jse00500Dto.errorJoho.isError() || jse00500Dto.routeMapAreaJohos.size() == 0) {
			return;
		}
		areaList = jse00500Dto.routeMapAreaJohos;

		// Each tab gets the area name and its background colour. The grid has one column per area,
		// so all tabs sit in a single row.
		String[][] menu = new String[areaList.size()][];
		for (int i = 0; i < areaList.size(); i++) {
			menu[i] = new String[] { areaList.get(i).getAreaName(), areaList.get(i).getBgColor() };
		}
		menuAdapter = new DT00500MapMenuAdapter(this, menu);
		gvMenu.setNumColumns(menu.length);
		gvMenu.setAdapter(menuAdapter);
		gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the current tab does nothing, which avoids reloading the same map.
				if (position != selectArea) {
					changeArea(position, null);
				}
			}
		});

		// 表示するエリア：パラメタのエリア、前回のエリア、先頭の順
		String paramStr = getIntent().getStringExtra("params");
		Map<String, String> params = CommonUtility.getParamtersMap(paramStr == null ? "" : paramStr);
		String key = params.get("key");
		if (CommonUtility.isEmpty(key)) {
			// Falls back to the key saved by the last changeArea. With neither key, the loop below
			// matches nothing and area stays 0, the first tab.
			key = CommonUtility.getStrProperty(this, R.string.Comm_DT00500_Setting_File, SETTING_KEY);
		}
		int area = 0;
		for (int i = 0; i < areaList.size(); i++) {
			// There is no break, so with duplicate keys the last match wins. equals with a null
			// key returns false.
			if (areaList.get(i).getKey().equals(key)) {
				area = i;
			}
		}

		// 駅名の指定（駅情報画面の「路線図」）：その駅のある路線図を、駅を中心に開く
		String ekiName = params.get("ekiname");
		if (CommonUtility.isNotEmpty(ekiName)) {
			// The search starts at the chosen area, so a station drawn on several maps opens on
			// the area that would otherwise be shown. Each probe calls loadCsv for one area's
			// station list.
			int ekiArea = findArea(area, ekiName, null);
			if (ekiArea >= 0) {
				// If the station is found it is centred instead of the area's base station;
				// otherwise control falls through to the plain area change.
				changeArea(ekiArea, ekiName);
				return;
			}
		}
		changeArea(area, null);
	}

	/**
	 * メニュー：画面の一覧から選んだ画面を開く
	 */
	private void showScreenMenu() {
		new AlertDialog.Builder(this).setItems(R.array.dt00500_menu_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// which indexes MENU_SCREENS directly, so the string array must not have more
				// entries than MENU_SCREENS, or the tap throws ArrayIndexOutOfBoundsException.
				intent.setClass(DT00500.this, MENU_SCREENS[which]);
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * 指定した駅（名前か駅ID）のあるエリアを探す（まず start のエリア）
	 *
	 * @return エリアの番号、ない場合は -1
	 */
	private int findArea(int start, String ekiName, String ekiId) {
		for (int n = 0; n < areaList.size(); n++) {
			// The modulo wraps around: with 4 areas and start 2, the areas are checked in the
			// order 2, 3, 0, 1.
			int i = (start + n) % areaList.size();
			JSE00501DTO dto = analyzeJSE00501Csv(CommonUtility.loadCsv("target=JSE00501&key=" + areaList.get(i).getKey()));
			if (findEki(dto.vetricalRouteJohos, ekiName, ekiId) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 路線図上の駅を名前か駅IDで探す
	 */
	private VetricalRouteJoho findEki(List<VetricalRouteJoho> list, String ekiName, String ekiId) {
		for (VetricalRouteJoho joho : list) {
			// Only type "0" records are stations; type "1" records are line names. Passing null
			// for the name or the ID means only the other can match, since equals(null) is false.
			if ("0".equals(joho.getType()) && (joho.getName().equals(ekiName) || joho.getId().equals(ekiId))) {
				return joho;
			}
		}
		return null;
	}

	/**
	 * エリアの路線図を表示する
	 *
	 * @param index エリアの番号
	 * @param ekiName 中心にする駅（null のときはエリアの基準駅）
	 */
	private void changeArea(int index, String ekiName) {
		// The old popup and title are cleared first, even if the new map fails to load below.
		deleteSelectMenu();
		changeTitleRosen();

		RouteMapAreaJoho area = areaList.get(index);
		JSE00502DTO jse00502Dto = analyzeJSE00502Csv(CommonUtility.loadCsv("target=JSE00502&key=" + area.getKey()));
		RouteMapJoho map = jse00502Dto.chooseRouteMapJoho(area.getRouteImageName());
		// Without an image record the method returns before any field changes, so the previous
		// area stays shown and selected.
		if (map == null) {
			return;
		}
		JSE00501DTO jse00501Dto = analyzeJSE00501Csv(CommonUtility.loadCsv("target=JSE00501&key=" + area.getKey()));

		// These fields, the tab highlight and the saved key are changed together only after both
		// loads, so they always describe one area.
		selectArea = index;
		routeMap = map;
		routeList = jse00501Dto.vetricalRouteJohos;
		menuAdapter.setSelectItem(index);
		// Saving here makes this the area that init falls back to next time.
		CommonUtility.setStrProperty(this, R.string.Comm_DT00500_Setting_File, SETTING_KEY, area.getKey());

		// 路線図画像は files/img_map/ にある
		mapView.loadImage("img_map/" + routeMap.getRouteImageName());

		// A given station name is looked up by name; otherwise the area's base station is looked
		// up by ID. If neither is found, the centre is left as it is.
		VetricalRouteJoho eki = CommonUtility.isNotEmpty(ekiName) ? findEki(routeList, ekiName, null) : findEki(routeList, null, area.getBaseEki());
		if (eki != null) {
			RectF rect = toMapRect(eki);
			mapView.moveCenterTo(rect.centerX(), rect.centerY());
		}
	}

	/**
	 * 大路線座標を表示中の路線図画像の座標にする
	 */
	private RectF toMapRect(VetricalRouteJoho joho) {
		// Boxes are stored in whole-map coordinates, and subtracting the image's top-left gives
		// image pixels. For example, a box left of 1500 on an image whose left edge is 1200 lands
		// at x 300.
		return new RectF(joho.getLtx() - routeMap.getLtx(), joho.getLty() - routeMap.getLty(),
				joho.getRbx() - routeMap.getLtx(), joho.getRby() - routeMap.getLty());
	}

	/**
	 * 地図のタップ：駅ならメニューを表示し、路線名ならその路線の時刻表を開く
	 */
	private void onTapMap() {
		if (routeMap == null) {
			return;
		}
		// This is the reverse of toMapRect: the tap point on the image plus the image's top-left
		// gives a point comparable with the boxes.
		float x = mapView.getTouchedXOnMap() + routeMap.getLtx();
		float y = mapView.getTouchedYOnMap() + routeMap.getLty();
		VetricalRouteJoho hit = null;
		for (VetricalRouteJoho joho : routeList) {
			// Edges are inclusive, and when boxes overlap the first box in list order wins.
			if (joho.getLtx() <= x && x <= joho.getRbx() && joho.getLty() <= y && y <= joho.getRby()) {
				hit = joho;
				break;
			}
		}
		// Every tap clears the previous selection, so a tap on empty map space deselects.
		deleteSelectMenu();
		changeTitleRosen();
		if (hit == null) {
			return;
		}
		if ("1".equals(hit.getType())) {
			// 路線名：id はその路線の下り線区
			Intent intent = new Intent();
			intent.setClass(this, DT00900.class);
			// The line record's id goes to DT00900 as senkuid, and no station popup is shown.
			intent.putExtra("params", "gamenid=DT00900&senkuid=" + hit.getId());
			startActivity(intent);
			return;
		}
		showSelectMenu(hit);
	}

	/**
	 * 駅を示し、乗換案内に設定するメニューを表示する
	 */
	private void showSelectMenu(VetricalRouteJoho eki) {
		selectEki = eki;
		setHeaderTitle(eki.getName());
		RectF rect = toMapRect(eki);
		// startFlashPoint sets the rectangle to flash and enableFlashPoint turns it on;
		// deleteSelectMenu ends it with endFlashPoint.
		mapView.startFlashPoint(rect);
		mapView.enableFlashPoint();

		View menu = getLayoutInflater().inflate(R.layout.dt00500_select_menu, null);
		((TextView) menu.findViewById(R.id.dt00500_menu_ekiName)).setText(eki.getName());
		menu.findViewById(R.id.dt00500_btnDeparture).setOnClickListener(new SetEkiListener("departure"));
		menu.findViewById(R.id.dt00500_btnArrival).setOnClickListener(new SetEkiListener("arrival"));
		menu.findViewById(R.id.dt00500_btnVia).setOnClickListener(new SetEkiListener("via"));
		selectMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// メニューは駅の右下に置き、地図のスクロールに合わせて MapView が動かす
		mapView.setWinLX(rect.left);
		mapView.setWinLY(rect.top);
		mapView.setWinRX(rect.right);
		mapView.setWinRY(rect.bottom);
		float scale = mapView.getCurrentScale();
		// Converts map points to view pixels: the view centre shows map point (getCenterX,
		// getCenterY), so x maps to x*scale + width/2 - centerX*scale. For example, width 1000,
		// scale 2 and centre 300 put map x 350 at 700 + 500 - 600 = 600.
		float offsetX = mapView.getWidth() / 2f - mapView.getCenterX() * scale;
		float offsetY = mapView.getHeight() / 2f - mapView.getCenterY() * scale;
		int[] screen = new int[2];
		mapView.getLocationOnScreen(screen);
		// Only y adds the view's screen position, because showAtLocation takes window coordinates;
		// x is used as the view offset alone.
		selectMenu.showAtLocation(mapView, Gravity.NO_GRAVITY, (int) (rect.right * scale + offsetX),
				(int) (rect.bottom * scale + offsetY + screen[1]));
		// The popup is handed to MapView here; deleteSelectMenu passes null to take it back.
		mapView.setWin(selectMenu);
		mapView.invalidate();
	}

	/**
	 * メニューのボタン：選択中の駅を乗換案内の出発・到着・経由に設定する
	 */
	private class SetEkiListener implements View.OnClickListener {
		private final String mode;

		SetEkiListener(String mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// The name is read before deleteSelectMenu, because that method sets selectEki to
			// null.
			String name = selectEki.getName();
			deleteSelectMenu();
			changeTitleRosen();
			if (mParent != null) {
				// Without a parent, the buttons only close the popup.
				mParent.dataSet500(name, mode);
			}
		}
	}

	/**
	 * タイトルを「路線図」に戻す
	 */
	void changeTitleRosen() {
		setHeaderTitle(R.string.dt00500_title);
	}

	/**
	 * 駅の選択（メニューと強調表示）を消す
	 */
	void deleteSelectMenu() {
		// Works with nothing selected: the dismiss is skipped, but the map's popup and flash state
		// are still reset.
		if (selectMenu != null) {
			selectMenu.dismiss();
			selectMenu = null;
		}
		selectEki = null;
		mapView.setWin(null);
		mapView.endFlashPoint();
		mapView.invalidate();
	}

	/**
	 * 地図の端でのスワイプ：左右のエリアに切り替える（エリアは一列に並ぶ）
	 *
	 * @param direction left, up, right, down
	 * @return 切り替えた場合 true
	 */
	public boolean scrollMapToDirection(String direction) {
		int next;
		if ("left".equals(direction)) {
			next = selectArea - 1;
		} else if ("right".equals(direction)) {
			next = selectArea + 1;
		} else {
			return false;
		}
		// Areas form a line, not a loop. Left of the first area or right of the last returns
		// false, and up or down always return false.
		if (next < 0 || next >= areaList.size()) {
			return false;
		}
		// isMapScroll stays true until the queue runs the posted reset, after the current touch
		// handling and area change, so MapView ignores touches in between.
		isMapScroll = true;
		changeArea(next, null);
		mapView.post(new Runnable() {
			@Override
			public void run() {
				isMapScroll = false;
			}
		});
		return true;
	}

	/**
	 * 現在地の最寄り駅を路線図で示す（位置情報の利用が許可された後に ActivityGroupActivity から呼ばれる）
	 */
	void searchGps() {
		// The map reacts only when a location arrives; on timeout nothing is shown.
		LocationUtils.getInstance().requestCurrentLocation(this, new ILocationListener() {
			@Override
			public void onLocationChanged(double latitude, double longitude) {
				showNearEki(latitude, longitude);
			}

			@Override
			public void onTimeout() {
			}
		});
	}

	/**
	 * 近い駅（JSE00100）のうち路線図にある最初の駅を示す
	 */
	private void showNearEki(double latitude, double longitude) {
		// Same row layout as the other responses: row 1 error info, row 2 count, then one row per
		// nearby station whose first comma field is its ID. The -1 limit keeps trailing empty
		// fields.
		String[] rows = CommonUtility.loadCsv("target=JSE00100&latitude=" + latitude + "&longitude=" + longitude).split("\n");
		ErrorJoho errorJoho = new ErrorJoho(rows[1]);
		if (errorJoho.isError()) {
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
			return;
		}
		int count = Integer.parseInt(rows[2]);
		for (int i = 0; i < count; i++) {
			String ekiId = rows[i + 3].split(",", -1)[0];
			// Stations are tried in response order, and the first one drawn on any map wins. The
			// search starts at the current area, or at the first area when none is shown.
			int area = findArea(selectArea < 0 ? 0 : selectArea, null, ekiId);
			if (area >= 0) {
				deleteSelectMenu();
				if (area != selectArea) {
					// changeArea replaces routeList, so the lookup below searches the newly shown
					// area.
					changeArea(area, null);
				}
				VetricalRouteJoho eki = findEki(routeList, null, ekiId);
				if (eki == null) {
					return;
				}
				RectF rect = toMapRect(eki);
				mapView.moveCenterTo(rect.centerX(), rect.centerY());
				mapView.invalidate();
				showSelectMenu(eki);
				return;
			}
		}
		// Reached when the response lists no stations, or none of them is on any map.
		CommonUtility.showErrorMessage(this, R.string.dt00500_noNearEki);
	}

	@Override
	protected void onClickGPS() {
		if (mParent != null) {
			// The screen ID tells the parent which screen asked. Without a parent, the button does
			// nothing.
			mParent.doGeolocationPermissionsShowPrompt("DT00500");
		}
	}

	@Override
	protected void onClickBookmark() {
		// selectArea is -1 until an area has loaded, so nothing is saved before then.
		if (selectArea < 0) {
			return;
		}
		RouteMapAreaJoho area = areaList.get(selectArea);
		String title = getString(R.string.dt00500_bookmarkHint) + area.getAreaName();
		Bookmark bookmark = new Bookmark("DT00500");
		bookmark.setBrief(title);
		// The info uses the same key= parameter that init reads to pick the area.
		bookmark.setInfo("gamenid=DT00500&key=" + area.getKey());
		CommonUtility.saveBookmark(this, title, bookmark);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen drops any popup and restores the title, so no station selection
		// outlives the pause.
		deleteSelectMenu();
		changeTitleRosen();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any popup still shown is dismissed before the map releases its image with recycle.
		if (selectMenu != null) {
			selectMenu.dismiss();
			selectMenu = null;
		}
		mapView.recycle();
	}

	/**
	 * JSE00500（路線図のエリア）の結果を解析する
	 */
	private JSE00500DTO analyzeJSE00500Csv(String result) {
		// Shared layout of all three parsers: row 0 is not read, row 1 holds error info, row 2 the
		// record count, and rows 3 to count+2 the records. On error a message is shown and the DTO
		// returns with an empty list.
		String[] rows = result.split("\n");
		JSE00500DTO dto = new JSE00500DTO();
		dto.errorJoho = new ErrorJoho(rows[1]);
		if (dto.errorJoho.isError()) {
			CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
			return dto;
		}
		// The count row alone decides how many rows are read; a count larger than the rows present
		// throws ArrayIndexOutOfBoundsException.
		int count = Integer.parseInt(rows[2]);
		for (int i = 0; i < count; i++) {
			dto.routeMapAreaJohos.add(new RouteMapAreaJoho(rows[i + 3]));
		}
		return dto;
	}

	/**
	 * JSE00501（路線図の駅・路線名）の結果を解析する
	 */
	private JSE00501DTO analyzeJSE00501Csv(String result) {
		// Same row layout as analyzeJSE00500Csv, with one VetricalRouteJoho built per record row.
		String[] rows = result.split("\n");
		JSE00501DTO dto = new JSE00501DTO();
		dto.errorJoho = new ErrorJoho(rows[1]);
		if (dto.errorJoho.isError()) {
			CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
			return dto;
		}
		int count = Integer.parseInt(rows[2]);
		for (int i = 0; i < count; i++) {
			dto.vetricalRouteJohos.add(new VetricalRouteJoho(rows[i + 3]));
		}
		return dto;
	}

	/**
	 * JSE00502（路線図の画像）の結果を解析する
	 */
	private JSE00502DTO analyzeJSE00502Csv(String result) {
		// Same row layout again, with one RouteMapJoho per record row; changeArea then picks one
		// of them by image name.
		String[] rows = result.split("\n");
		JSE00502DTO dto = new JSE00502DTO();
		dto.errorJoho = new ErrorJoho(rows[1]);
		if (dto.errorJoho.isError()) {
			CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
			return dto;
		}
		int count = Integer.parseInt(rows[2]);
		for (int i = 0; i < count; i++) {
			dto.routeMapJohos.add(new RouteMapJoho(rows[i + 3]));
		}
		return dto;
	}
}
