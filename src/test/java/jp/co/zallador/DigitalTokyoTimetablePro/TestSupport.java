/*
 * Static helpers for screen tests: server data and stored licence state, ActivityGroup support
 * under Robolectric, launching the manifest's launcher activity, and waiting for dialogs or
 * started activities. waitUntil is the core that the other waits rely on: waitForDialog and
 * nextStarted are conditions polled through it. lastDialog keeps state between calls, so each
 * waitForDialog returns a different dialog.
 */
package jp.co.zallador.DigitalTokyoTimetablePro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import stubs.server.StubServer;

/** What many screen tests need before they start a screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub server and installs the data set through the app's own data update (JSE01200). */
	public static void installData() throws Exception {
		StubServer.start();
		// The update goes through the app's own CSV loader, so the data lands where the app reads
		// it.
		String answer = CommonUtility.loadCsv("target=JSE01200&type=0");
		// The first field of the first line must be 0, and the whole answer is put in the message,
		// so a failure shows what came back.
		assertEquals("data update: " + answer, "0", answer.split("\n")[0].split(",")[0]);
	}

	/** Writes the stored state of a paid 365-day ticket with 100 days left, as a test may do itself. */
	public static void paidLicence() {
		Context c = RuntimeEnvironment.getApplication();
		// Timestamps are written as yyyyMMddHHmm strings with the Japan locale.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
		Calendar now = Calendar.getInstance();
		// The clone leaves now unchanged while end moves 100 days ahead, so the two stored dates
		// differ by exactly 100 days.
		Calendar end = (Calendar) now.clone();
		end.add(Calendar.DAY_OF_YEAR, 100);
		licence(c, "6", "100", f.format(now.getTime()), f.format(end.getTime()));
	}

	/** Writes the stored licence state (type, remaining days, server time, end of the paid period). */
	public static void licence(Context c, String type, String remainDays, String nowDate, String payEndDate) {
		// All four values go to the same settings file, each under a key name read from string
		// resources.
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_type), type);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_remain_Days), remainDays);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_NowDate), nowDate);
		CommonUtility.setStrProperty(c, R.string.Comm_DT02500_Setting_File, c.getString(R.string.dt02500_kakin_pay_endDate), payEndDate);
	}

	/**
	 * Lets an ActivityGroup start its embedded screens (LocalActivityManager) on this host: on SDK 35
	 * ActivityThread.startActivityNow asks the system context whether the screen belongs to the SDK
	 * sandbox, and the host has neither; no screen of the app does.
	 */
	public static void hostActivityGroups() {
		// Wraps the default flags so that only the sandbox context flag changes. The wrapper is
		// stored in the static FEATURE_FLAGS field of Flags, where it stays until something
		// replaces it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * The host's Activity shadow answers getParent() from a field of its own that only a test sets; a
	 * screen embedded in an ActivityGroup reads its group there. This one answers the parent that
	 * LocalActivityManager attached. Use with {@code @Config(shadows = TestSupport.EmbeddedActivity.class)}.
	 */
	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// A parent set by the test wins, and only when none was set is the real Activity's
			// field read.
			Activity parent = super.getParent();
			if (parent != null) {
				return parent;
			}
			try {
				// Activity's own field: screens have fields of that name too
				Field field = Activity.class.getDeclaredField("mParent");
				// getDeclaredField on Activity.class reads Activity's own mParent, not a field of
				// the same name declared by a screen subclass.
				field.setAccessible(true);
				return (Activity) field.get(realActivity);
			} catch (ReflectiveOperationException e) {
				// A reflection failure is rethrown unchecked, so the test stops at once instead of
				// working with a null parent.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The class comes from the package manager's launch intent, so it follows the manifest;
		// setup runs the activity through create, start and resume.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds; 60 s at most. */
	public static void waitUntil(BooleanSupplier condition) {
		// The condition is read after each idle, so tasks posted during the last check run before
		// it is read again. The 10 ms sleep gives worker threads time to post results.
		long end = System.currentTimeMillis() + 60_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Static, so it carries over between calls and excludes the dialog already returned.
	 */
	private static AlertDialog lastDialog;

	/** Waits for the next alert dialog a screen shows. */
	public static AlertDialog waitForDialog() {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != lastDialog && d.isShowing();
		});
		lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		return lastDialog;
	}

	/** Waits until the activity starts another one, and returns the intent of the latest (the screen on top). */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the one-element array lets the
		// lambda keep it for the caller.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
