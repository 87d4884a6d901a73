/*
 * Robolectric tests that drive the route search form DT00600 inside ActivityGroupActivity and
 * check the search conditions it hands to DT00601. Each test starts a fresh group whose activity
 * manager holds the form and also holds the sub panels DT00602 to DT00605 once their buttons are
 * clicked. The result screens DT00601 and DT00606 are built separately from the intent the group
 * recorded. Conditions are checked through the params extra decoded by CommonUtility, and stored
 * history, My Route entries and settings through CommonUtility's files and properties.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;

/** The route search inside the home screen (ActivityGroupActivity), its sub panels and its result DT00601. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.EmbeddedActivity.class)
public class DT00600Test {

	/**
	 * Reassigned by startHome and by the test that opens the group with its own intent.
	 */
	private ActivityGroupActivity group;
	private DT00600 form;

	@Before
	public void setUp() throws Exception {
		// Runs before startHome so the activity created by setup() sees the data, licence and
		// group hosting.
		TestSupport.installData();
		TestSupport.paidLicence();
		TestSupport.hostActivityGroups();
		startHome();
	}

	private void startHome() {
		// setup() takes the group through creation to resume; the form is then looked up by its id
		// in the group's activity manager, not created directly.
		group = Robolectric.buildActivity(ActivityGroupActivity.class, new Intent()).setup().get();
		form = (DT00600) group.getActivityManager().getActivity("DT00600");
	}

	/**
	 * Finds the view on the form only, so it cannot reach views of the sub panels.
	 */
	private void type(int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** The DT00601 the group was asked to start, with the search conditions it was given. */
	private Map<String, String> startedResult() {
		// Takes the next recorded start-for-result from the group, so each call sees a different
		// start.
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(DT00601.class.getName(), started.intent.getComponent().getClassName());
		// Decodes the params extra into a name-to-value map.
		return CommonUtility.getParamtersMap(started.intent.getStringExtra("params"));
	}

	/** Opens DT00601 for a search (departure at 9:00 on the day) and lets its route page finish loading. */
	private DT00601 showResult(String dep, String arv, int year, int month, int day) {
		// Search conditions with a fixed 9:00 departure search; only the stations and date vary.
		SearchResultParams p = new SearchResultParams();
		p.dep_node = dep;
		p.arv_node = arv;
		p.year = year;
		p.month = month;
		p.day = day;
		p.hour = 9;
		p.minute = 0;
		p.search_type = "departure";
		// Built straight from an intent, without the form, to seed history or bookmarks.
		DT00601 result = Robolectric.buildActivity(DT00601.class, new Intent().putExtra("params", p.toString())).setup().get();
		WebView web = result.findViewById(R.id.dt00601_webview);
		// The shadow WebView does not load pages, so onPageFinished is called by hand; the first
		// test shows that this step writes DT00601's history.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return result;
	}

	@Test
	public void searchBetweenTwoStationsAtAChosenTime() {
		// a harmless mistake first: no departure station
		type(R.id.dt00600_actvArvEki, "高原");
		// Searching with no departure station only shows M0009 and starts nothing.
		form.findViewById(R.id.dt00600_btnSearch).performClick();
		assertEquals(form.getString(R.string.Message_M0009), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(group).getNextStartedActivityForResult());

		// typing asks the suggestion server (ns.cgi) for station names
		AutoCompleteTextView dep = form.findViewById(R.id.dt00600_actvDepEki);
		dep.setText("さくら");
		// Idles the main looper in 100 ms steps until the first suggestion is 桜橋, with a 10 s
		// wall-clock limit so missing suggestions end the loop; the assertion below then reports
		// the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!(dep.getAdapter().getCount() > 0 && "桜橋".equals(dep.getAdapter().getItem(0))) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		assertEquals("桜橋", dep.getAdapter().getItem(0));
		// The departure used for the search is set after the suggestions were checked.
		dep.setText("中央");
		// date and time in the sub panel DT00604: 8:35, arrival
		form.findViewById(R.id.dt00600_btnSearchDate).performClick();
		DT00604 picker = (DT00604) group.getActivityManager().getActivity("DT00604");
		((WheelView) picker.findViewById(R.id.wheelView01)).setCurrentItem(8);
		((WheelView) picker.findViewById(R.id.wheelView02)).setCurrentItem(35);
		// rg2 selects arrival, as the search_type assertion below shows.
		picker.findViewById(R.id.dt00600_rg2).performClick();
		picker.findViewById(R.id.btn_setting).performClick();
		String date = ((Button) form.findViewById(R.id.dt00600_btnSearchDate)).getText().toString();
		// The button shows the hour without a leading zero.
		assertTrue(date, date.endsWith(" 8:35"));

		form.findViewById(R.id.dt00600_btnSearch).performClick();
		// Read inline rather than through startedResult, because the intent is needed again to
		// build DT00601 and to return its result.
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		Map<String, String> params = CommonUtility.getParamtersMap(started.intent.getStringExtra("params"));
		assertEquals("中央", params.get("dep_node"));
		assertEquals("高原", params.get("arv_node"));
		// The button begins with a ten-character year/month/day date, e.g. "2030/01/07 8:35" gives
		// "2030/01/07", matching the stored parts.
		assertEquals(date.substring(0, 10), params.get("year") + "/" + params.get("month") + "/" + params.get("day"));
		// The stored hour and minute are zero-padded to two digits.
		assertEquals("08:35", params.get("hour") + ":" + params.get("minute"));
		assertEquals("arrival", params.get("search_type"));

		// DT00601 shows the route page for those conditions and keeps them once the page has loaded
		DT00601 result = Robolectric.buildActivity(DT00601.class, started.intent).setup().get();
		WebView web = result.findViewById(R.id.dt00601_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The station names must appear percent-encoded as UTF-8.
		assertTrue(url, url.startsWith("https://transit-api.example/hyperdia/digital2_c/cgi/hyperdia2.cgi?search_target=route"
				+ "&dep_node=%E4%B8%AD%E5%A4%AE&arv_node=%E9%AB%98%E5%8E%9F&"));
		// Unlike the params map, the loaded address carries the hour and minute unpadded.
		assertTrue(url, url.contains("&hour=8&minute=35&search_type=arrival&"));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Once the page has finished, the history file's first row holds DT00601 in column 1, and
		// the station history's first entry is the arrival 高原.
		assertEquals("DT00601", CommonUtility.readFileLst(result, R.string.Comm_DT00601_History_File).get(0)[1]);
		assertEquals("高原", CommonUtility.readFile(result, R.string.Comm_EKI_History_File)[0]);

		// back: the group hands the conditions to the form
		type(R.id.dt00600_actvDepEki, "");
		result.findViewById(R.id.head_btnBack).performClick();
		// DT00601 was built on its own, so its result code and intent are delivered to the group
		// by hand.
		shadowOf(group).receiveResult(started.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertEquals("中央", ((TextView) form.findViewById(R.id.dt00600_actvDepEki)).getText().toString());
		assertEquals(date, ((Button) form.findViewById(R.id.dt00600_btnSearchDate)).getText().toString());
	}

	@Test
	public void homeRouteFromTheNearestStation() {
		Context app = RuntimeEnvironment.getApplication();
		// The base station name and id are stored in DT00300's settings under kiJyonEki and
		// kiJyonEkiId.
		CommonUtility.setStrProperty(app, R.string.file_activity_dt00300_settings, "kiJyonEki", "高原");
		CommonUtility.setStrProperty(app, R.string.file_activity_dt00300_settings, "kiJyonEkiId", "2015");
		// Permission and an enabled network provider let the simulated position below reach the
		// form.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		form.findViewById(R.id.btn_home).performClick();
		// The home button fills the arrival with the base station before any position is known.
		assertEquals("高原", ((TextView) form.findViewById(R.id.dt00600_actvArvEki)).getText().toString());
		// the host reports a position near 桜橋
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.6702);
		here.setLongitude(139.7751);
		shadowOf(lm).simulateLocation(here);
		// Idling runs the location callback, which shows the list of nearby stations.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog near = ShadowDialog.getLatestDialog();
		ListView stations = near.findViewById(R.id.popupList_listView);
		assertEquals("桜橋", stations.getAdapter().getItem(0));
		// Choosing a station starts the search at once, with no click on the search button.
		stations.performItemClick(null, 0, 0);

		Map<String, String> params = startedResult();
		assertEquals("桜橋", params.get("dep_node"));
		assertEquals("高原", params.get("arv_node"));
	}

	@Test
	public void homeButtonWithoutBaseStationLeadsToTheSettings() {
		// Without a stored base station, the home button shows M0079 instead of searching.
		form.findViewById(R.id.btn_home).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.Message_M0079), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click handler start DT00300 for a result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DT00300.class.getName(), shadowOf(group).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void passModeGoesIntoTheSearch() {
		// In this mode the search carries 18kippu=on and no jrpass.
		form.findViewById(R.id.btn_kippu18).performClick();
		type(R.id.dt00600_actvDepEki, "中央");
		type(R.id.dt00600_actvArvEki, "高原");
		form.findViewById(R.id.dt00600_btnSearch).performClick();
		Map<String, String> params = startedResult();
		assertEquals("on", params.get("18kippu"));
		assertNull(params.get("jrpass"));
	}

	@Test
	public void savedDefaultsAreReadByANewForm() {
		form.findViewById(R.id.dt00600_ll_detail).performClick();
		DT00605 detail = (DT00605) group.getActivityManager().getActivity("DT00605");
		((CompoundButton) detail.findViewById(R.id.dt00600_cbBus)).setChecked(false);
		((Spinner) detail.findViewById(R.id.dt00600_spDisplayOrder)).setSelection(1);
		((Spinner) detail.findViewById(R.id.dt00600_spResultCount)).setSelection(0);
		assertTrue(((CompoundButton) detail.findViewById(R.id.dt00600_cbSaveSetting)).isChecked());
		detail.findViewById(R.id.dt00600_btn_setting).performClick();

		// A brand-new group and form must read the saved values back from storage.
		startHome();
		assertFalse(((CompoundButton) form.findViewById(R.id.dt00600_cbBus)).isChecked());
		assertEquals(form.getString(R.string.dt00600_TransferSum_txt), ((TextView) form.findViewById(R.id.dt00600_DisplayOrder)).getText().toString());
		type(R.id.dt00600_actvDepEki, "中央");
		type(R.id.dt00600_actvArvEki, "高原");
		form.findViewById(R.id.dt00600_btnSearch).performClick();
		Map<String, String> params = startedResult();
		assertEquals("off", params.get("bus"));
		assertEquals("sum", params.get("sort"));
		// Result count index 0 maps to max_route 3.
		assertEquals("3", params.get("max_route"));

		// saving switched off: the defaults are gone and the switch stays off
		form.findViewById(R.id.dt00600_ll_detail).performClick();
		detail = (DT00605) group.getActivityManager().getActivity("DT00605");
		((CompoundButton) detail.findViewById(R.id.dt00600_cbSaveSetting)).setChecked(false);
		detail.findViewById(R.id.dt00600_btn_setting).performClick();
		assertEquals("", CommonUtility.getStrProperty(detail, R.string.Comm_DT00600_Setting_File, "bus"));
		form.findViewById(R.id.dt00600_ll_detail).performClick();
		detail = (DT00605) group.getActivityManager().getActivity("DT00605");
		// The save switch itself stays off when the panel is opened again.
		assertFalse(((CompoundButton) detail.findViewById(R.id.dt00600_cbSaveSetting)).isChecked());
	}

	@Test
	public void savedRouteWithAShortTimeOpensTheForm() {
		// a bookmark or history row with a one-digit hour and minute ("9:5" on the date button)
		Intent it = new Intent().putExtra("nextGamenID", "DT00600")
				.putExtra("params", "gamenid=DT00600&dep_node=中央&arv_node=高原&year=2030&month=1&day=7&hour=9&minute=5");
		// Opens the group with this intent instead of through startHome, so the form starts
		// prefilled from the row.
		group = Robolectric.buildActivity(ActivityGroupActivity.class, it).setup().get();
		form = (DT00600) group.getActivityManager().getActivity("DT00600");
		form.findViewById(R.id.dt00600_btnSearch).performClick();
		Map<String, String> params = startedResult();
		// The one-digit 9 and 5 are zero-padded to "09:05" in the new search.
		assertEquals("09:05", params.get("hour") + ":" + params.get("minute"));
	}

	@Test
	public void historyRowIsRunAgainAndDeleted() {
		// Two searches leave two history rows.
		showResult("中央", "高原", 2030, 1, 7);
		showResult("川辺", "森野", 2030, 2, 8);
		form.findViewById(R.id.dt00600_btn_history).performClick();
		DT00603 history = (DT00603) group.getActivityManager().getActivity("DT00603");
		ListView list = history.findViewById(R.id.historyList);
		assertEquals(2, list.getAdapter().getCount());

		// a route saved from its row shows as saved when the list opens again, and offers its removal
		list.getAdapter().getView(1, null, list).findViewById(R.id.dt00603_myRoute).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.dt00600_btn_history).performClick();
		history = (DT00603) group.getActivityManager().getActivity("DT00603");
		list = history.findViewById(R.id.historyList);
		// Once saved, the same mark asks M0084 about removal; the negative button leaves the route
		// saved.
		list.getAdapter().getView(1, null, list).findViewById(R.id.dt00603_myRoute).performClick();
		assertEquals(history.getString(R.string.Message_M0084), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the newest row first; running it opens DT00601 with its stored conditions
		list.performItemClick(null, 0, 0);
		Map<String, String> params = startedResult();
		assertEquals("川辺", params.get("dep_node"));
		assertEquals("2030/02/08", params.get("year") + "/" + params.get("month") + "/" + params.get("day"));

		// edit mode: the row's delete mark, then its delete button
		history.findViewById(R.id.btn_delete).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.dt00603_img).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.dt00603_imgD).performClick();
		List<String[]> rows = CommonUtility.readFileLst(history, R.string.Comm_DT00601_History_File);
		assertEquals(1, rows.size());
		// Only the older 中央 search remains, with its stored conditions in column 2.
		assertTrue(rows.get(0)[2], rows.get(0)[2].contains("&dep_node=中央&"));
	}

	@Test
	public void myRouteRowIsRunNow() {
		// the result's bookmark button keeps the route as a My Route entry
		DT00601 result = showResult("川辺", "森野", 2030, 2, 8);
		// The result's bookmark button, once confirmed, stores a My Route entry.
		result.findViewById(R.id.head_btnBookmark).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		form.findViewById(R.id.dt00600_btn_myRoute).performClick();
		DT00602 myRoute = (DT00602) group.getActivityManager().getActivity("DT00602");
		ListView list = myRoute.findViewById(R.id.myRouteList);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Map<String, String> params = startedResult();
		assertEquals("川辺", params.get("dep_node"));
		assertEquals("森野", params.get("arv_node"));
		assertEquals("departure", params.get("search_type"));
		// Running a My Route entry searches departures in the current year, not on the 2030 date
		// stored with the route.
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)), params.get("year"));
	}

	@Test
	public void commuterPassIsShownAndDeleted() {
		// the route page registers its route as the commuter pass
		showResult("中央", "高原", 2030, 1, 7).registerTeiki("2001:2015");

		form.findViewById(R.id.dt00600_ll_detail).performClick();
		DT00605 detail = (DT00605) group.getActivityManager().getActivity("DT00605");
		// The pass button makes the group start DT00606, which is built here from that intent.
		detail.findViewById(R.id.dt00600_btn_teiki).performClick();
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		DT00606 pass = Robolectric.buildActivity(DT00606.class, started.intent).setup().get();
		String url = shadowOf((WebView) pass.findViewById(R.id.dt00606_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://transit-search.example/hyperdia/digital2_c/cgi/hyperdia2.cgi?search_target=sum&day="));
		// The loaded address must carry the registered route and the pass parameters.
		assertTrue(url, url.endsWith("&route=2001:2015&sum_target=4&xsl=hrsr_pass"));

		pass.findViewById(R.id.dt00606_btnDelete).performClick();
		// M0086: "OK" is the negative button here
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirmation the stored teiki value reads back empty.
		assertEquals("", CommonUtility.getStrProperty(pass, R.string.Comm_Teiki_Setting_File, "teiki"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pass.getString(R.string.Message_M0087), shadowOf(done).getMessage().toString());
		// Confirming M0087 finishes the pass screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pass.isFinishing());
	}
}
