/*
 * Types custom commands at the server console, with no @player prefix, and checks that an entry
 * needing no player runs fully while each condition, command or placeholder that needs one ends in
 * an error.
 */
package me.gallevio.ccb;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Part 003 runs custom commands from the console too, where no entry needs a player. */
public class ConsoleIT {

	@Test
	public void theConsoleRunsAnEntryThatNeedsNoPlayer() throws Exception {
		ServerRun server = new ServerRun(ServerRun.PLAYERS);
		server.plugin("customcommands.yml", "commands:\n  say: {enabled: true, parameterNeed: 1, "
				+ "commands: ['consoleExec(ccb version)'], outputs: ['playerLog(said %1%)', 'consoleLog(logged %1%)']}\n");
		// On the console the playerLog output is logged under [CCB] alone, consoleLog adds the
		// entry name in brackets, and 'hi' fills %1%.
		String out = server.run("ccb say hi");
		assertThat(out, containsString("CONSOLE issued server command: /ccb version\n[INFO] [CCB] Author: [Gallevio]"));
		assertThat(out, containsString("[INFO] [CCB] said hi\n"));
		assertThat(out, containsString("[CCB] [say] logged hi\n"));
	}

	@Test
	public void whatNeedsAPlayerEndsInAnErrorOnTheConsole() throws Exception {
		ServerRun server = new ServerRun(ServerRun.PLAYERS);
		server.plugin("customcommands.yml", "commands:\n"
				+ "  money: {enabled: true, conditions: ['hasMoney(1)']}\n"
				+ "  coins: {enabled: true, conditions: ['hasCoins(1)']}\n"
				+ "  pay: {enabled: true, commands: ['takeMoney(1)']}\n"
				+ "  paycoins: {enabled: true, commands: ['takeCoins(1)']}\n"
				+ "  exec: {enabled: true, commands: ['playerExec(ccb list)']}\n"
				+ "  name: {enabled: true, outputs: ['playerLog(%player%)']}\n"
				+ "  world: {enabled: true, commands: ['consoleExec(ccb %world%)']}\n");
		// One entry per thing that needs a player: five name their entry in the console error, and
		// the two placeholder uses share one message.
		String out = server.run("ccb money", "ccb coins", "ccb pay", "ccb paycoins", "ccb exec", "ccb name", "ccb world");
		for (String entry : new String[] { "hasMoney", "hasCoins", "takeMoney", "takeCoins", "playerExec" }) {
			assertThat(out, containsString("Try to use '" + entry + "' but executed on console."));
		}
		assertEquals(2, ServerRun.count(out, "ERROR MESSAGE: %player% and %world% dont work if command get executed by console!"));
		// playerExec is refused, so the list command is never issued.
		assertThat(out, not(containsString("issued server command: /ccb list")));
	}
}
