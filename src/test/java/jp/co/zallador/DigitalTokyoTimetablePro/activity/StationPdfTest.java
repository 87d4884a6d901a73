/*
 * Checks that the station-information screen DT00700 opens the right PDF screen from its map and
 * fare buttons. It follows the params string each button builds, builds that PDF screen from the
 * intent, and waits until the first page is drawn. It then reads the page count from the screen's
 * renderer. setUp installs the data set and a paid licence before each test. shownPages() waits
 * for rendering on a background thread by polling against a deadline, and firstImage() finds the
 * page's image view depth-first.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidPlus.graphics.pdf.PdfRenderer;
import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.TestSupport;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf.PDFShowView;

/** 駅構内図・運賃表：駅情報（DT00700）のボタンから、エンジンが示す PDF をページ数どおりに開く */
@RunWith(RobolectricTestRunner.class)
public class StationPdfTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.installData();
		TestSupport.paidLicence();
	}

	private DT00700 station(String ekiid) {
		Intent intent = new Intent(ctx, DT00700.class);
		// The params string gives the station id and a fixed time, so results do not depend on the
		// clock.
		intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiid + "&time=202503051230");
		return Robolectric.buildActivity(DT00700.class, intent).setup().get();
	}

	/** 開いた PDF のページ数（画面の PdfRenderer）と、描かれた最初のページ */
	private static int shownPages(Activity screen) throws Exception {
		// The PDF view is always the first child of the container. The test
		// mapPathOutsideTheFilesFolderIsNotOpened relies on that container staying empty when
		// nothing is opened.
		PDFShowView pdf = (PDFShowView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView page = firstImage(pdf);
		// ページはスレッドで描かれる（描き終わるまでは setImageBitmap(null) の空の BitmapDrawable）
		for (long end = System.currentTimeMillis() + 10000; !(page.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page.getDrawable()).getBitmap() != null) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("page drawn", ((BitmapDrawable) page.getDrawable()).getBitmap());
		// The page count comes from the screen's private field "renderer", read through
		// ScreenTests.field.
		return ((PdfRenderer) ScreenTests.field(screen, "renderer")).getPageCount();
	}

	private static ImageView firstImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
			if (image != null) {
				return image;
			}
		}
		return null;
	}

	@Test
	public void premisesMapChosenAmongTheStationsMapsOpensWithItsPages() throws Exception {
		DT00700 station = station("2001");
		station.findViewById(R.id.dt00700_btnEkiInnerMap).performClick();
		ListView maps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dt00700_listView);
		// Station 2001 has two premises maps, so the button opens a chooser dialog and not the
		// viewer directly.
		assertEquals(2, maps.getAdapter().getCount());
		View first = maps.getAdapter().getView(0, null, maps);
		assertEquals("中央駅 構内図", ((TextView) first.findViewById(R.id.dt00700_item_textView)).getText().toString());
		// Clicking the row view itself starts the viewer. The map path in the params is relative
		// to the app's files folder.
		first.performClick();

		Intent next = shadowOf(station).getNextStartedActivity();
		assertEquals("gamenid=DT00701&ekiid=2001&ekiname=中央&ekimap=img_eki/map_2001.pdf", next.getStringExtra("params"));
		DT00701 map = Robolectric.buildActivity(DT00701.class, next).setup().get();
		assertEquals(2, shownPages(map));
	}

	@Test
	public void mapPathOutsideTheFilesFolderIsNotOpened() {
		Intent intent = new Intent(ctx, DT00701.class);
		intent.putExtra("params", "gamenid=DT00701&ekiid=2001&ekiname=中央&ekimap=../shared_prefs/x.pdf");
		DT00701 map = Robolectric.buildActivity(DT00701.class, intent).setup().get();
		// A map path that climbs out of the files folder is not opened. The screen shows the path
		// in a toast, and the container gets no PDF view.
		assertEquals("../shared_prefs/x.pdf", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup) map.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void fareChartOfTheStationsLineOpensWithItsPages() throws Exception {
		DT00700 station = station("2003");
		station.findViewById(R.id.dt00700_btnFare).performClick();
		// The fare button starts DT00704 at once, with no chooser, naming the fare chart of the
		// station's line.
		Intent next = shadowOf(station).getNextStartedActivity();
		assertEquals("gamenid=DT00704&ekiid=2003&ekiname=港町&ticketmap=img_eki/fare_11.pdf", next.getStringExtra("params"));
		DT00704 fare = Robolectric.buildActivity(DT00704.class, next).setup().get();
		assertEquals(1, shownPages(fare));
	}
}
