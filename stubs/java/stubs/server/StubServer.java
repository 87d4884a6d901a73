/*
 * Stand-in for the app's web servers (api.timetable.example, app-server.example, timetable.example,
 * timetable-search.example, transit-api.example): licence, trial and purchase endpoints, server clock,
 * free campaign, usage-log reception, purchase cautions page, station-name suggestions (ns.cgi),
 * service-status flag (unko_umu.php) and the engine's data files. HTTPS on 127.0.0.1:443 only; the
 * host names reach it through -Djdk.net.hosts.file=stubs/hosts, the certificate (made with keytool
 * at the first start, the host names as SANs) is trusted through -Djavax.net.ssl.trustStore.
 * The licence server always refuses.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	public static final String[] HOSTS = {"api.timetable.example", "app-server.example", "timetable.example",
			"timetable-search.example", "transit-api.example"};
	static final String STORE_PASSWORD = "changeit";

	private static HttpsServer server;

	private StubServer() {}

	/** Starts the server once per JVM; waits up to 90 s while another process holds port 443. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub/stub.p12"));
		if (!store.exists()) {
			makeCertificate(store);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443);
		long deadline = System.currentTimeMillis() + 90_000;
		HttpsServer s;
		while (true) {
			try {
				s = HttpsServer.create(address, 50);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		register(s);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// 待ち受けスレッドはデーモンにする（呼び出し側のJVMの終了を妨げない）
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		server = s;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stub server on https://127.0.0.1:443 for " + String.join(", ", HOSTS));
		Thread.currentThread().join();
	}

	private static void makeCertificate(File store) throws Exception {
		store.getAbsoluteFile().getParentFile().mkdirs();
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		}
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed for " + store);
		}
	}

	private static Path dataDir() {
		return Paths.get(System.getProperty("stub.data", "stubs/data"));
	}

	private static Path serverDir() {
		return Paths.get(System.getProperty("stub.server", "stubs/server"));
	}

	private static void register(HttpServer s) {
		// 体験・購入・復元はすべて拒否する（1行目が"0"以外）
		s.createContext("/reg/getTrialInfoTokyo.php", ex -> text(ex, "1\n"));
		s.createContext("/reg/regPurchaseInfoTokyo.php", ex -> text(ex, "1\n"));
		s.createContext("/reg/getPurchaseInfoTokyo.php", ex -> text(ex, "3\n"));
		s.createContext("/reg/notifyRestorationTokyo.php", ex -> text(ex, "1\n"));
		s.createContext("/reg/getTime.php", ex -> text(ex,
				ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + "\n"));
		// キャンペーンなし：カンマを含まない空の本文
		s.createContext("/free/free.html", ex -> text(ex, ""));
		s.createContext("/log/log_reception.php", StubServer::logReception);
		s.createContext("/caution/purchase_caution_android_tokyo.html",
				ex -> file(ex, serverDir(), "purchase_caution_android_tokyo.html", "text/html; charset=UTF-8"));
		s.createContext("/hyperdia/digital2_c/cgi/ns.cgi", StubServer::stationSuggestions);
		s.createContext("/sp/digital/unko_umu.php", StubServer::serviceStatus);
		s.createContext("/data/", StubServer::data);
	}

	private static void logReception(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		boolean ok = "POST".equals(ex.getRequestMethod()) && body.startsWith("[") && body.endsWith("]");
		send(ex, ok ? 200 : 400, "text/plain; charset=UTF-8", (ok ? "0\n" : "1\n").getBytes(StandardCharsets.UTF_8));
	}

	/** ns.cgi?<UTF-8 encoded word>: names of stations whose name or reading starts with the word, then names containing it. */
	private static void stationSuggestions(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		String word = hiragana(raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8).trim());
		Set<String> hits = new LinkedHashSet<>();
		if (!word.isEmpty()) {
			List<String[]> rows = csv(dataDir().resolve("jse_data/eki.csv"), StandardCharsets.UTF_8);
			List<String> header = Arrays.asList(rows.isEmpty() ? new String[0] : rows.get(0));
			int name = header.indexOf("name");
			int kana = header.indexOf("kana");
			for (String[] r : rows.subList(Math.min(1, rows.size()), rows.size())) {
				if (hiragana(r[name]).startsWith(word) || (kana >= 0 && kana < r.length && hiragana(r[kana]).startsWith(word))) {
					hits.add(r[name]);
				}
			}
			for (String[] r : rows.subList(Math.min(1, rows.size()), rows.size())) {
				if (hiragana(r[name]).contains(word)) {
					hits.add(r[name]);
				}
			}
		}
		text(ex, String.join(",", hits));
	}

	/** unko_umu.php?linename=<Shift_JIS a|b|c>: third character 1 when one of the lines is disrupted, else 0. */
	private static void serviceStatus(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		Set<String> asked = new LinkedHashSet<>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			if (p.startsWith("linename=")) {
				asked.addAll(Arrays.asList(URLDecoder.decode(p.substring(9), Charset.forName("Shift_JIS")).split("\\|")));
			}
		}
		List<String[]> rows = csv(serverDir().resolve("unko_status.csv"), StandardCharsets.UTF_8);
		boolean disrupted = false;
		for (String[] r : rows.subList(Math.min(1, rows.size()), rows.size())) {
			disrupted |= r.length > 1 && asked.contains(r[0]) && "1".equals(r[1]);
		}
		text(ex, "0\n" + (disrupted ? "1" : "0") + "\n");
	}

	/** /data/version, /data/files (path,size of every file under stubs/data) and /data/<path>. */
	private static void data(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/data/".length());
		Path root = dataDir();
		if ("files".equals(path)) {
			StringBuilder sb = new StringBuilder();
			try (Stream<Path> walk = Files.walk(root)) {
				for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
					sb.append(root.relativize(f).toString().replace(File.separatorChar, '/')).append(',').append(Files.size(f)).append('\n');
				}
			}
			text(ex, sb.toString());
		} else {
			file(ex, root, path, "application/octet-stream");
		}
	}

	private static void file(HttpExchange ex, Path root, String name, String type) throws IOException {
		Path base = root.toAbsolutePath().normalize();
		Path f = base.resolve(name).normalize();
		if (!f.startsWith(base) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type, Files.readAllBytes(f));
	}

	private static List<String[]> csv(Path f, Charset cs) throws IOException {
		List<String[]> rows = new ArrayList<>();
		if (Files.isRegularFile(f)) {
			for (String line : Files.readAllLines(f, cs)) {
				if (!line.trim().isEmpty()) {
					rows.add(line.replace("\uFEFF", "").split(",", -1));
				}
			}
		}
		return rows;
	}

	/** Katakana to hiragana, so that a reading matches in either script. */
	private static String hiragana(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			sb.append(c >= '\u30A1' && c <= '\u30F6' ? (char) (c - 0x60) : c);
		}
		return sb.toString();
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
