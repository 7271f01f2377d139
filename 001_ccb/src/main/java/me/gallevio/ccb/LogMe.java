/*
 * Writes messages prefixed with '[CCB] ' to the 'Minecraft' logger at info, severe or warning
 * level.
 */
package me.gallevio.ccb;

import java.util.logging.Logger;

class LogMe
{

	protected static void info(String msg)
	{
		Logger.getLogger("Minecraft").info("[CCB] " + msg);
	}


	protected static void severe(String msg)
	{
		Logger.getLogger("Minecraft").severe("[CCB] " + msg);
	}


	protected static void warn(String msg)
	{
		Logger.getLogger("Minecraft").warning("[CCB] " + msg);
	}
}
