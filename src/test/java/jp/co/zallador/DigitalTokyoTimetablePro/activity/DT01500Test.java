/*
 * Drives the train detail screen DT00800 into the business page screen DT01500 twice. The Intent
 * from the business button is checked, used to build DT01500, and compared with the URL its
 * WebView last loaded. Pausing that screen writes a history row, which is read back from its
 * history file. The expenses button on the same DT00800 then opens a second DT01500 on the fare
 * page.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 業務情報：列車情報（DT00800）のボタンから、その列車の業務ページを開く */
@RunWith(RobolectricTestRunner.class)
public class DT01500Test {

	@Test
	public void businessPagesOfATrainFromTrainDetail() throws Exception {
		// Both helpers run before buildActivity so that setup() already sees a paid licence and
		// installed data when DT00800 is created.
		TestSupport.paidLicence();
		TestSupport.installData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DT00800.class);
		// 縦型時刻表の列車見出しと同じ形
		intent.putExtra("params", "gamenid=DT00800&trainid=T110W18&date=" + ScreenTests.weekday());
		DT00800 train = Robolectric.buildActivity(DT00800.class, intent).setup().get();

		train.findViewById(R.id.dt00800_btnBussiness).performClick();
		Intent term = shadowOf(train).getNextStartedActivity();
		assertEquals("gamenid=DT01500&url=https://timetable.example/info/express.html", term.getStringExtra("params"));
		ActivityController<DT01500> page = Robolectric.buildActivity(DT01500.class, term).setup();
		WebView web = (WebView) page.get().findViewById(R.id.dt01500_webview);
		assertEquals("https://timetable.example/info/express.html", shadowOf(web).getLastLoadedUrl());

		// 閲覧履歴（DT01400 が読む 4 項目：表示名, 画面, 引数, 日時）
		page.pause();
		// The history row exists only after the pause above. Comparing column 2 with the Intent
		// extra ties the stored params to exactly what DT00800 sent.
		List<String[]> history = CommonUtility.readFileLst(page.get(), R.string.Comm_DT01500_History_File);
		assertEquals(4, history.get(0).length);
		assertEquals("DT01500", history.get(0)[1]);
		assertEquals(term.getStringExtra("params"), history.get(0)[2]);

		// The same DT00800 is reused. The earlier getNextStartedActivity call already took the
		// business Intent off the queue, so this call returns the one started by the expenses
		// click.
		train.findViewById(R.id.dt00800_btnExpenses).performClick();
		Intent expense = shadowOf(train).getNextStartedActivity();
		DT01500 second = Robolectric.buildActivity(DT01500.class, expense).setup().get();
		assertEquals("https://timetable.example/info/express-fare.html",
				shadowOf((WebView) second.findViewById(R.id.dt01500_webview)).getLastLoadedUrl());
	}
}
