/*
 * Covers the three ways the station-name search fills its list: a typed word, the device location,
 * and the stations viewed most often. It also checks that tapping a row starts the station
 * information screen with gamenid, ekiid and a 12-digit time. The helpers open the screen, read a
 * row's name through the adapter, and tap a row to return the started Intent's params. The
 * location test grants the permission and enables the provider before opening, then pushes a fix.
 * The history test first creates and destroys station screens so their visits are recorded.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;

/** 駅名検索：駅名、現在地（テストが置いたホストの位置）、よく見る駅から駅情報へ */
@RunWith(RobolectricTestRunner.class)
public class DT00703Test {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	private DT00703 open() {
		return Robolectric.buildActivity(DT00703.class, new Intent(ctx, DT00703.class)).setup().get();
	}

	private static ListView list(DT00703 screen) {
		return (ListView) screen.findViewById(R.id.dt00703_ListView);
	}

	private static String name(ListView list, int position) {
		// getView with a null convertView builds a fresh row, so its text can be read without
		// laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.dt00703_ekiname)).getText().toString();
	}

	/** 一覧の行をタップして開く駅情報の Intent の params */
	private static String tap(DT00703 screen, int position) {
		ListView list = list(screen);
		list.getAdapter().getView(position, null, list).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The target class is asserted here, so every caller also checks that a row opens the
		// station information screen.
		assertEquals(DT00700.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("params");
	}

	@Test
	public void stationFoundByNameOpensItsPage() {
		DT00703 screen = open();
		((EditText) screen.findViewById(R.id.dt00703_freeword)).setText("　港");
		screen.findViewById(R.id.btn_search).performClick();
		// The adapter also counts footer views, so they are subtracted to leave only the station
		// rows.
		assertEquals(2, list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount());
		assertEquals("港町", name(list(screen), 0));
		assertEquals("空港", name(list(screen), 1));
		// The time is taken from the current moment, so only its shape is matched: 12 digits.
		assertTrue(tap(screen, 0).matches("gamenid=DT00700&ekiid=2003&time=\\d{12}"));
	}

	@Test
	public void emptyWordIsRefused() {
		DT00703 screen = open();
		((EditText) screen.findViewById(R.id.dt00703_freeword)).setText("　");
		// A word made only of a full-width space counts as empty and is refused with M0078 instead
		// of running a search.
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(ctx.getString(R.string.Message_M0078), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void stationsNearTheHostLocationNearestFirst() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		DT00703 screen = open();
		// Location updates are requested by the GPS button, so the fix must be simulated after the
		// click; idle() then delivers it to the screen.
		screen.findViewById(R.id.head_btnGPS).performClick();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.6575);
		here.setLongitude(139.7815);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		// Stations are ordered by distance from the fix, nearest first.
		assertEquals("港町", name(list(screen), 0));
		assertEquals("川辺", name(list(screen), 1));
		assertTrue(tap(screen, 0).startsWith("gamenid=DT00700&ekiid=2003&"));
	}

	@Test
	public void oftenViewedStationsComeFirst() {
		// Station 2003 is viewed twice and 2001 once. The full setup-pause-stop-destroy lifecycle
		// completes whatever the station screen records, before the search screen opens. Expected:
		// 2003 ranks above 2001.
		for (String ekiid : new String[] { "2001", "2003", "2003" }) {
			Intent intent = new Intent(ctx, DT00700.class);
			intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiid + "&time=202503051230");
			ActivityController<DT00700> station = Robolectric.buildActivity(DT00700.class, intent).setup();
			station.pause().stop().destroy();
		}
		DT00703 screen = open();
		assertEquals(2, list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount());
		assertEquals("港町", name(list(screen), 0));
		assertEquals("中央", name(list(screen), 1));
		assertTrue(tap(screen, 0).startsWith("gamenid=DT00700&ekiid=2003&"));
	}
}
