package me.gallevio.ccb;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the plug-in metrics client, whose server is not reachable here. With the system property
 * metrics.url set, start() POSTs one report (the plug-in's name and version) to
 * &lt;metrics.url&gt;/plugin/&lt;name&gt;; without it nothing is sent.
 */
public class Metrics {

	private final JavaPlugin plugin;

	public Metrics(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * @return whether the metrics server took the report; false when no metrics.url is set
	 * @throws IOException when the metrics server cannot be reached
	 */
	public boolean start() throws IOException {
		String url = System.getProperty("metrics.url");
		if (url == null) {
			return false;
		}
		String name = URLEncoder.encode(plugin.getDescription().getName(), StandardCharsets.UTF_8);
		String version = URLEncoder.encode(plugin.getDescription().getVersion(), StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/plugin/" + name).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("name=" + name + "&version=" + version).getBytes(StandardCharsets.UTF_8));
		}
		return connection.getResponseCode() / 100 == 2;
	}
}
