/*
 * Stand-in for the native timetable engine "jseJni" (called by stubs/jni/jseJni.c for the natives of
 * CommonUtility): answers every "target=" query of the app from the timetable data set installed under
 * the app's files folder (<files>/jse_data/), in the plain text the app's parsers read (header line,
 * "code,message" line, counts and records; "\n" only, no commas inside fields). Thread-safe and
 * re-entrant: the data set is read once into an immutable model and re-read when its files change.
 */
package stubs.jse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.jse.JseData.Day;
import stubs.jse.JseData.Eki;
import stubs.jse.JseData.Flight;
import stubs.jse.JseData.Hensei;
import stubs.jse.JseData.Road;
import stubs.jse.JseData.Senku;
import stubs.jse.JseData.Service;
import stubs.jse.JseData.Stop;
import stubs.jse.JseData.Train;

public final class JseEngine {

	static final String NO_DATA = "9,時刻表データがありません。データ更新を行ってください。";

	private static final Object LOAD_LOCK = new Object();
	private static volatile JseData cached;
	private static volatile String cachedStamp;

	private JseEngine() {
	}

	// ------------------------------------------------------------------ entry points (from jseJni.c)

	public static String callJse(String jseBinPath, String query) {
		String target = "";
		try {
			Query q = new Query(query);
			target = q.get("target") == null ? "" : q.get("target");
			File files = filesDir(jseBinPath);
			switch (target) {
			case "JSE00102":
				return JseUpdate.check(files, q);
			case "JSE01200":
				return JseUpdate.download(files, q);
			case "JSE00300":
				return jse00300(files, q);
			default:
				break;
			}
			JseData data = data(files);
			if (data == null) {
				if ("JSE00901".equals(target)) {
					return NO_DATA;
				}
				return target + "\n" + NO_DATA;
			}
			switch (target) {
			case "JSE00100": return jse00100(data, q);
			case "JSE00101": return jse00101(data, files, q);
			case "JSE00400": return jse00400(data, q);
			case "JSE00500": return jse00500(data, q);
			case "JSE00501": return jse00501(data, q);
			case "JSE00502": return jse00502(data, q);
			case "JSE00700": return jse00700(data, q);
			case "JSE00800": return jse00800(data, q);
			case "JSE00900": return JseTimetable.jse00900(data, files, q);
			case "JSE00901": return JseTimetable.jse00901(data, files, q);
			case "JSE00902": return JseTimetable.jse00902(data, files, q);
			case "JSE00903": return JseTimetable.jse00903(data, q);
			case "JSE00906": return jse00906(data, q);
			case "JSE01000": return jse01000(data, q);
			case "JSE01001": return jse01001(data, q);
			case "JSE01002": return jse01002(data, q);
			case "JSE01300": return jse01300(data, q);
			case "JSE01800": return jse01800(data, q);
			case "JSE01801": return jse01801(data, q);
			case "JSE01900": return JseTimetable.jse01900(data, q);
			case "JSE01901": return jse01901(data, q);
			case "JSE01902": return jse01902(data, q);
			case "JSE03100": return jse03100(data, q);
			case "JSEC0001": return jsec0001(data, q);
			case "JSEC0002": return jsec0002(data, q);
			case "JSEC0003": return jsec0003(data, q);
			default:
				return target + "\n99,未対応の処理です。";
			}
		} catch (RuntimeException e) {
			return target + "\n98,処理中にエラーが発生しました。";
		}
	}

	public static String callJseGetDownloadSize(String jseBinPath) {
		return JseUpdate.progress();
	}

	public static int getHoliday(String jseBinPath, int year, int month, int day) {
		return JapaneseHolidays.holiday(year, month, day);
	}

	// ------------------------------------------------------------------ files folder and data

	/**
	 * The folder jseBinPath names: on a device the relative path "data/data/<package>/files/" starts at
	 * the root and is the app's files folder, so here it is the running Application's getFilesDir().
	 */
	static File filesDir(String jseBinPath) {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread", false, JseEngine.class.getClassLoader());
			Object app = activityThread.getMethod("currentApplication").invoke(null);
			if (app != null) {
				return (File) app.getClass().getMethod("getFilesDir").invoke(app);
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// no Android application in this JVM: resolve the path as a device does
		}
		File f = new File(jseBinPath);
		return f.isAbsolute() ? f : new File("/", jseBinPath);
	}

	/** The installed data set, or null when none is installed. */
	static JseData data(File files) {
		File dir = new File(files, "jse_data");
		if (!new File(dir, "eki.csv").isFile()) {
			return null;
		}
		String stamp = stamp(dir);
		JseData d = cached;
		if (d != null && stamp.equals(cachedStamp)) {
			return d;
		}
		synchronized (LOAD_LOCK) {
			if (cached != null && stamp.equals(cachedStamp)) {
				return cached;
			}
			try {
				d = new JseData(dir);
			} catch (java.io.IOException | RuntimeException e) {
				return null;
			}
			cached = d;
			cachedStamp = stamp;
			return d;
		}
	}

	private static String stamp(File dir) {
		StringBuilder sb = new StringBuilder(dir.getAbsolutePath());
		File[] list = dir.listFiles();
		if (list != null) {
			java.util.Arrays.sort(list);
			for (File f : list) {
				if (f.isFile()) {
					sb.append('|').append(f.getName()).append(':').append(f.lastModified()).append(':').append(f.length());
				}
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ query text

	/** key=value&... with raw values; the first of duplicate keys wins; empty and "null" are absent. */
	static final class Query {
		private final Map<String, String> map = new HashMap<>();

		Query(String text) {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int p = pair.indexOf('=');
				String key = (p < 0 ? pair : pair.substring(0, p)).trim();
				String value = p < 0 ? "" : pair.substring(p + 1);
				if (key.isEmpty() || map.containsKey(key)) {
					continue;
				}
				map.put(key, value.isEmpty() || "null".equals(value) ? null : value);
			}
		}

		String get(String key) {
			return map.get(key);
		}

		/** The first element of a "|" list. */
		String first(String key) {
			String v = map.get(key);
			if (v == null) {
				return null;
			}
			String f = v.split("\\|", -1)[0].trim();
			return f.isEmpty() || "null".equals(f) ? null : f;
		}

		boolean has(String key) {
			return map.containsKey(key);
		}
	}

	static String head(String target, String value) {
		return target + "," + (value == null ? "" : clean(value)) + "\n";
	}

	static String error(String target, String value, int code, String message) {
		return head(target, value) + code + "," + message;
	}

	/** A field: no commas, no line breaks. */
	static String clean(String s) {
		return s == null ? "" : s.replace(",", "、").replace("\r", "").replace("\n", "%0a");
	}

	// ------------------------------------------------------------------ days and times

	/** Today's service day: 0:00-3:59 still belongs to the previous day. */
	static Calendar serviceToday() {
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.HOUR_OF_DAY) < 4) {
			c.add(Calendar.DATE, -1);
		}
		return date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Minutes after midnight of the service day now (hours after midnight count from 24). */
	static int serviceNowMinutes() {
		Calendar c = Calendar.getInstance();
		int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		return c.get(Calendar.HOUR_OF_DAY) < 4 ? m + 24 * 60 : m;
	}

	static Calendar date(int y, int m, int d) {
		Calendar c = new GregorianCalendar(y, m - 1, d);
		c.setLenient(false);
		return c;
	}

	static Calendar parseDate(String ymd) {
		if (ymd == null || !ymd.matches("\\d{8}")) {
			return null;
		}
		try {
			Calendar c = date(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(4, 6)), Integer.parseInt(ymd.substring(6)));
			c.getTime();
			return c;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String ymd(Calendar c) {
		return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** The day of a "date" value: yyyyMMdd, a day type id (0 平日, 1 土曜, 2 休日, 3 指定日, 4-6 after a revision), or today. */
	static Day day(String value) {
		Day day = new Day();
		day.param = value;
		Calendar c = parseDate(value);
		if (c != null) {
			day.date = c;
			return day;
		}
		if (value != null && value.matches("\\d{1,2}")) {
			int id = Integer.parseInt(value);
			if (id >= 4 && id <= 6) {
				id -= 4;
			}
			if (id >= 0 && id <= 2) {
				day.typeId = id;
				return day;
			}
		}
		day.date = serviceToday();
		return day;
	}

	/** The selectable dates: today's service day to the end of the month two months later. */
	static List<Calendar> dateRange() {
		List<Calendar> list = new ArrayList<>();
		Calendar c = serviceToday();
		Calendar end = date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		end.add(Calendar.MONTH, 3);
		while (c.before(end)) {
			list.add((Calendar) c.clone());
			c.add(Calendar.DATE, 1);
		}
		return list;
	}

	static String weekMark(Calendar c) {
		if (JapaneseHolidays.isHoliday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))) {
			return "祝";
		}
		return "日月火水木金土".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
	}

	/** "H:MM" (hours may be 24 and more) to the timetable cell form "Hmm". */
	static String cell(String hm) {
		int t = JseData.minutes(hm);
		return Integer.toString(t / 60 * 100 + t % 60);
	}

	/** A time parameter (Hmm, HHmm, H:MM or yyyyMMddHHmm) in minutes, or -1. */
	static int timeParam(String value) {
		if (value == null) {
			return -1;
		}
		String v = value.trim();
		if (v.matches("\\d{1,2}:\\d{2}")) {
			return JseData.minutes(v);
		}
		v = v.replaceAll("[^0-9]", "");
		if (v.length() == 12) {
			v = v.substring(8);
		}
		if (v.length() < 3 || v.length() > 4) {
			return -1;
		}
		int n = Integer.parseInt(v);
		return n / 100 * 60 + n % 100;
	}

	static String ekiName(Eki e, String lang) {
		if (lang != null && !"0".equals(lang) && !e.nameEn.isEmpty()) {
			return e.nameEn;
		}
		return e.name;
	}

	/** Trains of a line section running on a day. */
	static List<Train> running(Senku s, Day day) {
		List<Train> list = new ArrayList<>();
		for (Train t : s.trains) {
			if (JseData.runs(t.service, day)) {
				list.add(t);
			}
		}
		return list;
	}

	static String platform(Senku s, Train t, Stop stop) {
		if (stop == null || stop.pass) {
			return "";
		}
		if (!stop.platform.isEmpty()) {
			return stop.platform;
		}
		int i = s.indexOf(stop.eki.id);
		return i < 0 ? "" : s.ekis.get(i).platform;
	}

	/** Stations of a query value "a|b": the first one. */
	static Eki eki(JseData data, Query q, String key) {
		String id = q.first(key);
		return id == null ? null : data.ekis.get(id);
	}

	static Senku senku(JseData data, Query q) {
		String id = q.first("senkuid");
		return id == null ? null : data.senkus.get(id);
	}

	// ------------------------------------------------------------------ stations

	static String jse00100(JseData data, Query q) {
		String target = "JSE00100";
		double lat, lon;
		try {
			lat = Double.parseDouble(q.get("latitude"));
			lon = Double.parseDouble(q.get("longitude"));
		} catch (RuntimeException e) {
			return error(target, q.get("latitude"), 2, "位置情報が正しくありません。");
		}
		List<Object[]> near = new ArrayList<>();
		for (Eki e : data.ekis.values()) {
			double m = distance(lat, lon, e.lat, e.lon);
			if (m <= 10000) {
				near.add(new Object[] { e, m });
			}
		}
		near.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		StringBuilder sb = new StringBuilder(head(target, q.get("latitude") + "_" + q.get("longitude"))).append("0,\n");
		int n = Math.min(near.size(), 8);
		sb.append(n);
		for (int i = 0; i < n; i++) {
			Eki e = (Eki) near.get(i)[0];
			sb.append('\n').append(e.id).append(',').append(e.name).append(',').append(Math.round((Double) near.get(i)[1]))
					.append(',').append(e.hyperdia).append(',').append(e.kana);
		}
		return sb.toString();
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static String jse00101(JseData data, File files, Query q) {
		String path = data.info.get("banner");
		File f = path == null ? null : new File(files, path);
		if (f == null || !f.isFile()) {
			return error("JSE00101", "", 1, "お知らせ画像がありません。");
		}
		return head("JSE00101", "") + "0,\n" + f.getAbsolutePath();
	}

	/** Station names for the text field: no header and no error line; "" when nothing matches. */
	static String jse00300(File files, Query q) {
		JseData data = data(files);
		String node = q.get("node");
		if (data == null || node == null || node.trim().isEmpty()) {
			return "";
		}
		node = node.trim();
		List<Eki> hits = matchEki(data, node);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hits.size() && i < 20; i++) {
			sb.append(hits.get(i).id).append(',').append(hits.get(i).name).append('\n');
		}
		return sb.toString();
	}

	/** Stations whose name or kana holds the text: exact names first, then prefixes, then the rest. */
	static List<Eki> matchEki(JseData data, String text) {
		List<Eki> exact = new ArrayList<>(), prefix = new ArrayList<>(), part = new ArrayList<>();
		for (Eki e : data.ekis.values()) {
			if (e.name.equals(text) || e.kana.equals(text)) {
				exact.add(e);
			} else if (e.name.startsWith(text) || e.kana.startsWith(text)) {
				prefix.add(e);
			} else if (e.name.contains(text) || e.kana.contains(text)) {
				part.add(e);
			}
		}
		exact.addAll(prefix);
		exact.addAll(part);
		return exact;
	}

	static String jse00400(JseData data, Query q) {
		String input = q.get("input") == null ? "" : q.get("input").trim();
		String type = q.get("type") == null ? "0" : q.get("type");
		StringBuilder sb = new StringBuilder(head("JSE00400", input)).append("0,\n");
		if (input.isEmpty()) {
			return sb.append("0\n0\n0").toString();
		}
		List<String> rows = new ArrayList<>();
		if ("0".equals(type)) {
			for (Eki e : matchEki(data, input)) {
				rows.add(e.id + "," + e.name + "," + e.kana + "," + e.pref);
			}
			return section(sb, rows).append("\n0\n0").toString();
		}
		if ("1".equals(type)) {
			for (Road r : data.roads.values()) {
				if (r.name.contains(input) || r.kana.contains(input)) {
					for (Senku s : r.senkus) {
						rows.add(r.id + "," + r.name + "," + s.id + "," + s.name());
					}
				}
			}
			sb.append("0\n");
			return section(sb, rows).append("\n0").toString();
		}
		// type 2: named trains, one group per train name: its detail and the sections it runs on
		Map<String, List<Train>> groups = new LinkedHashMap<>();
		for (Train t : data.trains.values()) {
			if (!t.name.isEmpty() && t.displayName().contains(input)) {
				groups.computeIfAbsent(t.displayName(), k -> new ArrayList<>()).add(t);
			}
		}
		for (Map.Entry<String, List<Train>> g : groups.entrySet()) {
			Set<Senku> senkus = new LinkedHashSet<>();
			for (Train t : g.getValue()) {
				rows.add("0," + g.getKey() + "," + t.id);
				senkus.add(t.senku);
			}
			for (Senku s : senkus) {
				rows.add("1," + g.getKey() + "," + s.id + "," + s.name());
			}
		}
		sb.append("0\n0\n");
		return section(sb, rows).toString();
	}

	static StringBuilder section(StringBuilder sb, List<String> rows) {
		sb.append(rows.size());
		for (String r : rows) {
			sb.append('\n').append(r);
		}
		return sb;
	}

	static String jse00700(JseData data, Query q) {
		String target = "JSE00700";
		Eki e = eki(data, q, "ekiid");
		if (e == null) {
			return error(target, q.get("ekiid"), 1, "指定された駅が見つかりません。");
		}
		StringBuilder sb = new StringBuilder(head(target, e.id)).append("0,\n");
		sb.append(e.id).append(',').append(e.name).append(',').append(e.kana).append(',').append(e.pref).append('\n');
		List<String> lines = new ArrayList<>();
		Set<String> roadIds = new LinkedHashSet<>();
		for (Road r : data.roads.values()) {
			for (Senku s : r.senkus) {
				int i = s.indexOf(e.id);
				if (i >= 0) {
					roadIds.add(r.id);
				}
				if (i >= 0 && i < s.ekis.size() - 1) {
					lines.add(s.direction + "," + s.id + "," + r.name + "," + areaName(data, r) + "," + s.houmen);
				}
			}
		}
		section(sb, lines).append('\n');
		sb.append(e.hyperdia).append('\n');
		sb.append("img_eki/").append('\n');
		section(sb, walkRows(data, e)).append('\n');
		List<String> maps = new ArrayList<>();
		for (String[] m : data.ekiMaps) {
			if (m[0].equals(e.id)) {
				maps.add(m[1] + "," + m[2]);
			}
		}
		section(sb, maps).append('\n');
		List<String> fares = new ArrayList<>();
		for (String[] f : data.fares) {
			if (roadIds.contains(f[0])) {
				fares.add(f[1] + "," + f[2]);
			}
		}
		return section(sb, fares).toString();
	}

	static String areaName(JseData data, Road r) {
		for (String[] a : data.areas) {
			if (r.areas.contains(a[0])) {
				return a[1];
			}
		}
		return "";
	}

	/** Stations within walking distance: id,name,minutes,route-search name. */
	static List<String> walkRows(JseData data, Eki e) {
		List<String> rows = new ArrayList<>();
		for (String[] w : data.walks) {
			String other = w[0].equals(e.id) ? w[1] : w[1].equals(e.id) ? w[0] : null;
			Eki o = other == null ? null : data.ekis.get(other);
			if (o != null) {
				rows.add(o.id + "," + o.name + "," + w[2] + "," + o.hyperdia);
			}
		}
		return rows;
	}

	static String jse01901(JseData data, Query q) {
		Eki e = eki(data, q, "ekiid");
		if (e == null) {
			return error("JSE01901", q.get("ekiid"), 1, "指定された駅が見つかりません。");
		}
		List<String> rows = new ArrayList<>();
		for (Senku s : data.senkus.values()) {
			int i = s.indexOf(e.id);
			if (i >= 0 && i < s.ekis.size() - 1) {
				// the popup lists the name only: line and direction, as the other section lists name it
				rows.add(s.id + "," + s.name() + "," + s.houmen);
			}
		}
		return section(new StringBuilder(head("JSE01901", e.id)).append("0,\n"), rows).toString();
	}

	static String jse01902(JseData data, Query q) {
		Eki e = eki(data, q, "ekiid");
		if (e == null) {
			return error("JSE01902", q.get("ekiid"), 1, "指定された駅が見つかりません。");
		}
		return section(new StringBuilder(head("JSE01902", e.id)).append("0,\n"), walkRows(data, e)).toString();
	}

	static String jsec0002(JseData data, Query q) {
		Eki e = eki(data, q, "ekiid");
		if (e == null) {
			return error("JSEC0002", q.get("ekiid"), 1, "指定された駅が見つかりません。");
		}
		return head("JSEC0002", e.id) + "0,\n" + e.hyperdia;
	}

	// ------------------------------------------------------------------ trains

	static String jse00800(JseData data, Query q) {
		String target = "JSE00800";
		String id = q.first("trainid");
		Train t = id == null ? null : data.trains.get(id);
		if (t == null) {
			return error(target, id, 1, "指定された列車が見つかりません。");
		}
		Calendar on = parseDate(q.get("date"));
		if (on == null) {
			on = serviceToday();
		}
		StringBuilder sb = new StringBuilder(head(target, t.id)).append("0,\n");
		Service s = t.service;
		String equip = t.type.equip;
		sb.append(t.no).append(",,").append(t.type.name).append(",,").append(t.displayName()).append(",,")
				.append(runningText(s)).append(',').append(datesText(s.add, "は運転")).append(',')
				.append(restText(s)).append(',').append(datesText(s.remove, "は運休")).append(',')
				.append(t.first().eki.name).append(' ').append(t.first().dep).append("発,")
				.append(t.last().eki.name).append(' ').append(t.last().arv).append("着,")
				.append(equip).append(",,").append(t.rinji && t.kiji.isEmpty() ? "臨時列車" : t.kiji).append('\n');
		// running-day calendar: this month and the next two
		Calendar today = serviceToday();
		sb.append(3);
		for (int k = 0; k < 3; k++) {
			Calendar m = date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
			m.add(Calendar.MONTH, k);
			int y = m.get(Calendar.YEAR), mo = m.get(Calendar.MONTH) + 1;
			StringBuilder bits = new StringBuilder();
			for (int d = 1; d <= m.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				Calendar c = date(y, mo, d);
				int bit = JseData.runsOn(s, c) ? 1 : 0;
				if (JapaneseHolidays.isHoliday(y, mo, d)) {
					bit += 4;
				}
				bits.append(bit);
			}
			sb.append('\n').append(y).append(',').append(mo).append(',').append(bits);
		}
		// stops on the date (none when the train does not run that day)
		List<String> stops = new ArrayList<>();
		if (JseData.runsOn(s, on)) {
			for (Stop st : t.stops) {
				if (!st.pass) {
					String pl = platform(t.senku, t, st);
					stops.add(st.eki.id + "," + st.eki.name + "," + st.arv + "," + st.dep + "," + (pl.isEmpty() ? "" : pl + "番線") + ",0");
				}
			}
		}
		sb.append('\n');
		section(sb, stops).append('\n');
		sb.append(t.type.termUrl).append(',').append(t.type.expenseUrl).append('\n');
		List<Hensei> hs = t.hensei.isEmpty() ? null : data.henseis.get(t.hensei);
		if (hs == null) {
			return sb.append(0).toString();
		}
		sb.append(hs.size());
		for (Hensei h : hs) {
			sb.append('\n').append(h.classification).append(',').append(h.details.size());
			for (String d : h.details) {
				sb.append('\n').append(d);
			}
		}
		return sb.toString();
	}

	static String runningText(Service s) {
		if (s.weekday && s.saturday && s.holiday) {
			return "毎日運転";
		}
		return classes(s, true) + "運転";
	}

	static String restText(Service s) {
		if (s.weekday && s.saturday && s.holiday) {
			return "";
		}
		return classes(s, false) + "運休";
	}

	private static String classes(Service s, boolean set) {
		List<String> names = new ArrayList<>();
		if (s.weekday == set) names.add("平日");
		if (s.saturday == set) names.add("土曜");
		if (s.holiday == set) names.add("休日");
		return String.join("・", names);
	}

	static String datesText(List<String> dates, String suffix) {
		if (dates.isEmpty()) {
			return "";
		}
		List<String> names = new ArrayList<>();
		for (String d : dates) {
			String md = d.substring(d.length() - 4);
			names.add(Integer.parseInt(md.substring(0, 2)) + "月" + Integer.parseInt(md.substring(2)) + "日");
		}
		return String.join("・", names) + suffix;
	}

	/** Day classes of a service for the train-number search: 1 平日 2 休日 3 土曜 4 土休 5 平土 6 平休, 0 全日. */
	static String bhFlag(Service s) {
		int code = (s.weekday ? 1 : 0) + (s.saturday ? 2 : 0) + (s.holiday ? 4 : 0);
		switch (code) {
		case 1: return "1";
		case 4: return "2";
		case 2: return "3";
		case 6: return "4";
		case 3: return "5";
		case 5: return "6";
		default: return "0";
		}
	}

	static String jse03100(JseData data, Query q) {
		String number = normalize(q.get("trainnumber"));
		String line = q.get("linename") == null ? "" : q.get("linename").trim();
		String bh = q.get("bhflag") == null ? "0" : q.get("bhflag");
		StringBuilder sb = new StringBuilder(head("JSE03100", number)).append("0,\n");
		List<String> rows = new ArrayList<>();
		if (!number.isEmpty()) {
			for (Train t : data.trains.values()) {
				if (!normalize(t.no).equals(number) || (!line.isEmpty() && !t.senku.road.name.contains(line))) {
					continue;
				}
				if ("1".equals(bh) && !t.service.weekday || "2".equals(bh) && !t.service.saturday && !t.service.holiday) {
					continue;
				}
				rows.add(t.type.name + "," + t.id + "," + t.senku.id + "," + t.senku.name() + "," + bhFlag(t.service));
			}
		}
		if (rows.isEmpty()) {
			return error("JSE03100", number, 1, "指定された列車が見つかりません。");
		}
		return section(sb, rows).toString();
	}

	/** Full-width letters and digits to half-width, upper case. */
	static String normalize(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.trim().toCharArray()) {
			sb.append(c >= '！' && c <= '～' ? (char) (c - 0xFEE0) : c);
		}
		return sb.toString().toUpperCase(java.util.Locale.ROOT);
	}

	// ------------------------------------------------------------------ line sections

	static String jse00906(JseData data, Query q) {
		Senku s = senku(data, q);
		if (s == null) {
			return error("JSE00906", q.get("senkuid"), 1, "");
		}
		if (s.notice.isEmpty()) {
			return head("JSE00906", s.id) + "1,";
		}
		return head("JSE00906", s.id) + "0,\n" + s.notice;
	}

	static String jse01300(JseData data, Query q) {
		Senku s = senku(data, q);
		if (s == null) {
			return error("JSE01300", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		return head("JSE01300", s.id) + "0,\n" + s.title.replace("%0a", " ") + "\n" + s.id + "," + s.road.name + ","
				+ s.direction + "," + s.houmen;
	}

	static String jse01800(JseData data, Query q) {
		List<String> rows = new ArrayList<>();
		for (String[] a : data.areas) {
			rows.add(a[0] + "," + a[1]);
		}
		return section(new StringBuilder(head("JSE01800", "")).append("0,\n"), rows).toString();
	}

	static String jse01801(JseData data, Query q) {
		String area = q.get("areaid");
		if (area != null) {
			boolean known = false;
			for (String[] a : data.areas) {
				known |= a[0].equals(area);
			}
			if (!known) {
				return error("JSE01801", area, 1, "指定された地域が見つかりません。");
			}
		}
		List<String> rows = new ArrayList<>();
		for (Road r : data.roads.values()) {
			if (area != null && !r.areas.contains(area) || r.senkus.isEmpty()) {
				continue;
			}
			Senku s1 = r.senkus.get(0);
			Senku s2 = r.senkus.size() > 1 ? r.senkus.get(1) : null;
			rows.add(r.name + "," + s1.houmen + "," + (s2 == null ? "" : s2.houmen) + "," + s1.id + "," + (s2 == null ? "-1" : s2.id));
		}
		return section(new StringBuilder(head("JSE01801", area)).append("0,\n"), rows).toString();
	}

	// ------------------------------------------------------------------ day types and dates

	static String jsec0001(JseData data, Query q) {
		String type = "1".equals(q.get("type")) ? "1" : "0";
		if (q.get("senkuid") != null && senku(data, q) == null) {
			return error("JSEC0001", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		List<String> types = new ArrayList<>();
		for (String[] t : data.dayTypes) {
			if (t[0].equals(type)) {
				types.add(t[1] + "," + t[2]);
			}
		}
		if (types.isEmpty()) {
			return error("JSEC0001", type, 1, "利用日の情報がありません。");
		}
		StringBuilder sb = section(new StringBuilder(head("JSEC0001", type)).append("0,\n"), types).append('\n');
		List<Calendar> dates = dateRange();
		sb.append(dates.size());
		for (Calendar c : dates) {
			sb.append('\n').append(c.get(Calendar.YEAR)).append(',').append(c.get(Calendar.MONTH) + 1).append(',')
					.append(c.get(Calendar.DAY_OF_MONTH)).append(',').append(weekMark(c));
		}
		return sb.toString();
	}

	/** The date to start with on another line section: the one used before when it is valid, else today. */
	static String jsec0003(JseData data, Query q) {
		Senku s = senku(data, q);
		if (s == null) {
			return error("JSEC0003", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		String from = q.get("fromdate");
		String date = null;
		Calendar c = parseDate(from);
		if (c != null) {
			List<Calendar> range = dateRange();
			if (!c.before(range.get(0)) && !c.after(range.get(range.size() - 1))) {
				date = from;
			}
		} else if (from != null && from.matches("[0-6]")) {
			date = from;
		}
		if (date == null) {
			date = ymd(serviceToday());
		}
		return head("JSEC0003", s.id) + "0,\n" + date;
	}

	// ------------------------------------------------------------------ airlines

	static String jse01000(JseData data, Query q) {
		Set<String> ids = new LinkedHashSet<>();
		for (String id : data.airports.keySet()) {
			for (Flight f : data.flights) {
				if (f.dep.equals(id)) {
					ids.add(id);
				}
			}
		}
		return airports(data, "JSE01000", "", ids);
	}

	static String jse01002(JseData data, Query q) {
		String dep = q.get("dep_airportid");
		if (dep == null || !data.airports.containsKey(dep)) {
			return error("JSE01002", dep, 1, "指定された空港が見つかりません。");
		}
		Set<String> ids = new LinkedHashSet<>();
		for (String id : data.airports.keySet()) {
			for (Flight f : data.flights) {
				if (f.dep.equals(dep) && f.arv.equals(id)) {
					ids.add(id);
				}
			}
		}
		return airports(data, "JSE01002", dep, ids);
	}

	private static String airports(JseData data, String target, String value, Set<String> ids) {
		List<String> rows = new ArrayList<>();
		for (String id : ids) {
			rows.add(id + "," + data.airports.get(id));
		}
		return section(new StringBuilder(head(target, value)).append("0,\n"), rows).toString();
	}

	static String jse01001(JseData data, Query q) {
		String dep = q.get("dep_airportid"), arv = q.get("arv_airportid");
		if (dep == null || arv == null || !data.airports.containsKey(dep) || !data.airports.containsKey(arv)) {
			return error("JSE01001", dep, 1, "指定された空港が見つかりません。");
		}
		Day day = day(q.get("date"));
		StringBuilder sb = new StringBuilder(head("JSE01001", dep + "_" + arv)).append("0,\n");
		section(sb, flights(data, dep, arv, day)).append('\n');
		return section(sb, flights(data, arv, dep, day)).toString();
	}

	private static List<String> flights(JseData data, String dep, String arv, Day day) {
		List<Flight> list = new ArrayList<>();
		for (Flight f : data.flights) {
			if (f.dep.equals(dep) && f.arv.equals(arv) && JseData.runs(f.service, day)) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparingInt(f -> JseData.minutes(f.depTime)));
		List<String> rows = new ArrayList<>();
		for (Flight f : list) {
			rows.add(f.depTime + "," + f.arvTime + "," + f.company + "," + f.url + "," + f.no + "," + f.aircraft + "," + f.memo);
		}
		return rows;
	}

	// ------------------------------------------------------------------ route map (DT00500)

	/** Route-map areas: key,area_name,base_eki,route_image_name,bg_color,bg_select_color,text_color,text_select_color. */
	static String jse00500(JseData data, Query q) {
		List<String> rows = new ArrayList<>();
		for (String[] m : data.routeMaps) {
			rows.add(m[0] + "," + m[1] + "," + m[2] + "," + m[3] + "," + m[4] + "," + m[5] + "," + m[6] + "," + m[7]);
		}
		return section(new StringBuilder(head("JSE00500", "")).append("0,\n"), rows).toString();
	}

	/**
	 * Hit regions of one route-map area ("key", all areas when absent), as VetricalRouteJoho rows of 13
	 * fields: type,id,name,ltx,lty,rbx,rby,routeName,en,ch1,ch2,kr,routeId. Type 0 is a station (id =
	 * ekiid), type 1 a line name (id = the senkuid of its first direction, routeId = its road id).
	 */
	static String jse00501(JseData data, Query q) {
		String key = q.get("key");
		if (key != null && !knownMap(data, key)) {
			return error("JSE00501", key, 1, "指定された路線図が見つかりません。");
		}
		List<String> rows = new ArrayList<>();
		for (String[] it : data.routeMapItems) {
			if (key != null && !it[0].equals(key)) {
				continue;
			}
			String box = it[3] + "," + it[4] + "," + it[5] + "," + it[6];
			if ("0".equals(it[1])) {
				Eki e = data.ekis.get(it[2]);
				rows.add("0," + e.id + "," + e.name + "," + box + ",," + e.nameEn + "," + e.name + "," + e.name + "," + e.name + ",");
			} else {
				Road r = data.roads.get(it[2]);
				rows.add("1," + r.senkus.get(0).id + "," + r.name + "," + box + "," + r.name + "," + r.nameEn + "," + r.name + ","
						+ r.name + "," + r.name + "," + r.id);
			}
		}
		return section(new StringBuilder(head("JSE00501", key)).append("0,\n"), rows).toString();
	}

	/** Route-map images ("key", all when absent): path under the files folder,LTX,LTY,RBX,RBY of the image. */
	static String jse00502(JseData data, Query q) {
		String key = q.get("key");
		if (key != null && !knownMap(data, key)) {
			return error("JSE00502", key, 1, "指定された路線図が見つかりません。");
		}
		List<String> rows = new ArrayList<>();
		for (String[] m : data.routeMaps) {
			if (key == null || m[0].equals(key)) {
				rows.add("img_map/" + m[3] + ",0,0," + m[8] + "," + m[9]);
			}
		}
		return section(new StringBuilder(head("JSE00502", key)).append("0,\n"), rows).toString();
	}

	private static boolean knownMap(JseData data, String key) {
		for (String[] m : data.routeMaps) {
			if (m[0].equals(key)) {
				return true;
			}
		}
		return false;
	}
}
