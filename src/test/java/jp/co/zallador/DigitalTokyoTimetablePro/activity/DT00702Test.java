/*
 * Checks the area-map screen. With a network, it loads a map page whose URL is built from the
 * station id, name, latitude and longitude in the params. With every network disconnected, it
 * loads nothing and shows an alert with M0008. Only the licence is set up; no station data is
 * installed.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;

/** 駅周辺地図：駅の地図ページの URL（WebView は読み込まない） */
@RunWith(RobolectricTestRunner.class)
public class DT00702Test {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.paidLicence();
	}

	private WebView open() {
		Intent intent = new Intent(ctx, DT00702.class);
		// The latitude and longitude pass through to the loaded URL unchanged, while the station
		// name appears percent-encoded.
		intent.putExtra("params", "gamenid=DT00702&ekiid=2003&ekiname=港町&latitude=35.658&longitude=139.782");
		return (WebView) Robolectric.buildActivity(DT00702.class, intent).setup().get().findViewById(R.id.dt00702_webview);
	}

	@Test
	public void areaMapPageOfTheStation() {
		assertEquals("http://203.0.113.10/hyperdia/zenrin/areaMap.html?ekiid=2003&ekiname=%E6%B8%AF%E7%94%BA&latitude=35.658&longitude=139.782",
				shadowOf(open()).getLastLoadedUrl());
	}

	@Test
	public void offlineShowsTheMessageAndLoadsNothing() {
		// Every NetworkInfo is marked disconnected before the activity is built, because the
		// screen checks connectivity as it opens.
		for (NetworkInfo info : ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		// A null URL shows that loadUrl was never called on the WebView.
		assertNull(shadowOf(open()).getLastLoadedUrl());
		assertEquals(ctx.getString(R.string.Message_M0008), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
