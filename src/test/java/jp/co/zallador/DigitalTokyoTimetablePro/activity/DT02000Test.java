package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;

/** このアプリについて（DT02000）：データ更新で入った about/index.html を表示 */
@RunWith(RobolectricTestRunner.class)
public class DT02000Test {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private String shown() {
		// Each call builds a new activity, so the second call sees the data installed after the
		// first.
		DT02000 screen = Robolectric.buildActivity(DT02000.class, new Intent(ctx, DT02000.class)).setup().get();
		return shadowOf((WebView) screen.findViewById(R.id.dt02000_webView)).getLastLoadedUrl();
	}

	@Test
	public void theAboutPageFromTheDataUpdateIsShown() throws Exception {
		// データがまだないときは何も読み込まない
		assertNull(shown());
		TestSupport.installData();
		assertEquals("file://" + ctx.getFilesDir().getAbsolutePath() + "/about/index.html", shown());
	}
}
