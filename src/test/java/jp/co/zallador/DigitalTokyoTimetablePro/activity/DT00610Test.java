/*
 * Drives the local-trains-only search end to end under Robolectric. It fills the departure and
 * arrival stations, clicks search and checks the params of the started Intent, then builds the
 * result screen from that same Intent and inspects the URL its WebView loads. It then fires the
 * page-finished callback so the result records its history, calls the next-train hook with a
 * departure tomorrow, and feeds the result's reply back into the form. Each step depends on the
 * one before it: the result screen is built from the captured Intent, and the form reads the
 * result screen's reply.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** The local-trains-only search (DT00610) and its result (DT00611). */
@RunWith(RobolectricTestRunner.class)
public class DT00610Test {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the data and licence that TestSupport
		// sets up.
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	@Test
	public void searchReachesResultThenNextTrain() throws Exception {
		DT00610 form = Robolectric.buildActivity(DT00610.class, new Intent()).setup().get();
		((TextView) form.findViewById(R.id.dt00610_actvDepEki)).setText("中央");
		((TextView) form.findViewById(R.id.dt00610_actvArvEki)).setText("高原");
		// performClick runs the search synchronously. getNextStartedActivity then removes the
		// recorded Intent from Robolectric's queue, so it can be read only once.
		form.findViewById(R.id.dt00610_btnSearch).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(DT00611.class.getName(), next.getComponent().getClassName());
		// The form passes all conditions as one &-joined params string, with the station names
		// still raw; they are percent-encoded only when the result screen builds its URL.
		assertTrue(next.getStringExtra("params"), next.getStringExtra("params").contains("&dep_node=中央&arv_node=高原&"));

		DT00611 result = Robolectric.buildActivity(DT00611.class, next).setup().get();
		WebView web = result.findViewById(R.id.dt00611_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://transit-api.example/hyperdia/digital2_c/cgi/hyperdia2.cgi?search_target=route"
				+ "&dep_node=%E4%B8%AD%E5%A4%AE&arv_node=%E9%AB%98%E5%8E%9F&"));
		// For a local-trains-only search, express trains must be off and the 18kippu flag must be
		// the last parameter.
		assertTrue(url, url.contains("&exprs=off&") && url.endsWith("&18kippu=on"));

		// the page has loaded: station names and the search are kept
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// The files are read only after the hand-fired onPageFinished, because Robolectric loads
		// no page. Expected: one search entry tagged with the screen id, and the arrival station
		// at the head of the station history.
		List<String[]> history = CommonUtility.readFileLst(result, R.string.Comm_DT00611_History_File);
		assertEquals(1, history.size());
		assertEquals("DT00611", history.get(0)[1]);
		assertEquals("高原", CommonUtility.readFile(result, R.string.Comm_EKI_History_File)[0]);

		// the page's "next train" link: one minute after the shown departure
		Calendar day = Calendar.getInstance();
		// d is tomorrow as yyyyMMdd. Appending 1009 gives a 12-digit departure at 10:09, and the
		// next-train search starts one minute later, at 10:10.
		day.add(Calendar.DATE, 1);
		String d = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		result.callClickAfterButton(d + "1009");
		// The reload is posted to the main looper, so idle() must run before the new URL can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		url = shadowOf(web).getLastLoadedUrl();
		// Calendar.MONTH is zero-based, hence the +1. The fields have no leading zeros, so the
		// expected hour is 10 and the minute is 10.
		assertTrue(url, url.contains("&year=" + day.get(Calendar.YEAR) + "&month=" + (day.get(Calendar.MONTH) + 1)
				+ "&day=" + day.get(Calendar.DATE) + "&hour=10&minute=10&search_type=departure&"));

		// back: the form takes the conditions of the result
		result.findViewById(R.id.head_btnBack).performClick();
		// Robolectric does not deliver results between activities by itself, so receiveResult
		// passes the result's code and Intent to the form by hand; the form then shows the 10:10
		// time from the next-train search.
		shadowOf(form).receiveResult(next, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertEquals("10:10", ((TextView) form.findViewById(R.id.dt00610_btnSearchTime)).getText().toString());
	}
}
