package me.gallevio.ccb;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a new server folder with this part's jar in plugins/ and a server.yml, where the
 * stand-in server is started as a user starts it and console lines are typed.
 */
class ServerRun {

	/** Miner may run the custom commands named here; Crafter may run none. */
	static final String PLAYERS = "plugins: [Economy, Coins]\nplayers:\n  Miner: {world: mine, money: 100, coins: 20, permissions: "
			+ "[ccb.customcommand.pay, ccb.customcommand.off, ccb.customcommand.coins, ccb.customcommand.odd, ccb.customcommand.out]}\n"
			+ "  Crafter: {money: 100, coins: 20}\n";

	final File folder;
	/** Options of the server's JVM, such as -Dmetrics.url=... */
	final List<String> options = new ArrayList<String>();
	private final StringBuffer output = new StringBuffer();
	private Process process;
	private Thread reader;
	private Writer console;

	ServerRun(String serverYml) throws IOException {
		folder = Files.createTempDirectory("server").toFile();
		file("plugins/CCB").mkdirs();
		Files.copy(Paths.get(System.getProperty("plugin.jar")), file("plugins/ccb.jar").toPath());
		write("server.yml", serverYml);
	}

	File file(String name) {
		return new File(folder, name);
	}

	void write(String name, String text) throws IOException {
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	/** A file of the part's jar, as text. */
	static String bundled(String name) throws IOException {
		try (InputStream stream = ServerRun.class.getResourceAsStream("/" + name)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Writes plugins/CCB/&lt;name&gt; under the version line of the bundled file, so that the plug-in keeps it. */
	void plugin(String name, String yml) throws IOException {
		write("plugins/CCB/" + name, bundled("files/" + name).split("\n")[0] + "\n" + yml);
	}

	/** Starts the server in the folder; the output is that of this start. */
	void start() throws IOException {
		output.setLength(0);
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(options);
		command.add("-jar");
		command.add(System.getProperty("server.jar"));
		process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					output.append(line).append('\n');
				}
			} catch (IOException e) {
				output.append(e).append('\n');
			}
		});
		reader.start();
	}

	void type(String... lines) throws IOException {
		for (String line : lines) {
			console.write(line + "\n");
		}
		console.flush();
	}

	/** Waits until the server has printed the text. */
	void await(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!output.toString().contains(text)) {
			assertTrue("no '" + text + "' in:\n" + output, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Types "stop" and returns all that the server printed. */
	String stop() throws Exception {
		type("stop");
		console.close();
		assertTrue("the server did not stop", process.waitFor(60, TimeUnit.SECONDS));
		reader.join();
		return output.toString();
	}

	String run(String... lines) throws Exception {
		start();
		type(lines);
		return stop();
	}

	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
