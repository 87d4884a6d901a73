/*
 * Stand-in for the timetable part of the native engine "jseJni": the vertical timetable of a line
 * section (JSE00900), its customization (save JSE00901, screen data JSE00902, stations left after
 * exclusions JSE00903, kept per line section under <files>/jse_data/custom/) and the horizontal
 * timetable (JSE01900), computed from the trains of the data set that run on the asked day.
 */
package stubs.jse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.jse.JseData.Day;
import stubs.jse.JseData.Eki;
import stubs.jse.JseData.Senku;
import stubs.jse.JseData.SenkuEki;
import stubs.jse.JseData.Stop;
import stubs.jse.JseData.Train;
import stubs.jse.JseEngine.Query;

final class JseTimetable {

	/** The keys JSE00901 saves. */
	static final String[] CUSTOM_KEYS = { "excp_traintypeid", "excp_trainname", "excp_ikisakiekiid", "excp_stopekiid",
			"excp_rinji", "sortekiid", "sortekitime", "arvtimeekiid", "deptimeekiid", "homeekiid" };

	private static final Object CUSTOM_LOCK = new Object();

	private JseTimetable() {
	}

	// ------------------------------------------------------------------ customization

	/** A saved customization: lists of ids, separated in the request by "|" (also "," ":" ";" or spaces). */
	static final class Custom {
		final Map<String, Set<String>> lists = new HashMap<>();

		Set<String> list(String key) {
			Set<String> s = lists.get(key);
			return s == null ? new LinkedHashSet<>() : s;
		}

		String value(String key) {
			Set<String> s = list(key);
			return s.isEmpty() ? null : s.iterator().next();
		}

		static Custom of(Map<String, String> values) {
			Custom c = new Custom();
			for (String key : CUSTOM_KEYS) {
				Set<String> set = new LinkedHashSet<>();
				String v = values.get(key);
				if (v != null) {
					for (String item : v.split("[|,:; ]+")) {
						if (!item.isEmpty() && !"null".equals(item)) {
							set.add(item);
						}
					}
				}
				c.lists.put(key, set);
			}
			return c;
		}

		boolean excludes(Train t, Senku s) {
			if (list("excp_traintypeid").contains(t.type.id) || !t.name.isEmpty() && list("excp_trainname").contains(t.name)
					|| list("excp_ikisakiekiid").contains(t.last().eki.id) || t.rinji && "1".equals(value("excp_rinji"))) {
				return true;
			}
			for (Stop st : t.stops) {
				if (!st.pass && list("excp_stopekiid").contains(st.eki.id)) {
					return true;
				}
			}
			return false;
		}
	}

	static File customFile(File files, Senku s) {
		return new File(new File(files, "jse_data/custom"), s.id + ".txt");
	}

	static Custom loadCustom(File files, Senku s) {
		File f = customFile(files, s);
		if (!f.isFile()) {
			return null;
		}
		try {
			Map<String, String> values = new HashMap<>();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				int p = line.indexOf('=');
				if (p > 0) {
					values.put(line.substring(0, p), line.substring(p + 1));
				}
			}
			return Custom.of(values);
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves the customization of a line section; the whole answer is one "code,message" line. */
	static String jse00901(JseData data, File files, Query q) {
		Senku s = JseEngine.senku(data, q);
		if (s == null) {
			return "1,指定された路線が見つかりません。";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : CUSTOM_KEYS) {
			String v = q.get(key);
			sb.append(key).append('=').append(v == null ? "" : v.replace("\n", "")).append('\n');
		}
		File f = customFile(files, s);
		synchronized (CUSTOM_LOCK) {
			try {
				Files.createDirectories(f.getParentFile().toPath());
				File tmp = new File(f.getPath() + ".tmp");
				Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
				Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				return "2,設定を保存できませんでした。";
			}
		}
		return "0,";
	}

	// ------------------------------------------------------------------ trains of a day

	/** Trains running on the day; with a train asked for by a day type on which it does not run, that train's own day type. */
	private static Day dayFor(JseData data, Senku s, Query q) {
		Day day = JseEngine.day(q.get("date"));
		String tid = q.first("trainid");
		Train t = tid == null ? null : data.trains.get(tid);
		if (t != null && t.senku == s && day.date == null && !JseData.runsOnClass(t.service, day.typeId)) {
			for (int c = 0; c <= 2; c++) {
				if (JseData.runsOnClass(t.service, c)) {
					day.typeId = c;
					break;
				}
			}
		}
		return day;
	}

	/** Sort key of a train: its time at the station (departure, or arrival when arv), else its first time after it. */
	private static int sortKey(Senku s, Train t, int from, boolean arv) {
		for (int i = from; i < s.ekis.size(); i++) {
			Stop st = t.stopAt(s.ekis.get(i).eki.id);
			if (st != null && !st.pass) {
				if (i == from && arv && !st.arv.isEmpty()) {
					return JseData.minutes(st.arv);
				}
				return st.time();
			}
		}
		for (int i = from - 1; i >= 0; i--) {
			Stop st = t.stopAt(s.ekis.get(i).eki.id);
			if (st != null && !st.pass) {
				return st.time();
			}
		}
		return 0;
	}

	private static void sort(Senku s, List<Train> trains, int from, boolean arv) {
		trains.sort(Comparator.comparingInt((Train t) -> sortKey(s, t, from, arv)).thenComparing(t -> t.id));
	}

	// ------------------------------------------------------------------ JSE00900

	/** One table row: its EkiToriJoho line and how a train's cell is made. */
	private static final class Row {
		String line;
		String kind; // B03 B05 B13 B14 arv dep home
		SenkuEki se;

		Row(String line, String kind, SenkuEki se) {
			this.line = line;
			this.kind = kind;
			this.se = se;
		}
	}

	/**
	 * The vertical timetable, in the wire format DT00900's parser reads:
	 * header; "code,message"; RouteAreaJoho (9 fields); N; N EkiToriJoho lines (8 fields); M; M train
	 * lines of N cells; M colour lines "textColor,bgColor"; K; K service-status line names; "row,col".
	 */
	static String jse00900(JseData data, File files, Query q) {
		Senku s = JseEngine.senku(data, q);
		if (s == null) {
			return JseEngine.error("JSE00900", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		String lang = q.get("lang");
		Custom saved = loadCustom(files, s);
		String view = q.get("view");
		boolean custom = "1".equals(view) || view == null && saved != null;
		Custom c = custom && saved != null ? saved : null;

		Day day = dayFor(data, s, q);
		List<Train> trains = new ArrayList<>();
		for (Train t : JseEngine.running(s, day)) {
			if (c == null || !c.excludes(t, s)) {
				trains.add(t);
			}
		}
		int sortIndex = 0;
		boolean sortArv = false;
		if (c != null && c.value("sortekiid") != null && s.indexOf(c.value("sortekiid")) >= 0) {
			sortIndex = s.indexOf(c.value("sortekiid"));
			sortArv = "2".equals(c.value("sortekitime"));
		}
		sort(s, trains, sortIndex, sortArv);

		// rows
		List<Row> rows = new ArrayList<>();
		rows.add(new Row("列車,B03,,1,0,0,0,0", "B03", null));
		rows.add(new Row("列車番号,B05,,1,0,0,0,0", "B05", null));
		rows.add(new Row("始発駅,B13,,1,0,0,0,0", "B13", null));
		Eki base = JseEngine.eki(data, q, "ekiid");
		int baseIndex = base == null ? -1 : s.indexOf(base.id);
		int baseRow = -1;
		for (int i = 0; i < s.ekis.size(); i++) {
			SenkuEki se = s.ekis.get(i);
			boolean arv = c == null ? se.arv : c.list("arvtimeekiid").contains(se.eki.id);
			boolean dep = c == null ? se.dep : c.list("deptimeekiid").contains(se.eki.id);
			boolean home = !"2".equals(se.home) && (c == null ? "1".equals(se.home) : c.list("homeekiid").contains(se.eki.id));
			String name = JseEngine.ekiName(se.eki, lang) + "|" + se.eki.id;
			String sortFlag = i == sortIndex && c != null ? "1" : "0";
			if (arv) {
				boolean isBase = i == baseIndex && !dep;
				rows.add(new Row(name + ",A01,着,0,0," + (isBase ? "1" : "0") + "," + (sortArv || !dep ? sortFlag : "0") + ",0", "arv", se));
				if (isBase) baseRow = rows.size() - 1;
			}
			if (dep) {
				boolean isBase = i == baseIndex || baseIndex < 0 && baseRow < 0;
				rows.add(new Row(name + ",A01,発,0,0," + (isBase ? "1" : "0") + "," + (sortArv && arv ? "0" : sortFlag) + ",0", "dep", se));
				if (isBase) baseRow = rows.size() - 1;
			}
			if (home) {
				rows.add(new Row("番線,B04,,0,0,0,0,0", "home", se));
			}
		}
		rows.add(new Row("終着駅,B14,,0,1,0,0,0", "B14", null));

		StringBuilder sb = new StringBuilder(JseEngine.head("JSE00900", s.id)).append("0,\n");
		Senku opp = null;
		for (Senku o : s.road.senkus) {
			if (o != s) {
				opp = o;
			}
		}
		sb.append(s.title).append(',').append(s.direction).append(',').append(custom ? "0" : "1").append(',')
				.append(opp == null ? "" : opp.id).append(',').append(s.comment).append(',').append(s.modify).append(',')
				.append(opp == null ? "" : opp.houmen).append(',').append(s.road.id).append(',').append(s.link).append('\n');
		sb.append(rows.size()).append('\n');
		for (Row r : rows) {
			sb.append(r.line).append('\n');
		}
		sb.append(trains.size()).append('\n');
		for (Train t : trains) {
			List<String> cells = new ArrayList<>();
			for (Row r : rows) {
				cells.add(cell(s, t, r));
			}
			sb.append(String.join(",", cells)).append('\n');
		}
		for (Train t : trains) {
			sb.append(t.type.textColor).append(',').append(t.rinji ? "FFF8DC" : t.type.bgColor).append('\n');
		}
		sb.append(1).append('\n').append(s.road.unko).append('\n');

		// focus: the asked train, else the first train at or after the asked (or current) time at the base row
		int col = -1;
		String tid = q.first("trainid"), tname = q.get("trainname");
		for (int i = 0; i < trains.size() && col < 0; i++) {
			Train t = trains.get(i);
			if (t.id.equals(tid) || tid == null && tname != null && !t.name.isEmpty()
					&& (tname.equals(t.displayName()) || tname.equals(t.name))) {
				col = i;
			}
		}
		if (col < 0 && baseRow >= 0 && !trains.isEmpty()) {
			int time = JseEngine.timeParam(q.get("time"));
			if (time < 0) {
				time = JseEngine.serviceNowMinutes();
			}
			for (int i = 0; i < trains.size() && col < 0; i++) {
				String v = cell(s, trains.get(i), rows.get(baseRow));
				if (v.matches("\\d+") && Integer.parseInt(v) / 100 * 60 + Integer.parseInt(v) % 100 >= time) {
					col = i;
				}
			}
		}
		sb.append(baseRow < 0 ? 1 : baseRow + 1).append(',').append(col < 0 ? 1 : col + 1);
		return sb.toString();
	}

	private static String cell(Senku s, Train t, Row r) {
		switch (r.kind) {
		case "B03":
			return t.type.name + t.displayName() + "|" + t.id;
		case "B05":
			return t.no;
		case "B13":
			return t.first().eki.name + "%0a発";
		case "B14":
			return t.last().eki.name + "%0a行";
		default:
			break;
		}
		Stop st = t.stopAt(r.se.eki.id);
		if (st == null) {
			return "";
		}
		if ("home".equals(r.kind)) {
			return JseEngine.platform(s, t, st);
		}
		if (st.pass) {
			return "レ";
		}
		String hm = "arv".equals(r.kind) ? st.arv : st.dep;
		return hm.isEmpty() ? "" : JseEngine.cell(hm);
	}

	// ------------------------------------------------------------------ JSE00902 / JSE00903

	static String jse00902(JseData data, File files, Query q) {
		Senku s = JseEngine.senku(data, q);
		if (s == null) {
			return JseEngine.error("JSE00902", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		Custom c = loadCustom(files, s);
		if (c == null) {
			c = Custom.of(new HashMap<>());
		}
		List<Train> trains = JseEngine.running(s, JseEngine.day(q.get("date")));
		StringBuilder sb = new StringBuilder(JseEngine.head("JSE00902", s.id)).append("0,\n");
		sb.append(s.title.replace("%0a", " ")).append(',').append(s.direction).append(',').append(s.modify).append('\n');

		Map<String, String> types = new LinkedHashMap<>();
		Set<String> names = new LinkedHashSet<>();
		Set<String> dests = new LinkedHashSet<>();
		for (JseData.Type t : data.types.values()) {
			for (Train tr : trains) {
				if (tr.type == t) {
					types.put(t.id, t.name);
				}
			}
		}
		for (Train tr : trains) {
			if (!tr.name.isEmpty()) {
				names.add(tr.name);
			}
		}
		List<String> rows = new ArrayList<>();
		for (Map.Entry<String, String> t : types.entrySet()) {
			rows.add(t.getKey() + "," + t.getValue() + "," + flag(!c.list("excp_traintypeid").contains(t.getKey())));
		}
		JseEngine.section(sb, rows).append('\n');
		rows.clear();
		for (String n : names) {
			rows.add(n + "," + flag(!c.list("excp_trainname").contains(n)));
		}
		JseEngine.section(sb, rows).append('\n');
		rows.clear();
		List<String> stopRows = new ArrayList<>();
		for (SenkuEki se : s.ekis) {
			int stopping = 0;
			for (Train tr : trains) {
				Stop st = tr.stopAt(se.eki.id);
				if (st != null && !st.pass) {
					stopping++;
				}
				if (tr.last().eki == se.eki) {
					dests.add(se.eki.id);
				}
			}
			if (stopping > 0 && stopping < trains.size()) {
				stopRows.add(se.eki.id + "," + se.eki.name + "," + flag(!c.list("excp_stopekiid").contains(se.eki.id)));
			}
		}
		for (String d : dests) {
			rows.add(d + "," + data.ekis.get(d).name + "," + flag(!c.list("excp_ikisakiekiid").contains(d)));
		}
		JseEngine.section(sb, rows).append('\n');
		JseEngine.section(sb, stopRows).append('\n');
		sb.append(flag(!"1".equals(c.value("excp_rinji")))).append('\n');
		rows.clear();
		String sortId = c.value("sortekiid");
		for (int i = 0; i < s.ekis.size() - 1; i++) {
			SenkuEki se = s.ekis.get(i);
			String current = se.eki.id.equals(sortId) ? ("2".equals(c.value("sortekitime")) ? "2" : "1") : "0";
			rows.add(se.eki.id + "," + se.eki.name + "," + current);
		}
		JseEngine.section(sb, rows).append('\n');
		boolean saved = loadCustom(files, s) != null;
		rows.clear();
		for (SenkuEki se : s.ekis) {
			rows.add(kakuEki(se, saved ? c : null));
		}
		return JseEngine.section(sb, rows).toString();
	}

	/** KakuEkiJoho: id,name,kana,arvFlg,depFlg,lineFlg (2 = the station has no platform to show). */
	private static String kakuEki(SenkuEki se, Custom c) {
		String id = se.eki.id;
		boolean arv = c == null ? se.arv : c.list("arvtimeekiid").contains(id);
		boolean dep = c == null ? se.dep : c.list("deptimeekiid").contains(id);
		String line = "2".equals(se.home) ? "2" : flag(c == null ? "1".equals(se.home) : c.list("homeekiid").contains(id));
		return id + "," + se.eki.name + "," + se.eki.kana + "," + flag(arv) + "," + flag(dep) + "," + line;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static String jse00903(JseData data, Query q) {
		Senku s = JseEngine.senku(data, q);
		if (s == null) {
			return JseEngine.error("JSE00903", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		Map<String, String> values = new HashMap<>();
		for (String key : CUSTOM_KEYS) {
			values.put(key, q.get(key));
		}
		Custom c = Custom.of(values);
		List<Train> trains = new ArrayList<>();
		for (Train t : JseEngine.running(s, JseEngine.day(q.get("date")))) {
			if (!c.excludes(t, s)) {
				trains.add(t);
			}
		}
		List<String> rows = new ArrayList<>();
		for (SenkuEki se : s.ekis) {
			for (Train t : trains) {
				Stop st = t.stopAt(se.eki.id);
				if (st != null && !st.pass) {
					rows.add(kakuEki(se, null));
					break;
				}
			}
		}
		return JseEngine.section(new StringBuilder(JseEngine.head("JSE00903", s.id)).append("0,\n"), rows).toString();
	}

	// ------------------------------------------------------------------ JSE01900

	/**
	 * The horizontal timetable: header; "code,message"; "name,direction,customize"; N; N EkiToriJyoho1900
	 * lines (B03, B05, then the A01 stations); M (or "0,message"); M lines of N cells; "row,colum".
	 * With depekiid and arvekiid only those two stations (trains running from one to the other), with
	 * depekiid alone the stations from it on (trains stopping there).
	 */
	static String jse01900(JseData data, Query q) {
		Senku s = JseEngine.senku(data, q);
		if (s == null) {
			return JseEngine.error("JSE01900", q.get("senkuid"), 1, "指定された路線が見つかりません。");
		}
		String lang = q.get("lang");
		String dep = q.first("depekiid"), arv = q.first("arvekiid");
		int from = dep == null ? 0 : s.indexOf(dep);
		int to = arv == null ? -1 : s.indexOf(arv);
		if (dep != null && from < 0 || arv != null && to <= from) {
			return JseEngine.error("JSE01900", s.id, 1, "この区間の時刻表はありません。");
		}
		List<SenkuEki> stations = new ArrayList<>();
		if (arv != null) {
			stations.add(s.ekis.get(from));
			stations.add(s.ekis.get(to));
		} else {
			stations.addAll(s.ekis.subList(from, s.ekis.size()));
		}
		Day day = dayFor(data, s, q);
		List<Train> trains = new ArrayList<>();
		for (Train t : JseEngine.running(s, day)) {
			Stop a = t.stopAt(stations.get(0).eki.id);
			Stop b = arv == null ? null : t.stopAt(arv);
			if (dep == null || a != null && !a.pass && !a.dep.isEmpty() && (arv == null || b != null && !b.pass && !b.arv.isEmpty())) {
				trains.add(t);
			}
		}
		sort(s, trains, from, false);

		StringBuilder sb = new StringBuilder(JseEngine.head("JSE01900", s.id)).append("0,\n");
		sb.append(s.title.replace("%0a", " ")).append(',').append(s.houmen).append(",0\n");
		Eki focus = JseEngine.eki(data, q, "ekiid");
		int focusRow = -1;
		List<String> rows = new ArrayList<>(Arrays.asList("列車,B03,,1,0", "列車番号,B05,,1,0"));
		for (int i = 0; i < stations.size(); i++) {
			SenkuEki se = stations.get(i);
			boolean last = i == stations.size() - 1;
			boolean kijun = focus != null ? se.eki == focus : i == 0;
			if (kijun && focusRow < 0) {
				focusRow = rows.size();
			}
			rows.add(JseEngine.ekiName(se.eki, lang) + "|" + se.eki.id + ",A01," + (last ? "着" : "発") + ",0," + (kijun ? "1" : "0") + ",0");
		}
		sb.append(rows.size()).append('\n');
		for (String r : rows) {
			sb.append(r).append('\n');
		}
		if (trains.isEmpty()) {
			return sb.append("0,この日の時刻表はありません。\n0,0").toString();
		}
		sb.append(trains.size()).append('\n');
		List<List<String>> table = new ArrayList<>();
		for (Train t : trains) {
			List<String> cells = new ArrayList<>();
			cells.add(t.type.name + t.displayName() + "|" + t.id);
			cells.add(t.no);
			for (int i = 0; i < stations.size(); i++) {
				Stop st = t.stopAt(stations.get(i).eki.id);
				boolean last = i == stations.size() - 1;
				if (st == null) {
					cells.add("");
				} else if (st.pass) {
					cells.add("レ");
				} else {
					String hm = last || st.dep.isEmpty() ? st.arv : st.dep;
					cells.add(hm.isEmpty() ? "" : JseEngine.cell(hm));
				}
			}
			table.add(cells);
			sb.append(String.join(",", cells)).append('\n');
		}
		// focus: the asked train, else the first train at or after the asked (or current) time in the focus row
		int col = -1;
		String tid = q.first("trainid");
		for (int i = 0; i < trains.size() && col < 0; i++) {
			if (trains.get(i).id.equals(tid)) {
				col = i;
			}
		}
		if (focusRow < 0) {
			focusRow = 2;
		}
		if (col < 0) {
			int time = JseEngine.timeParam(q.get("time"));
			if (time < 0) {
				time = JseEngine.serviceNowMinutes();
			}
			for (int i = 0; i < table.size() && col < 0; i++) {
				String v = table.get(i).get(focusRow);
				if (v.matches("\\d+") && Integer.parseInt(v) / 100 * 60 + Integer.parseInt(v) % 100 >= time) {
					col = i;
				}
			}
		}
		return sb.append(col < 0 ? "0,0" : (focusRow + 1) + "," + (col + 1)).toString();
	}
}
