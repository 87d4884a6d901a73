package jp.co.zallador.DigitalTokyoTimetablePro.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import stubs.server.StubServer;

/** The data update as DT00100/DT01200 run it: JSE00102, then JSE01200 with its progress polled, from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class JseUpdateTest {

	@Test
	public void updateInstallsTheOfferedDataAndReportsProgress() throws Exception {
		StubServer.start();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		String version = new String(Files.readAllBytes(Paths.get("stubs/data/version")), StandardCharsets.UTF_8).trim();

		// nothing installed: an update is needed, with its items sized in MB
		String[] check = CommonUtility.loadCsv("type=0&target=JSE00102").split("\n");
		assertFalse(new ErrorJoho(check[1]).isError());
		assertEquals("1," + version, check[2]);
		int items = Integer.parseInt(check[3]);
		assertTrue(items > 0);
		for (int i = 0; i < items; i++) {
			Float.parseFloat(check[4 + i].split(",", -1)[1]);
		}
		assertTrue(CommonUtility.loadCsv("target=JSEC0002&ekiid=2011").split("\n")[1].startsWith("9,"));

		// the download runs on one thread while another polls its progress, as DT01200 does
		final List<String> polled = new CopyOnWriteArrayList<>();
		final AtomicBoolean running = new AtomicBoolean(true);
		Thread poller = new Thread(() -> {
			while (running.get()) {
				polled.add(CommonUtility.jseGetDownloadSize());
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		poller.start();
		String result = CommonUtility.loadCsv("target=JSE01200&type=0");
		running.set(false);
		poller.join();
		assertEquals("0,", result.split("\n")[0]);
		for (String p : polled) {
			if (!p.isEmpty()) {
				String[] f = p.split(",");
				assertEquals(3, f.length);
				assertTrue(p, Long.parseLong(f[1]) <= Long.parseLong(f[2]) && Long.parseLong(f[2]) > 0);
			}
		}
		String[] last = CommonUtility.jseGetDownloadSize().split(",");
		assertEquals(last[2], last[1]);

		// the data set is in the files folder, the version written, and the engine answers from it
		assertTrue(new File(files, "jse_data/eki.csv").isFile());
		assertTrue(new File(files, "howto/index.html").isFile());
		assertTrue(new File(files, "about/index.html").isFile());
		assertEquals(version, new String(Files.readAllBytes(new File(files, "jse_data/version").toPath()), StandardCharsets.UTF_8).trim());
		assertEquals("0," + version, CommonUtility.loadCsv("target=JSE00102&type=0").split("\n")[2]);
		assertEquals("本町(東京都)", CommonUtility.loadCsv("target=JSEC0002&ekiid=2011").split("\n")[2]);
	}
}
