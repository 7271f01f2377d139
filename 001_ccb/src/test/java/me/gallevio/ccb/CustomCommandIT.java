/*
 * Runs custom commands typed by the player Miner and checks, from all the server printed, how
 * conditions, commands and outputs of customcommands.yml entries are applied. Each test runs one
 * YAML map of entries with PLAYERS, then again with NO_HOOKS, where neither a money nor a coins
 * plug-in is present, to reach the missing-hook errors.
 */
package me.gallevio.ccb;

import static me.gallevio.ccb.ServerRun.PLAYERS;
import static me.gallevio.ccb.ServerRun.count;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** The rules of CustomCommand for a player: conditions, commands and outputs, with and without hooks. */
public class CustomCommandIT {

	/**
	 * Works only while PLAYERS holds this exact text; the empty list leaves only Vault, so no
	 * money or coins hook is found at enable.
	 */
	private static final String NO_HOOKS = PLAYERS.replace("plugins: [Economy, Coins]", "plugins: []");

	/**
	 * Each call uses a new temp server folder, writes the entries under 'commands:' and returns
	 * the output from start to stop.
	 */
	private static String run(String serverYml, String entries, String... lines) throws Exception {
		ServerRun server = new ServerRun(serverYml);
		server.plugin("customcommands.yml", "commands:\n" + entries);
		return server.run(lines);
	}

	@Test
	public void conditionsLetThePlayerOnOnlyWithTheMeansAndAHook() throws Exception {
		String entries = "  pay: {enabled: true, conditions: ['hasMoney(100)'], outputs: ['playerLog(paid)']}\n"
				+ "  coins: {enabled: true, conditions: ['hasCoins(21)'], outputs: ['playerLog(had coins)']}\n"
				+ "  odd: {enabled: true, conditions: ['isRaining()'], outputs: ['playerLog(rained)']}\n"
				+ "  out: {enabled: true, conditions: ['hasMoney(ten)']}\n";
		// Miner has 100 money and 20 coins, so hasMoney(100) passes (100 >= 100) while
		// hasCoins(21) fails by one; isRaining is no known condition and 'ten' is no number.
		String out = run(PLAYERS, entries, "@Miner ccb pay", "@Miner ccb coins", "@Miner ccb odd", "@Miner ccb out");
		assertThat(out, containsString("[Miner] [CCB] paid\n"));
		assertThat(out, containsString("[Miner] [CCB] You have not enought Coins. You need 21 Coins\n"));
		assertThat(out, containsString("[Miner] [CCB] ERROR in condition! Please report this command to a admin!\n"));
		assertThat(out, containsString("Unknow condition -> isRaining()"));
		assertThat(out, containsString("[Miner] [CCB] Error at executing CustomCommand. Inform the admin!"));
		// A failed or erroring condition stops the entry before its outputs.
		assertThat(out, not(containsString("had coins")));
		assertThat(out, not(containsString("rained")));

		out = run(NO_HOOKS, entries, "@Miner ccb pay", "@Miner ccb coins");
		assertThat(out, containsString("Try to use 'hasMoney' but no money hook found! Command aborted!"));
		assertThat(out, containsString("Try to use 'hasCoins' but no coins hook found! Command aborted!"));
		// Each entry fails on its own missing hook, so the condition error prints once per entry.
		assertEquals(2, count(out, "[Miner] [CCB] ERROR in condition!"));
		assertThat(out, not(containsString("paid")));
	}

	@Test
	public void commandsTakeTheMeansAndStopAtAnUnknownOrUnhookedOne() throws Exception {
		String entries = "  coins: {enabled: true, conditions: ['hasCoins(15)'], commands: ['takeCoins(15)'], outputs: ['playerLog(took coins)']}\n"
				+ "  pay: {enabled: true, commands: ['takeMoney(1)'], outputs: ['playerLog(took money)']}\n"
				+ "  odd: {enabled: true, commands: ['fly()', 'consoleExec(ccb version)'], outputs: ['playerLog(flew)']}\n";
		// Coins runs twice: 20 passes hasCoins(15) and takeCoins leaves 5, so the second run fails
		// the condition and 'took coins' appears once.
		String out = run(PLAYERS, entries, "@Miner ccb coins", "@Miner ccb coins", "@Miner ccb odd");
		assertEquals(1, count(out, "took coins"));
		assertThat(out, containsString("[Miner] [CCB] You have not enought Coins. You need 15 Coins\n"));
		assertThat(out, containsString("[Miner] [CCB] ERROR in commands! Please report this command to a admin!\n"));
		assertThat(out, containsString("Unknow command -> fly()"));
		// The unknown fly() stops the command list, so the later consoleExec never issues '/ccb
		// version' and no output follows.
		assertThat(out, not(containsString("flew")));
		assertThat(out, not(containsString("/ccb version")));

		// The hasCoins condition is cut out so that takeCoins itself reaches the missing hook.
		out = run(NO_HOOKS, entries.replace("conditions: ['hasCoins(15)'], ", ""), "@Miner ccb pay", "@Miner ccb coins");
		assertThat(out, containsString("Try to use 'takeMoney' but no money hook found! Command aborted!"));
		assertThat(out, containsString("Try to use 'takeCoins' but no coins hook found! Command aborted!"));
		assertEquals(2, count(out, "[Miner] [CCB] ERROR in commands!"));
		assertThat(out, not(containsString("took")));
	}

	@Test
	public void outputsFillThePlaceholdersAndStopAtAnUnknownOne() throws Exception {
		String entries = "  out: {enabled: true, parameterNeed: 1, outputs: ['playerLog(%PLAYER% in %WORLD% has %1%)', "
				+ "'consoleLog(%player% in %world%)', 'shout(hi)', 'playerLog(after)']}\n";
		// The one parameter 'gold' fills %1% and Miner's world 'mine' fills %WORLD%; the lowercase
		// placeholders are filled too.
		String out = run(PLAYERS, entries, "@Miner ccb out gold");
		assertThat(out, containsString("[Miner] [CCB] Miner in mine has gold\n"));
		assertThat(out, containsString("[CCB] [out] Miner in mine\n"));
		assertThat(out, containsString("[Miner] [CCB] ERROR in output! Please report this command to a admin!\n"));
		assertThat(out, containsString("Unknow output -> shout(hi)"));
		// The unknown shout(hi) ends the output list, so the later playerLog never prints.
		assertThat(out, not(containsString("after")));
	}
}
