/*
 * Stand-in for the data files of the native timetable engine "jseJni": reads the timetable data set
 * (plain CSV under <files>/jse_data/, see stubs/data/) into memory and answers the calendar questions
 * (does a train run on a date or a day type) that every query of the engine rests on.
 */
package stubs.jse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JseData {

	static final class Eki {
		String id, name, kana, hyperdia, pref, nameEn;
		double lat, lon;
	}

	static final class Road {
		String id, name, kana, unko, nameEn;
		List<String> areas = new ArrayList<>();
		List<Senku> senkus = new ArrayList<>();
	}

	static final class Senku {
		String id, roadId, direction, houmen, title, comment, link, modify, notice;
		Road road;
		List<SenkuEki> ekis = new ArrayList<>();
		List<Train> trains = new ArrayList<>();

		String name() {
			return road.name + "（" + houmen + "）";
		}

		int indexOf(String ekiId) {
			for (int i = 0; i < ekis.size(); i++) {
				if (ekis.get(i).eki.id.equals(ekiId)) {
					return i;
				}
			}
			return -1;
		}
	}

	static final class SenkuEki {
		Eki eki;
		String platform;
		boolean arv, dep;
		String home;
	}

	static final class Type {
		String id, name, textColor, bgColor, equip, termUrl, expenseUrl;
	}

	static final class Service {
		String id;
		boolean weekday, saturday, holiday;
		List<String> add = new ArrayList<>(), remove = new ArrayList<>();
	}

	static final class Train {
		String id, no, name, number, kiji;
		Senku senku;
		Type type;
		Service service;
		boolean rinji;
		String hensei;
		List<Stop> stops = new ArrayList<>();

		String displayName() {
			return name.isEmpty() ? "" : name + number + "号";
		}

		Stop stopAt(String ekiId) {
			for (Stop s : stops) {
				if (s.eki.id.equals(ekiId)) {
					return s;
				}
			}
			return null;
		}

		Stop first() {
			return stops.get(0);
		}

		Stop last() {
			return stops.get(stops.size() - 1);
		}
	}

	static final class Stop {
		Eki eki;
		String arv, dep, platform;
		boolean pass;

		/** Minutes after midnight of the service day; the departure, else the arrival; -1 when passing. */
		int time() {
			if (pass) {
				return -1;
			}
			return minutes(dep.isEmpty() ? arv : dep);
		}
	}

	static final class Hensei {
		String classification;
		List<String> details = new ArrayList<>();
	}

	static final class Flight {
		String dep, arv, depTime, arvTime, company, url, no, aircraft, memo;
		Service service;
	}

	final File dir;
	final Map<String, String> info = new HashMap<>();
	final Map<String, Eki> ekis = new LinkedHashMap<>();
	final Map<String, Road> roads = new LinkedHashMap<>();
	final Map<String, Senku> senkus = new LinkedHashMap<>();
	final Map<String, Type> types = new LinkedHashMap<>();
	final Map<String, Service> services = new HashMap<>();
	final Map<String, Train> trains = new LinkedHashMap<>();
	final Map<String, List<Hensei>> henseis = new HashMap<>();
	final List<String[]> walks = new ArrayList<>();
	final List<String[]> ekiMaps = new ArrayList<>();
	final List<String[]> fares = new ArrayList<>();
	final List<String[]> dayTypes = new ArrayList<>();
	final List<String[]> areas = new ArrayList<>();
	final Map<String, String> airports = new LinkedHashMap<>();
	final List<Flight> flights = new ArrayList<>();
	final List<String[]> routeMaps = new ArrayList<>();
	final List<String[]> routeMapItems = new ArrayList<>();

	JseData(File dir) throws IOException {
		this.dir = dir;
		for (String[] r : read("info.csv")) {
			info.put(r[0], r[1]);
		}
		for (String[] r : read("eki.csv")) {
			Eki e = new Eki();
			e.id = r[0];
			e.name = r[1];
			e.kana = r[2];
			e.hyperdia = r[3];
			e.pref = r[4];
			e.lat = Double.parseDouble(r[5]);
			e.lon = Double.parseDouble(r[6]);
			e.nameEn = r[7];
			ekis.put(e.id, e);
		}
		for (String[] r : read("road.csv")) {
			Road road = new Road();
			road.id = r[0];
			road.name = r[1];
			road.kana = r[2];
			Collections.addAll(road.areas, r[3].split("\\|"));
			road.unko = r[4];
			road.nameEn = r[5];
			roads.put(road.id, road);
		}
		for (String[] r : read("senku.csv")) {
			Senku s = new Senku();
			s.id = r[0];
			s.roadId = r[1];
			s.direction = r[2];
			s.houmen = r[3];
			s.title = r[4];
			s.comment = r[5];
			s.link = r[6];
			s.modify = r[7];
			s.notice = r[8];
			s.road = roads.get(s.roadId);
			s.road.senkus.add(s);
			senkus.put(s.id, s);
		}
		for (String[] r : read("senku_eki.csv")) {
			SenkuEki se = new SenkuEki();
			se.eki = ekis.get(r[2]);
			se.platform = r[3];
			se.arv = "1".equals(r[4]);
			se.dep = "1".equals(r[5]);
			se.home = r[6];
			senkus.get(r[0]).ekis.add(se);
		}
		for (String[] r : read("type.csv")) {
			Type t = new Type();
			t.id = r[0];
			t.name = r[1];
			t.textColor = r[2];
			t.bgColor = r[3];
			t.equip = r[4];
			t.termUrl = r[5];
			t.expenseUrl = r[6];
			types.put(t.id, t);
		}
		for (String[] r : read("service.csv")) {
			Service s = new Service();
			s.id = r[0];
			s.weekday = "1".equals(r[1]);
			s.saturday = "1".equals(r[2]);
			s.holiday = "1".equals(r[3]);
			split(r[4], s.add);
			split(r[5], s.remove);
			services.put(s.id, s);
		}
		for (String[] r : read("train.csv")) {
			Train t = new Train();
			t.id = r[0];
			t.senku = senkus.get(r[1]);
			t.no = r[2];
			t.type = types.get(r[3]);
			t.name = r[4];
			t.number = r[5];
			t.service = services.get(r[6]);
			t.rinji = "1".equals(r[7]);
			t.hensei = r[8];
			t.kiji = r[9];
			t.senku.trains.add(t);
			trains.put(t.id, t);
		}
		for (String[] r : read("stop.csv")) {
			Stop s = new Stop();
			s.eki = ekis.get(r[2]);
			s.arv = r[3];
			s.dep = r[4];
			s.pass = "1".equals(r[5]);
			s.platform = r[6];
			trains.get(r[0]).stops.add(s);
		}
		for (String[] r : read("hensei.csv")) {
			List<Hensei> list = henseis.computeIfAbsent(r[0], k -> new ArrayList<>());
			Hensei h = null;
			for (Hensei x : list) {
				if (x.classification.equals(r[1])) {
					h = x;
				}
			}
			if (h == null) {
				h = new Hensei();
				h.classification = r[1];
				list.add(h);
			}
			h.details.add(r[2] + "," + r[3] + "," + r[4] + "," + r[5] + "," + r[6]);
		}
		walks.addAll(read("walk.csv"));
		ekiMaps.addAll(read("ekimap.csv"));
		fares.addAll(read("fare.csv"));
		dayTypes.addAll(read("daytype.csv"));
		areas.addAll(read("area.csv"));
		for (String[] r : read("airport.csv")) {
			airports.put(r[0], r[1]);
		}
		for (String[] r : read("flight.csv")) {
			Flight f = new Flight();
			f.dep = r[0];
			f.arv = r[1];
			f.depTime = r[2];
			f.arvTime = r[3];
			f.company = r[4];
			f.url = r[5];
			f.no = r[6];
			f.aircraft = r[7];
			f.memo = r[8];
			f.service = services.get(r[9]);
			flights.add(f);
		}
		routeMaps.addAll(read("routemap.csv"));
		routeMapItems.addAll(read("routemap_item.csv"));
	}

	/** Rows of a CSV file without its header line. A missing file is an empty table. */
	private List<String[]> read(String name) throws IOException {
		File f = new File(dir, name);
		List<String[]> rows = new ArrayList<>();
		if (!f.isFile()) {
			return rows;
		}
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.isEmpty()) {
				continue;
			}
			rows.add(line.split(",", -1));
		}
		return rows;
	}

	private static void split(String value, List<String> into) {
		for (String s : value.split("\\|")) {
			if (!s.isEmpty()) {
				into.add(s);
			}
		}
	}

	// ------------------------------------------------------------------ calendar

	/** Day class of a date: 0 平日, 1 土曜, 2 休日 (Sunday or national holiday). */
	static int dayClass(Calendar c) {
		if (JapaneseHolidays.isHoliday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
				|| c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return 2;
		}
		return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 1 : 0;
	}

	static boolean runsOnClass(Service s, int dayClass) {
		return dayClass == 0 ? s.weekday : dayClass == 1 ? s.saturday : s.holiday;
	}

	static boolean runsOn(Service s, Calendar c) {
		String ymd = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		String md = ymd.substring(4);
		if (s.remove.contains(md) || s.remove.contains(ymd)) {
			return false;
		}
		if (s.add.contains(md) || s.add.contains(ymd)) {
			return true;
		}
		return runsOnClass(s, dayClass(c));
	}

	/** Whether a service runs on a day: a concrete date, or (date == null) a day type. */
	static boolean runs(Service s, Day day) {
		return day.date != null ? runsOn(s, day.date) : runsOnClass(s, day.typeId);
	}

	/** The day a query asks about: a date, or a day type 0 平日 / 1 土曜 / 2 休日. */
	static final class Day {
		Calendar date;
		int typeId;
		String param;
	}

	static int minutes(String hm) {
		int p = hm.indexOf(':');
		return Integer.parseInt(hm.substring(0, p)) * 60 + Integer.parseInt(hm.substring(p + 1));
	}
}
