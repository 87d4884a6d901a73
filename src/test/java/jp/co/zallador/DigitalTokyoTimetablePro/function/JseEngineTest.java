package jp.co.zallador.DigitalTokyoTimetablePro.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HyperEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;

/**
 * The timetable engine (jseJni stand-in) as the app calls it, through CommonUtility, with the data set of
 * stubs/data installed into the app's files folder.
 */
@RunWith(RobolectricTestRunner.class)
public class JseEngineTest {

	@Before
	public void installData() throws IOException {
		Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
		Path data = Paths.get("stubs/data");
		try (Stream<Path> walk = Files.walk(data)) {
			// The stream's iterator is cast to Iterable so that a for-each can walk it, and
			// try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) walk::iterator) {
				// Each path is resolved by its relative string, so directories are created before
				// the files inside them are copied, in walk order.
				Path target = files.resolve(data.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The top-level version file is also copied to jse_data/version, on top of the tree copied
		// above.
		Files.copy(data.resolve("version"), files.resolve("jse_data/version"), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The columns (train ids) and the times of one station row of a JSE00900 answer. */
	private static List<String[]> timetable(String query, String ekiId, String depArv) {
		String[] lines = CommonUtility.loadCsv(query).split("\n");
		assertFalse(lines[1], new ErrorJoho(lines[1]).isError());
		int n = Integer.parseInt(lines[3]);
		int row = -1;
		for (int i = 0; i < n; i++) {
			EkiToriJoho e = new EkiToriJoho(lines[4 + i]);
			// Only A01 rows with the given station id and 発 or 着 are kept. When several match, the
			// last one wins.
			if ("A01".equals(e.getType()) && ekiId.equals(e.getId()) && depArv.equals(e.getDepArv())) {
				row = i;
			}
		}
		assertTrue("row of " + ekiId, row >= 0);
		int m = Integer.parseInt(lines[4 + n]);
		List<String[]> trains = new ArrayList<>();
		for (int j = 0; j < m; j++) {
			// The -1 limit keeps trailing empty cells, so every train line has exactly n cells
			// even when the last stations are blank.
			String[] cells = lines[5 + n + j].split(",", -1);
			assertEquals(n, cells.length);
			// The train id is the part after '|' in the first cell. The time is taken from the
			// cell whose index equals the matched station row.
			trains.add(new String[] { cells[0].split("\\|")[1], cells[row] });
		}
		return trains;
	}

	private static boolean hasTrain(List<String[]> trains, String trainId) {
		for (String[] t : trains) {
			if (t[0].equals(trainId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void departuresFollowTheCalendarInTimeOrder() {
		// Tuesday: weekday trains; the Monday before is 成人の日 and runs the holiday timetable,
		// with the holiday-only temporary trains; 12/31 (a Thursday) runs the holiday timetable too.
		List<String[]> weekday = timetable("ekiid=2003&target=JSE00900&date=20270112&senkuid=110", "2003", "発");
		// The query parameters come in a different order from the weekday query, which shows the
		// engine does not depend on their order.
		List<String[]> holiday = timetable("target=JSE00900&senkuid=110&date=20270111&ekiid=2003", "2003", "発");
		// This query gives no ekiid, and the station row is still found, so the answer includes
		// station 2003 without naming it.
		List<String[]> yearEnd = timetable("target=JSE00900&senkuid=110&date=20261231", "2003", "発");
		assertTrue(hasTrain(weekday, "T110W18"));
		assertFalse(hasTrain(weekday, "T110H13"));
		assertFalse(hasTrain(weekday, "T110X01"));
		assertTrue(hasTrain(holiday, "T110H13"));
		assertTrue(hasTrain(holiday, "T110X01"));
		assertFalse(hasTrain(holiday, "T110W18"));
		assertTrue(hasTrain(yearEnd, "T110H01"));
		assertFalse(hasTrain(yearEnd, "T110W01"));
		// a day type id asks for that timetable: 0 平日
		assertEquals(weekday.size(), timetable("target=JSE00900&senkuid=110&date=0", "2003", "発").size());

		// the station's departures (passing marks aside) come in time order
		for (List<String[]> trains : List.of(weekday, holiday)) {
			int last = -1;
			for (String[] t : trains) {
				if (t[1].matches("\\d+")) {
					int time = Integer.parseInt(t[1]);
					// The check uses strictly greater, so two departures at the same time would
					// fail it.
					assertTrue(t[0] + " " + time + " after " + last, time > last);
					last = time;
				} else {
					// Any cell that is not a time may only be the passing mark or empty.
					assertTrue(t[1], t[1].equals("レ") || t[1].isEmpty());
				}
			}
		}
	}

	@Test
	public void routeSearchNameOfAStation() {
		String[] lines = CommonUtility.loadCsv("target=JSEC0002&ekiid=2011").split("\n");
		assertFalse(new ErrorJoho(lines[1]).isError());
		assertEquals("本町(東京都)", new HyperEkiJoho(lines[2]).getName());
	}

	@Test
	public void unknownIdsGiveAnErrorLine() {
		for (String query : new String[] { "target=JSEC0002&ekiid=-1", "target=JSE00700&ekiid=9999",
				"target=JSE00900&senkuid=999", "target=JSE00800&trainid=T0", "target=JSE09999" }) {
			String[] lines = CommonUtility.loadCsv(query).split("\n");
			// Each bad id, and an unknown target, gives exactly the header and an error line.
			assertEquals(query, 2, lines.length);
			ErrorJoho error = new ErrorJoho(lines[1]);
			assertTrue(query, error.isError());
			// parseInt throws if the error code is not numeric, which fails the test.
			Integer.parseInt(error.getErrCode());
			assertFalse(query, error.getErrMsg().isEmpty());
		}
	}

	@Test
	public void holidaysAndTheDateMarksAgree() {
		assertEquals(1, CommonUtility.getHoliday(2027, 1, 11)); // 成人の日 (second Monday)
		assertEquals(1, CommonUtility.getHoliday(2026, 3, 20)); // 春分の日
		assertEquals(1, CommonUtility.getHoliday(2026, 5, 6)); // 振替休日 (5/3 is a Sunday)
		assertEquals(1, CommonUtility.getHoliday(2026, 9, 22)); // 国民の休日 between 敬老の日 and 秋分の日
		assertEquals(0, CommonUtility.getHoliday(2026, 9, 24));
		assertEquals(0, CommonUtility.getHoliday(2027, 1, 12));

		String[] lines = CommonUtility.loadCsv("target=JSEC0001&type=0").split("\n");
		int types = Integer.parseInt(lines[2]);
		int dates = Integer.parseInt(lines[3 + types]);
		assertEquals(4 + types + dates, lines.length);
		for (int i = 0; i < dates; i++) {
			RiyohiJoho d = new RiyohiJoho(lines[4 + types + i]);
			Calendar c = new GregorianCalendar(d.getYear(), d.getMonth() - 1, d.getDay());
			String mark = CommonUtility.getHoliday(d.getYear(), d.getMonth(), d.getDay()) == 1 ? "祝"
					: "日月火水木金土".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
			assertEquals(d.toString(), mark, d.getYohi());
		}
	}

	@Test
	public void savedCustomizationAppliesToView1() {
		assertEquals("0,", CommonUtility.loadCsv("target=JSE00901&senkuid=110&date=0&excp_traintypeid=1&excp_trainname=null"
				+ "&excp_ikisakiekiid=null&excp_stopekiid=null&sortekiid=-1&sortekitime=1&arvtimeekiid=2007"
				+ "&deptimeekiid=2001|2003&homeekiid=null"));
		// view=1 applies the saved customisation and view=0 ignores it, so the customised list is
		// shorter and drops the 普通 train T110W01.
		List<String[]> custom = timetable("target=JSE00900&senkuid=110&date=0&view=1", "2003", "発");
		List<String[]> normal = timetable("target=JSE00900&senkuid=110&date=0&view=0", "2003", "発");
		assertTrue(custom.size() < normal.size());
		assertFalse(hasTrain(custom, "T110W01")); // 普通 excluded
		assertTrue(hasTrain(custom, "T110W16"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "jse_data/custom/110.txt").isFile());
	}
}
