/*
 * Runs an HTTP server inside the test on a free local port, which records each request's method,
 * URI and body and answers from the pages map. The plug-in's metrics report and update check are
 * pointed at it through the metrics.url and updater.url system properties. The HTTP server is made
 * before each test and stopped after it.
 */
package me.gallevio.ccb;

import static me.gallevio.ccb.ServerRun.PLAYERS;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The metrics report and the update check at enable, against an HTTP server of the test on 127.0.0.1. */
public class ServicesIT {

	/**
	 * The version the metrics report should send and the update check compares against.
	 */
	private static final String VERSION = new PluginDescriptionFile(ServicesIT.class.getResourceAsStream("/plugin.yml")).getVersion();

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	private HttpServer http;
	private String url;

	@Before
	public void startHttpServer() throws IOException {
		// Port 0 lets the system pick a free port, read back into url below.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Trimmed so that a request with no body leaves no trailing space.
			requests.add((exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).trim());
			byte[] page = pages.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
			// A path with no page gets an empty 200 answer; -1 tells the HTTP server there is no
			// body.
			exchange.sendResponseHeaders(200, page.length == 0 ? -1 : page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stopHttpServer() {
		http.stop(0);
	}

	@Test
	public void metricsReportNameAndVersionAtEnable() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.options.add("-Dmetrics.url=" + url);
		server.run();
		// Only metrics.url is set, so the metrics POST with its form body is the one request.
		assertEquals(List.of("POST /plugin/CCB name=CCB&version=" + VERSION), requests);

		// Nothing is expected to listen on port 1, so Metrics.start throws and the plug-in reports
		// INIT FAILED.
		server.options.set(0, "-Dmetrics.url=http://127.0.0.1:1");
		assertThat(server.run(), containsString("Metrics result: INIT FAILED"));
	}

	@Test
	public void updateCheckDownloadsAnotherVersionThatRunsAtTheNextStart() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.options.add("-Dupdater.url=" + url);
		pages.put("/93148", ("version: '" + VERSION + "'\ndownload: " + url + "/ccb.jar\n").getBytes(StandardCharsets.UTF_8));
		// The answer names the current version, so nothing is downloaded and no plugins/update
		// folder is made.
		assertThat(server.run(), containsString("Updater result: NO_UPDATE"));
		assertFalse(server.file("plugins/update").exists());

		pages.put("/93148", ("version: '9.9'\ndownload: " + url + "/ccb.jar\n").getBytes(StandardCharsets.UTF_8));
		// The download is the plug-in jar with version 9.9, served at the download path named in
		// the answer.
		pages.put("/ccb.jar", jarOfVersion("9.9"));
		assertThat(server.run(), containsString("Updater result: SUCCESS"));
		assertArrayEquals(pages.get("/ccb.jar"), Files.readAllBytes(server.file("plugins/update/ccb.jar").toPath()));

		// The third start runs the jar from plugins/update instead of the old one, and that file
		// is gone afterwards.
		String out = server.run("ccb version");
		assertThat(out, containsString("Enabling CCB v9.9"));
		assertThat(out, containsString("[CCB] Version: 9.9"));
		assertFalse(server.file("plugins/update/ccb.jar").exists());
	}

	@Test
	public void noUpdateCheckWhenAutoUpdateIsOff() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.options.add("-Dupdater.url=" + url);
		// Written under the bundled first line so the plug-in keeps this config; then no request
		// may reach the HTTP server.
		server.plugin("config.yml", "general:\n  AutoUpdate: false\n");
		String out = server.run();
		assertThat(out, containsString("is now enabled!"));
		assertThat(out, not(containsString("Updater result")));
		assertEquals(List.of(), requests);
	}

	/** This part's jar with another version in its plugin.yml. */
	private static byte[] jarOfVersion(String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Copies every entry of the built jar, named by the plugin.jar property, into a new zip in
		// memory.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(System.getProperty("plugin.jar")));
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				byte[] data = in.readAllBytes();
				if (entry.getName().equals("plugin.yml")) {
					// Only the version line is rewritten, for example to version: '9.9'; '.*'
					// stops at the line end.
					data = new String(data, StandardCharsets.UTF_8).replaceAll("version: .*", "version: '" + version + "'").getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
			}
		}
		return bytes.toByteArray();
	}
}
