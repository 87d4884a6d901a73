/*
 * Robolectric tests for the settings screen DT00300, which is always reached the way a user
 * reaches it. A station page DT00700 for station 2003 is built, its header settings button is
 * clicked, and the recorded intent is used to build DT00300. Each test then works a widget,
 * confirms the chain of alert dialogs through ok, and checks the outcome either in the DT00300
 * preferences file or under the app's files directory. setUp runs before every test, so each test
 * starts with data installed and a paid licence.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.time.Duration;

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
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/** 設定：基準駅（エンジンの候補から）、設定の初期化、データ削除 */
@RunWith(RobolectricTestRunner.class)
public class DT00300Test {

	/**
	 * Application context shared by the helpers, used to resolve string resources, preference
	 * files and the files directory.
	 */
	private Context ctx;
	/**
	 * Controller of the station page built by openFromHeader, kept so the reset test can pause
	 * that page and make it write its browsing history.
	 */
	private ActivityController<DT00700> station;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	/** 駅ページ（DT00700）のヘッダーの設定ボタンから開く */
	private DT00300 openFromHeader() {
		Intent intent = new Intent(ctx, DT00700.class);
		// The screens read a query-style params string: gamenid names the screen, ekiid the
		// station, and time is the current moment as CommonUtility formats it.
		intent.putExtra("params", "gamenid=DT00700&ekiid=2003&time=" + CommonUtility.getCurrentFormatDateYMDHM());
		station = Robolectric.buildActivity(DT00700.class, intent).setup();
		station.get().findViewById(R.id.head_btnSetting).performClick();
		// Under Robolectric the click only records the intent, so DT00300 has to be built from it
		// by hand on the next line.
		Intent next = shadowOf(station.get()).getNextStartedActivity();
		return Robolectric.buildActivity(DT00300.class, next).setup().get();
	}

	private SharedPreferences settings() {
		// The file is looked up on every call, so each read sees what the screen committed last.
		return ctx.getSharedPreferences(ctx.getString(R.string.file_activity_dt00300_settings), Context.MODE_PRIVATE);
	}

	/** 表示中の確認ダイアログの文言を確かめて OK を押す */
	private void ok(int messageId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Full-width spaces (U+3000) are removed from the shown message before comparing, so the
		// check passes when the resource text equals the dialog text without them.
		assertEquals(ctx.getString(messageId), shadowOf(dialog).getMessage().toString().replace("\u3000", ""));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK handler posted, including opening the next
		// dialog of a chain, so ok can be called once per dialog in order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void baseStationIsChosenFromTheEngineSuggestionsAndSaved() {
		DT00300 screen = openFromHeader();
		EditText edit = (EditText) screen.findViewById(R.id.edit_dt00300_1);
		// Typing a partial reading makes the field show a suggestion popup, and 港町 is expected
		// first.
		edit.setText("みなと");
		PopupWindow suggest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(suggest.isShowing());
		ListView list = (ListView) suggest.getContentView().findViewById(R.id.lv);
		ListAdapter adapter = list.getAdapter();
		assertEquals("港町", adapter.getItem(0));
		// Clicking the first suggestion copies its name into the field.
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		assertEquals("港町", edit.getText().toString());

		screen.findViewById(R.id.button_dt00300_1).performClick();
		ok(R.string.Message_M0035);
		assertEquals("港町", settings().getString("kiJyonEki", ""));
		assertEquals("2003", settings().getString("kiJyonEkiId", ""));
		// textFlg is "1" here, where the station came through the text field, and "0" in the next
		// test, where it was picked from the nearby list.
		assertEquals("1", settings().getString("textFlg", ""));
	}

	@Test
	public void baseStationIsPickedAmongTheStationsNearTheHostLocation() {
		// Permission and the network provider are set before the screen is built, so the screen
		// can ask for a position when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		DT00300 screen = openFromHeader();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.6575);
		here.setLongitude(139.7815);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// Ten milliseconds of main-looper time let the location update arrive and the
		// nearby-station dropdown fill.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

		Button dropdown = (Button) screen.findViewById(R.id.spinner_button_dt00300_1);
		// Until something is picked, the dropdown shows the "nothing" title.
		assertEquals(ctx.getString(R.string.title_activity_dt00300_nothing), dropdown.getText().toString());
		dropdown.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// 港町 is expected at position 1, and that row is the one picked; position 0 is not checked.
		assertEquals("港町", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		screen.findViewById(R.id.button_dt00300_1).performClick();
		ok(R.string.Message_M0035);
		assertEquals("2003", settings().getString("kiJyonEkiId", ""));
		assertEquals("0", settings().getString("textFlg", ""));
	}

	@Test
	public void nameTheEngineDoesNotKnowIsRefused() {
		DT00300 screen = openFromHeader();
		((EditText) screen.findViewById(R.id.edit_dt00300_1)).setText("存在しない駅");
		screen.findViewById(R.id.button_dt00300_1).performClick();
		// A name with no match gets M0017, and no station id is written.
		ok(R.string.Message_M0017);
		assertFalse(settings().contains("kiJyonEkiId"));
	}

	@Test
	public void resetSettingsDeletesSettingsAndHistoriesButKeepsTheData() {
		DT00300 screen = openFromHeader();
		// A base station and a route-search key are seeded so the reset has something to remove.
		settings().edit().putString("kiJyonEki", "港町").putString("kiJyonEkiId", "2003").commit();
		CommonUtility.setStrProperty(ctx, R.string.Comm_DT00600_Setting_File, "key", "value");
		// The usage history file already exists at this point, from opening the screens.
		assertTrue(ctx.getFileStreamPath(ctx.getString(R.string.Comm_Riyo_History_File)).exists());
		File history = ctx.getFileStreamPath(ctx.getString(R.string.Comm_DT00700_History_File));
		station.pause(); // 駅ページは離れるときに閲覧履歴を書く
		assertTrue(history.exists());

		// The reset asks three confirmations in the order M0018, M0019, M0020; each ok checks its
		// message, so a change of order fails here.
		screen.findViewById(R.id.button_dt00300_setSyokika).performClick();
		ok(R.string.Message_M0018);
		ok(R.string.Message_M0019);
		ok(R.string.Message_M0020);

		assertFalse(history.exists());
		assertEquals("", settings().getString("kiJyonEki", ""));
		// The size setting, stored under the key named by title_dt00300_size, returns to the
		// "normal" title.
		assertEquals(ctx.getString(R.string.title_dt00300_normal),
				CommonUtility.getStrProperty(ctx, R.string.file_activity_dt00300_settings, ctx.getString(R.string.title_dt00300_size)));
		assertFalse(ctx.getSharedPreferences(ctx.getString(R.string.Comm_DT00600_Setting_File), Context.MODE_PRIVATE).contains("key"));
		// A reset leaves the station data in place: eki.csv still exists and the engine still
		// answers for station 2003.
		assertTrue(new File(ctx.getFilesDir(), "jse_data/eki.csv").isFile());
		// The engine's answer for station 2003 has a second line of "0," while data is present,
		// against a line starting "9," after deletion.
		assertEquals("0,", CommonUtility.loadCsv("target=JSE00700&ekiid=2003").split("\n")[1]);
	}

	@Test
	public void deleteDataEmptiesTheFoldersTheEngineReads() {
		DT00300 screen = openFromHeader();
		// Precondition: the station map file is present before deletion.
		assertTrue(new File(ctx.getFilesDir(), "img_eki/map_2003.pdf").isFile());

		// Data deletion goes through three confirmations: M0025, M0034, M0026.
		screen.findViewById(R.id.button_dt00300_dataSyokika).performClick();
		ok(R.string.Message_M0025);
		ok(R.string.Message_M0034);
		ok(R.string.Message_M0026);

		// The two folders remain but are emptied, and the version file is removed.
		assertEquals(0, new File(ctx.getFilesDir(), "jse_data").list().length);
		assertEquals(0, new File(ctx.getFilesDir(), "img_eki").list().length);
		assertFalse(new File(ctx.getFilesDir(), "version").exists());
		assertTrue(CommonUtility.loadCsv("target=JSE00700&ekiid=2003").split("\n")[1].startsWith("9,"));
		// With no data, a station-name search (JSE00300) for 港町 returns an empty string.
		assertEquals("", CommonUtility.loadCsv("target=JSE00300&node=港町"));
	}
}
