/*
 * Robolectric tests for the route map DT00500 as hosted in the home screen ActivityGroupActivity,
 * beside the route-search form DT00600. The Config shadow and TestSupport.hostActivityGroups let
 * the group's child screens be fetched by name through getActivityManager().getActivity. A station
 * is chosen either by tapping the MapView or from a simulated position, and its popup menu's
 * departure or arrival button must fill the matching field of the form. The map's menu dialog is
 * also checked for opening the bookmark list.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.MapView;

/** 路線図：ホーム画面の路線図で駅をタップし、または現在地から示し、乗換案内に設定する */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.EmbeddedActivity.class)
public class DT00500Test {

	@Before
	public void setUp() throws Exception {
		TestSupport.installData();
		TestSupport.hostActivityGroups();
	}

	/** ホーム画面を DT00100 が開くように開く */
	private ActivityGroupActivity startHome() {
		// The intent carries CLEAR_TOP and firstActivity "1", matching how DT00100 opens the home
		// screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("firstActivity", "1");
		ActivityGroupActivity group = Robolectric.buildActivity(ActivityGroupActivity.class, intent).setup().get();
		// Idling runs the messages posted during setup before any child screen is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return group;
	}

	/** 地図画像の点のタップを MapView に送る（地図は等倍、画像の左上が MapView の左上） */
	private static void tap(MapView map, float mapX, float mapY) {
		// Map coordinates become screen coordinates by adding the MapView's screen origin, which
		// holds only at the scale and placement the doc comment states.
		int[] screen = new int[2];
		map.getLocationOnScreen(screen);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen[0] + mapX, screen[1] + mapY, 0));
		// A down and an up 50 ms apart at the same point make one tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, screen[0] + mapX, screen[1] + mapY, 0));
		// 500 ms of looper time lets any delayed handling of the tap run before the caller checks
		// the popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void stationPickedOnTheMapFillsTheRouteSearchForm() {
		ActivityGroupActivity group = startHome();
		DT00500 map = (DT00500) group.getActivityManager().getActivity("DT00500");
		DT00600 form = (DT00600) group.getActivityManager().getActivity("DT00600");

		// 乗換案内を閉じて路線図を見る
		group.findViewById(R.id.btn_closeMain).performClick();
		// The close button hides the form's view_main, leaving the map in view.
		assertEquals(View.GONE, group.findViewById(R.id.view_main).getVisibility());

		// エリア「都心・湾岸」の路線図：駅 2003 は (368,112)-(388,132)
		GridView tabs = (GridView) map.findViewById(R.id.dt00500_gvMenu);
		// Two area tabs are expected.
		assertEquals(2, tabs.getAdapter().getCount());
		// The MapView is the first child of the map area.
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.dt00500_mapArea)).getChildAt(0);
		// (378,122) is the centre of the box: 368+10 and 112+10.
		tap(mapView, 378, 122);

		// getWin is non-null only while a station's popup is open.
		assertNotNull(mapView.getWin());
		View menu = mapView.getWin().getContentView();
		String name = ((TextView) menu.findViewById(R.id.dt00500_menu_ekiName)).getText().toString();
		// While the popup is open, the header title shows the chosen station's name.
		assertEquals(name, ((TextView) map.findViewById(R.id.head_title)).getText().toString());
		menu.findViewById(R.id.dt00500_btnDeparture).performClick();

		// 乗換案内が開き、出発駅に入る；路線図は選択を消す
		assertEquals(View.VISIBLE, group.findViewById(R.id.view_main).getVisibility());
		assertEquals(name, ((TextView) form.findViewById(R.id.dt00600_actvDepEki)).getText().toString());
		// After a choice the popup is cleared and the title returns to the map title.
		assertNull(mapView.getWin());
		assertEquals(map.getString(R.string.dt00500_title), ((TextView) map.findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void currentPositionShowsTheNearestStationOfTheMaps() {
		ActivityGroupActivity group = startHome();
		DT00500 map = (DT00500) group.getActivityManager().getActivity("DT00500");
		DT00600 form = (DT00600) group.getActivityManager().getActivity("DT00600");
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.dt00500_mapArea)).getChildAt(0);
		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };

		// 現在地ボタンは位置情報の利用を求め、拒否されると M0073
		map.findViewById(R.id.head_btnGPS).performClick();
		// The permission request is recorded on the hosting group, not on the embedded map.
		assertArrayEquals(permissions, shadowOf(group).getLastRequestedPermission().requestedPermissions);
		// The group receives the result by hand, here a denial, which must show M0073.
		group.onRequestPermissionsResult(0, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(map.getString(R.string.Message_M0073), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 許可され、現在地は森野の近く：森野のある「西部」の路線図に切り替えて示す
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Only GPS is enabled, so the position has to come from the GPS provider that the
		// simulated location uses.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Granting on a second result makes the map start asking for a position.
		group.onRequestPermissionsResult(0, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.7005);
		here.setLongitude(139.6605);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// Idling delivers the position, and the map switches to the area holding the nearest
		// station and opens its popup without a tap.
		shadowOf(Looper.getMainLooper()).idle();

		View menu = mapView.getWin().getContentView();
		assertEquals("森野", ((TextView) menu.findViewById(R.id.dt00500_menu_ekiName)).getText().toString());
		// The arrival button fills the form's arrival field.
		menu.findViewById(R.id.dt00500_btnArrival).performClick();
		assertEquals("森野", ((TextView) form.findViewById(R.id.dt00600_actvArvEki)).getText().toString());
	}

	@Test
	public void menuOpensTheScreensThatNothingElseOpens() {
		ActivityGroupActivity group = startHome();
		DT00500 map = (DT00500) group.getActivityManager().getActivity("DT00500");

		// 路線図のメニューは画面の一覧を示し、「お気に入り」でブックマーク一覧（DT01300）を開く
		map.findViewById(R.id.dt00500_btnMenu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu lists 15 screens, with the bookmark list title first.
		assertEquals(15, menu.getListView().getCount());
		assertEquals(map.getString(R.string.title_dt01300), menu.getListView().getItemAtPosition(0));
		shadowOf(menu).clickOnItem(0);
		// The request to start DT01300 is recorded on the group, so the screen is built from that
		// intent.
		Intent next = shadowOf(group).getNextStartedActivity();
		assertEquals(DT01300.class.getName(), next.getComponent().getClassName());
		DT01300 bookmarks = Robolectric.buildActivity(DT01300.class, next).setup().get();
		assertEquals(map.getString(R.string.title_dt01300), ((TextView) bookmarks.findViewById(R.id.head_title)).getText().toString());
	}
}
