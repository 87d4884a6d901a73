/*
 * Sends a station-name suggestion request through CommonUtility.requestCsv to a local stub server.
 * The reply comes back asynchronously as a Handler message on the main looper, and the test
 * captures its arg1 and obj and then checks them.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** アプリの通信（requestCsv: Apache HttpClient の GET）で駅名候補 ns.cgi に問い合わせる（DT00600/DT00610/DT00611 の入力補完） */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilityRequestCsvTest {

	@Test
	public void stationSuggestionsForTypedReading() throws Exception {
		// The stub server must be running before the request goes out. It answers from the data
		// set's eki.csv.
		StubServer.start();
		Activity act = Robolectric.buildActivity(Activity.class).get();
		// The array stays null until the handler runs, and the polling loop below uses that null
		// as its "not yet" signal.
		final Object[] got = new Object[2];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.arg1;
				got[1] = msg.obj;
			}
		};
		// 呼び出し側と同じく、入力語を UTF-8 で URL エンコードしてクエリ全体にする
		CommonUtility.requestCsv(act, "https://timetable-search.example/hyperdia/digital2_c/cgi/ns.cgi",
				URLEncoder.encode("み", "utf-8"), 20000, handler, false);
		// Polls for up to 20 seconds, sleeping 50 ms and draining the main looper, because the
		// answer is posted to the handler from outside the test thread.
		for (long end = System.currentTimeMillis() + 20000; got[0] == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 読みが「み」で始まる駅（データの eki.csv から）、カンマ区切り
		assertEquals(1, got[0]);
		assertEquals("港町,緑が丘", got[1]);
	}
}
