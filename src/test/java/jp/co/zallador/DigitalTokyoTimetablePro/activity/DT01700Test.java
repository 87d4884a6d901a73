/*
 * Checks the station timetable screen DT01700 as reached from the station board DT00700.
 * fromStationBoard simulates choosing a line and direction in the departure guide and returns the
 * started Intent. page lets 300 ms of delayed main-looper work run, then reads the WebView's last
 * URL. The tests cover the params built from the board's time, the URL derived from them, the
 * shift of early hours to the previous day, and the reload after a day is picked in the page's
 * date selector.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 駅時刻表：駅情報の出発時刻案内で選んだ路線・方面の時刻表ページ（WebView は URL まで） */
@RunWith(RobolectricTestRunner.class)
public class DT01700Test {

	/**
	 * Expected URL without its date part; each test appends year, month, day and hour, so the
	 * query values here must match the screen's output exactly.
	 */
	private static final String PAGE = "https://sp.timetable.example/sp/digital2/ekihatsu.php?node=%8D%60%92%AC"
			+ "&linename=%82%DD%82%C8%82%C6%90%FC&directionname=%8B%F3%8D%60%95%FB%96%CA&next_node_id=2004";

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Data and a paid licence are set up before every test because each test builds DT00700
		// and DT01700 from scratch.
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	/** 港町の駅情報を開き、出発時刻案内ページのスクリプトがみなと線の空港方面を選んだときの Intent */
	private Intent fromStationBoard(String time) {
		// time is a yyyyMMddHHmm string; 202503051230 becomes
		// year=2025&month=3&day=5&hour=12&minute=30 in the next screen's params.
		Intent intent = new Intent(ctx, DT00700.class);
		intent.putExtra("params", "gamenid=DT00700&ekiid=2003&time=" + time);
		DT00700 station = Robolectric.buildActivity(DT00700.class, intent).setup().get();
		station.clickAnnai("みなと線", "空港方面", "2004");
		Intent next = shadowOf(station).getNextStartedActivity();
		assertEquals(DT01700.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String page(DT01700 screen) {
		// idleFor advances the looper clock by 300 ms so tasks posted with a delay up to that long
		// run. The result is null if nothing was loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf((WebView) screen.findViewById(R.id.dt01700_webview)).getLastLoadedUrl();
	}

	@Test
	public void departuresOfTheLineAndDirectionChosenOnTheStationBoard() {
		Intent next = fromStationBoard("202503051230");
		assertEquals("gamenid=DT01700&node=港町&linename=みなと線&directionname=空港方面&next_node_id=2004"
				+ "&year=2025&month=3&day=5&hour=12&minute=30", next.getStringExtra("params"));
		DT01700 screen = Robolectric.buildActivity(DT01700.class, next).setup().get();
		// The minute from the params does not reach the URL; only year, month, day and hour are
		// passed on.
		assertEquals(PAGE + "&year=2025&month=3&day=5&hour=12", page(screen));
	}

	@Test
	public void hoursBeforeFourBelongToThePreviousDay() {
		DT01700 screen = Robolectric.buildActivity(DT01700.class, fromStationBoard("202503010230")).setup().get();
		// Worked case: 2025-03-01 02:30 gives month=2&day=28 with hour still 2. An hour before 4
		// counts toward the previous day, and the step back also crosses a month end.
		assertEquals(PAGE + "&year=2025&month=2&day=28&hour=2", page(screen));
	}

	@Test
	public void dayChosenInThePageFromTheEngineDatesReloadsIt() {
		DT01700 screen = Robolectric.buildActivity(DT01700.class, fromStationBoard(CommonUtility.getCurrentFormatDateYMDHM())).setup().get();
		page(screen);
		screen.clickHizukeSentaku();
		String init = shadowOf((WebView) screen.findViewById(R.id.dt01700_webview)).getLastLoadedUrl();
		// initSelect must receive one or more label|yyyyMMdd entries, each followed by a comma,
		// then a final element without commas, then 0.
		assertTrue(init, init.matches("javascript:initSelect\\('(\\d{4}年\\d{1,2}月\\d{1,2}日（[日月火水木金土祝]）\\|\\d{8},)+[^,]+',0\\)"));
		// Element 0 of the comma split holds the javascript prefix plus the first entry, so
		// element 1 is the second entry. The part after its bar is the day, for example 20250306.
		String day = init.split(",")[1].split("\\|")[1];
		screen.confirmDate(day);
		// parseInt drops leading zeros, so 20250306 is expected as year=2025&month=3&day=6;
		// startsWith leaves the hour unchecked.
		assertTrue(page(screen).startsWith(PAGE + "&year=" + day.substring(0, 4) + "&month=" + Integer.parseInt(day.substring(4, 6))
				+ "&day=" + Integer.parseInt(day.substring(6, 8))));
	}
}
