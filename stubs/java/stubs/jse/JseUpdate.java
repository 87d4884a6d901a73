/*
 * Stand-in for the data update of the native timetable engine "jseJni": JSE00102 compares the installed
 * data version (<files>/jse_data/version) with the one the data server offers, JSE01200 downloads every
 * file the server lists into the files folder (each to a temporary name, then renamed; the version is
 * written last) and callJseGetDownloadSize reports "state,done,total" bytes while it runs.
 */
package stubs.jse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.jse.JseEngine.Query;

final class JseUpdate {

	static final String BASE_URL = "https://timetable.example/data/";

	static final String UNREACHABLE = "5,データ配信サーバーに接続できません。通信環境を確認してください。";

	private static final Object DOWNLOAD_LOCK = new Object();

	/** Progress of the running (or last) download; read by callJseGetDownloadSize on other threads. */
	private static volatile long done;
	private static volatile long total;
	private static volatile String state = "";

	private JseUpdate() {
	}

	static String progress() {
		long t = total;
		if (t <= 0) {
			return "";
		}
		return state + "," + Math.min(done, t) + "," + t;
	}

	/** One file the server offers. */
	private static final class Item {
		String path;
		long size;
	}

	/** JSE00102: header; "code,message"; "flag,version" (1 = update needed); n; n lines "label,sizeMB,detail". */
	static String check(File files, Query q) {
		String head = JseEngine.head("JSE00102", q.get("type"));
		String installed = installedVersion(files);
		String version;
		List<Item> items;
		try {
			version = fetchText(BASE_URL + "version").trim();
			items = list();
		} catch (IOException e) {
			return head + UNREACHABLE;
		}
		boolean update = installed == null || newer(version, installed);
		StringBuilder sb = new StringBuilder(head).append("0,\n");
		if (!update) {
			return sb.append("0,").append(installed).append("\n0").toString();
		}
		sb.append("1,").append(version).append('\n');
		Map<String, long[]> groups = new LinkedHashMap<>();
		for (Item it : items) {
			String top = it.path.contains("/") ? it.path.substring(0, it.path.indexOf('/')) : "";
			long[] g = groups.computeIfAbsent(top, k -> new long[2]);
			g[0]++;
			g[1] += it.size;
		}
		sb.append(groups.size());
		for (Map.Entry<String, long[]> g : groups.entrySet()) {
			sb.append('\n').append(label(g.getKey())).append(',')
					.append(String.format(Locale.ROOT, "%.2f", g.getValue()[1] / 1048576.0)).append(',')
					.append("データ版 ").append(version).append("%0aファイル数 ").append(g.getValue()[0]);
		}
		return sb.toString();
	}

	private static String label(String folder) {
		switch (folder) {
		case "jse_data": return "時刻表データ";
		case "img_eki": return "駅構内図・運賃表";
		case "img_map": return "路線図";
		case "img_hensei": return "編成図";
		case "img_jr": return "お知らせ画像";
		case "howto": return "使い方ガイド";
		case "about": return "アプリについて";
		case "travel": return "外国語案内";
		default: return "その他のデータ";
		}
	}

	/** JSE01200: the answer is one "code,message" line. */
	static String download(File files, Query q) {
		synchronized (DOWNLOAD_LOCK) {
			state = "1";
			done = 0;
			total = 0;
			try {
				String version = fetchText(BASE_URL + "version").trim();
				List<Item> items = list();
				long sum = 0;
				for (Item it : items) {
					sum += it.size;
				}
				total = Math.max(sum, 1);
				for (Item it : items) {
					fetchFile(BASE_URL + it.path, new File(files, it.path));
				}
				writeAtomically(new File(files, "jse_data/version"), (version + "\n").getBytes(StandardCharsets.UTF_8));
				done = total;
				state = "0";
				return "0,";
			} catch (IOException e) {
				state = "9";
				done = total = Math.max(total, 1);
				return UNREACHABLE;
			}
		}
	}

	static String installedVersion(File files) {
		File f = new File(files, "jse_data/version");
		if (!f.isFile() || !new File(files, "jse_data/eki.csv").isFile()) {
			return null;
		}
		try {
			String v = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
			return v.isEmpty() ? null : v;
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean newer(String offered, String installed) {
		if (offered.matches("\\d+") && installed.matches("\\d+")) {
			return Long.parseLong(offered) > Long.parseLong(installed);
		}
		return offered.compareTo(installed) > 0;
	}

	/** The server's file list: lines "path,size". */
	private static List<Item> list() throws IOException {
		List<Item> items = new ArrayList<>();
		for (String line : fetchText(BASE_URL + "files").split("\n")) {
			String[] f = line.trim().split(",");
			if (f.length < 2 || f[0].isEmpty()) {
				continue;
			}
			String path = f[0].replace('\\', '/');
			if (path.startsWith("/") || path.equals("..") || path.startsWith("../") || path.contains("/../") || path.endsWith("/..")) {
				throw new IOException("bad path " + path);
			}
			Item it = new Item();
			it.path = path;
			try {
				it.size = Long.parseLong(f[1].trim());
			} catch (NumberFormatException e) {
				throw new IOException("bad size " + line);
			}
			items.add(it);
		}
		return items;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		if (c.getResponseCode() != 200) {
			c.disconnect();
			throw new IOException(url + " " + c.getResponseCode());
		}
		return c;
	}

	private static String fetchText(String url) throws IOException {
		HttpURLConnection c = open(url);
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			c.disconnect();
		}
		return sb.toString();
	}

	private static void fetchFile(String url, File target) throws IOException {
		HttpURLConnection c = open(url.replace(" ", "%20"));
		Files.createDirectories(target.getParentFile().toPath());
		File tmp = new File(target.getPath() + ".download");
		try (InputStream in = c.getInputStream(); OutputStream out = Files.newOutputStream(tmp.toPath())) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
			}
		} finally {
			c.disconnect();
		}
		Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void writeAtomically(File target, byte[] bytes) throws IOException {
		Files.createDirectories(target.getParentFile().toPath());
		File tmp = new File(target.getPath() + ".download");
		Files.write(tmp.toPath(), bytes);
		Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
