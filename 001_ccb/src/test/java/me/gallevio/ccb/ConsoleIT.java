/*
 * Starts a server, types one custom command at its console, and checks that the console gets the
 * players-only warning instead of the entry's output.
 */
package me.gallevio.ccb;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Parts that run custom commands for players only. */
public class ConsoleIT {

	@Test
	public void theConsoleIsWarnedThatCustomCommandsRunOnlyForPlayers() throws Exception {
		ServerRun server = new ServerRun(ServerRun.PLAYERS);
		server.plugin("customcommands.yml", "commands:\n  say: {enabled: true, outputs: ['consoleLog(said)']}\n");
		String out = server.run("ccb say");
		assertThat(out, containsString("At the moment customcommands only from players supported!"));
		// The consoleLog output would print 'said', so its absence shows the entry never ran.
		assertThat(out, not(containsString("said")));
	}
}
