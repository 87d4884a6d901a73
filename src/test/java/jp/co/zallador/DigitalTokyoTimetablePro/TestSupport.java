package jp.co.zallador.DigitalTokyoTimetablePro;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import stubs.server.StubServer;

/** What many screen tests need before they start a screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub server and installs the data set through the app's own data update (JSE01200). */
	public static void installData() throws Exception {
		StubServer.start();
		String answer = CommonUtility.loadCsv("target=JSE01200&type=0");
		assertEquals("data update: " + answer, "0", answer.split("\n")[0].split(",")[0]);
	}

	/** Writes the stored state of a paid 365-day ticket with 100 days left, as a test may do itself. */
	public static void paidLicence() {
		Context c = RuntimeEnvironment.getApplication();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
		Calendar now = Calendar.getInstance();
		Calendar end = (Calendar) now.clone();
		end.add(Calendar.DAY_OF_YEAR, 100);
		licence(c, "6", "100", f.format(now.getTime()), f.format(end.getTime()));
	}

	/** Writes the stored licence state (type, remaining days, server time, end of the paid period). */
	public static void licence(Context c, String type, String remainDays, String nowDate, String payEndDate) {
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_type), type);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_remain_Days), remainDays);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_NowDate), nowDate);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_pay_endDate), payEndDate);
	}
}
