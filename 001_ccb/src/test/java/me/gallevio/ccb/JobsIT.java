/*
 * Starts a new server for each job of the ccb command and of enabling and disabling, types console
 * or player lines, and checks the printed output and the files left in the server folder. Players
 * and hooks come from PLAYERS unless a test gives its own server.yml, and customcommands.yml is
 * written through ServerRun.plugin so that the plug-in keeps it.
 */
package me.gallevio.ccb;

import static me.gallevio.ccb.ServerRun.PLAYERS;
import static me.gallevio.ccb.ServerRun.count;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Test;

/** The jobs of every part, each typed at the stand-in server's console. */
public class JobsIT {

	@Test
	public void enableWritesTheFilesAndHooksWhatIsThere() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		// With no lines typed the server only enables and stops, which is enough for the bundled
		// files to be written into the empty plugins/CCB folder.
		String out = server.run();
		assertEquals(ServerRun.bundled("files/config.yml"), server.read("plugins/CCB/config.yml"));
		assertEquals(ServerRun.bundled("files/customcommands.yml"), server.read("plugins/CCB/customcommands.yml"));
		assertThat(out, containsString("Coins plugin found and can be used!"));
		assertThat(out, not(containsString("No money plugin hook detected")));
		assertThat(out, containsString("is now enabled! - Author: [Gallevio]"));

		// Without a 'plugins' list only Vault is present, so both the money and the coins hook are
		// missing.
		out = new ServerRun("players: {}\n").run();
		assertThat(out, containsString("No money plugin hook detected"));
		assertThat(out, not(containsString("Coins plugin found")));
		assertThat(out, containsString("is now enabled!"));
	}

	@Test
	public void aFileOfAnotherVersionIsKeptAsOldAndReplacedACurrentOneKept() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		// Fileversion 0 differs from the bundled file, so this text must end up in config.yml.old
		// and the bundled config replace it; customcommands.yml gets the bundled first line
		// through plugin() and stays as written.
		String old = "Version: '0.1'\nFileversion: 0\ngeneral: {AutoUpdate: false}\n";
		server.write("plugins/CCB/config.yml", old);
		server.plugin("customcommands.yml", "# mine\ncommands: {}\n");
		server.run();
		assertEquals(old, server.read("plugins/CCB/config.yml.old"));
		assertEquals(ServerRun.bundled("files/config.yml"), server.read("plugins/CCB/config.yml"));
		assertThat(server.read("plugins/CCB/customcommands.yml"), containsString("# mine"));
		assertFalse(server.file("plugins/CCB/customcommands.yml.old").exists());
	}

	@Test
	public void helpAnswersEveryCommandNameAndAnUnknownWord() throws Exception {
		// The bare command, 'help', '?' and an unknown word all answer with the help page, under
		// each of the four command names, hence four of each line.
		String out = new ServerRun(PLAYERS).run("ccb", "cc help", "customcommand ?", "customcommandbuilder nothing");
		assertEquals(4, count(out, "======[ CustomCommandsBuilder ]======"));
		assertEquals(4, count(out, "/ccb <commandname> (param1) (param2) ..."));
	}

	@Test
	public void listShowsTheEnabledCommandsOnly() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.plugin("customcommands.yml", "commands:\n  shown: {enabled: true}\n  hidden: {enabled: false}\n");
		// Both 'list' and 'custom' print the list, so the enabled entry shows twice.
		String out = server.run("ccb list", "ccb custom");
		assertEquals(2, count(out, " - shown"));
		assertThat(out, not(containsString(" - hidden")));
	}

	@Test
	public void reloadReadsTheEditedFile() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.plugin("customcommands.yml", "commands:\n  before: {enabled: true}\n");
		// Unlike run, start keeps the server up so the file can change between typed lines; await
		// makes sure the first list printed before the file is rewritten.
		server.start();
		server.type("ccb list");
		server.await(" - before");
		server.plugin("customcommands.yml", "commands:\n  after: {enabled: true}\n");
		server.type("ccb reload", "ccb list");
		String out = server.stop();
		assertThat(out, containsString("CustomCommands reloaded!"));
		// Only the output after the reload message is checked, as the earlier list holds ' -
		// before'.
		assertThat(out.substring(out.indexOf("reloaded")), containsString(" - after"));
		assertThat(out.substring(out.indexOf("reloaded")), not(containsString(" - before")));
	}

	@Test
	public void versionInfoAndAboutShowAuthorVersionAndWebsite() throws Exception {
		// Read from plugin.yml on the test classpath, so the expected version follows the build.
		String version = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")).getVersion();
		String out = new ServerRun(PLAYERS).run("ccb version", "ccb info", "ccb about");
		assertEquals(3, count(out, "[CCB] Author: [Gallevio]"));
		assertEquals(3, count(out, "Version: " + version + "\n"));
		assertEquals(3, count(out, "Website: http"));
	}

	@Test
	public void settingsAnswersNothing() throws Exception {
		// The server logs the issued command, but nothing addressed to Miner follows.
		String out = new ServerRun(PLAYERS).run("@Miner ccb settings");
		assertThat(out, containsString("Miner issued server command: /ccb settings"));
		assertThat(out, not(containsString("[Miner]")));
	}

	@Test
	public void aCustomCommandRunsForAPlayerWithPermissionAndMeans() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		server.plugin("customcommands.yml", "commands:\n  off: {enabled: false, outputs: ['playerLog(off ran)']}\n  Pay:\n    enabled: true\n    parameterNeed: 2\n"
				+ "    conditions: ['hasMoney(60)', 'hasCoins(15)']\n"
				+ "    commands: ['takeMoney(60)', 'takeCoins(15)', 'consoleExec(ccb version)', 'playerExec(ccb list %2%)']\n"
				+ "    outputs: ['playerLog(%player% paid %1% and %2% in %world%)', 'consoleLog(%1%-%2%)']\n");
		// With money 100, takeMoney(60) leaves 40, so Miner's second pay fails hasMoney(60);
		// 'wood' is one parameter of the two needed; Crafter lacks ccb.customcommand.pay; 'off' is
		// disabled. The entry key 'Pay' is still reached by the lowercase 'pay'.
		String out = server.run("@Miner ccb pay $5 stone", "@Miner ccb pay $5 stone", "@Miner ccb pay wood", "@Crafter ccb pay a b", "@Miner ccb off");
		// consoleExec runs as CONSOLE, while playerExec runs as Miner with %2% filled in.
		assertThat(out, containsString("CONSOLE issued server command: /ccb version\n[INFO] [CCB] Author: [Gallevio]"));
		assertThat(out, containsString("Miner issued server command: /ccb list stone\n[INFO] [Miner] [CCB] ======"));
		assertThat(out, containsString("[Miner] [CCB] Miner paid $5 and stone in mine\n"));
		assertThat(out, containsString("] $5-stone\n"));
		assertEquals(1, count(out, "paid $5"));
		// The money hook formats 60 with two decimals, as $60.00.
		assertThat(out, containsString("[Miner] [CCB] You have not enought money. You need $60.00\n"));
		assertThat(out, containsString("needs 2 parameter."));
		assertThat(out, containsString("[Crafter] [CCB] No permission\n"));
		assertThat(out, not(containsString("off ran")));
	}

	@Test
	public void stopLogsDisabled() throws Exception {
		String out = new ServerRun(PLAYERS).run();
		assertThat(out, containsString("[CCB] is now disabled! - Author: [Gallevio]"));
	}

	@Test
	public void wrongTypedValuesAreLoggedAndTheDefaultsUsed() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		// 'maybe' is no boolean and 'two' no number: both are logged, broken stays out of the
		// list, and pay still runs with the default parameter count.
		server.plugin("customcommands.yml", "commands:\n  broken: {enabled: maybe}\n"
				+ "  pay: {enabled: true, parameterNeed: two, outputs: ['playerLog(pay ran)']}\n");
		String out = server.run("ccb list", "@Miner ccb pay");
		assertThat(out, containsString("The value 'commands.broken.enabled' is wrong. Value: true/false"));
		assertThat(out, containsString("The value 'commands.pay.parameterNeed' is wrong. Value: a number"));
		assertThat(out, not(containsString(" - broken")));
		assertThat(out, containsString("[Miner] [CCB] pay ran"));
	}

	@Test
	public void customCommandsWithoutCommandsLogsTheLoadingErrorAndStaysEnabled() throws Exception {
		ServerRun server = new ServerRun(PLAYERS);
		// A file with no 'commands' key fails to load, yet the plug-in enables and the list still
		// prints its heading.
		server.plugin("customcommands.yml", "nothing: here\n");
		String out = server.run("ccb list");
		assertThat(out, containsString("ERROR AT LODING CUSTOMCOMMAND"));
		assertThat(out, containsString("is now enabled!"));
		assertThat(out, containsString("CustomCommands:"));
	}
}
