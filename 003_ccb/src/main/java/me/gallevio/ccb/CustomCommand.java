/*
 * Runs one configured custom command: it checks the argument count, then walks the condition,
 * command and output lists in that order, choosing what to do with each entry by its prefix and
 * reading its value from the parentheses after it. Conditions can stop the run before any command
 * executes, commands withdraw money or coins or dispatch server commands, and outputs send chat or
 * log lines. Economy, coins and server access come from the static hooks in CCBValues. Any unknown
 * entry ends the run where it stands, and any exception is caught, reported to the sender and
 * logged.
 */
package me.gallevio.ccb;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

class CustomCommand {

	protected String name;
	protected boolean enabled;

	/**
	 * Each entry in these lists has the form prefix(value), for example hasMoney(50) or
	 * playerExec(say hi).
	 */
	protected List<String> conditions = new ArrayList<String>();
	protected List<String> commands = new ArrayList<String>();
	protected List<String> outputs = new ArrayList<String>();

	/**
	 * Compared with args.length - 1 because args[0] is not a parameter; placeholders start at %1%.
	 */
	protected int parameterNeed;

	/**
	 * With parameterNeed 1, args {"heal", "alex"} passes and %1% later becomes "alex", while
	 * {"heal"} is rejected before any condition runs.
	 */
	protected void executeCommand(CommandSender sender, String[] args) {
		try {
			/*
			 * Parameter count check
			 */
			if (args.length - 1 != this.parameterNeed) {
				msg(sender, "The command '" + this.name + "' needs " + this.parameterNeed + " parameter. For example '/ccb heal alex', 'alex' is the first parameter!");
				return;
			}

			// Stays null for console or other non-player senders; every player-only entry checks
			// this and aborts.
			Player player = null;
			if (sender instanceof Player) {
				player = (Player) sender;
			}

			/*
			 * Conditions
			 */
			for (String condition : this.conditions) {
				// The prefixes are tested with separate ifs, so this flag is the only way to tell
				// that no prefix matched.
				boolean handled = false;

				if (condition.startsWith("hasMoney")) {
					if (player == null) {
						LogMe.severe("Try to use 'hasMoney' but executed on console. 'hasMoney' only work if the command executed by an player! Command aborted!");
						msg(sender, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					if (CCBValues.economy == null) {
						LogMe.severe("Try to use 'hasMoney' but no money hook found! Command aborted!");
						msg(sender, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					// getValueInt parses the number inside the parentheses; a non-integer value
					// throws and lands in the catch below.
					if (!CCBValues.economy.has(player, getValueInt(condition))) {
						msg(sender, "You have not enought money. You need " + CCBValues.economy.format(getValueInt(condition)));
						return;
					}

					handled = true;
				}
				if (condition.startsWith("hasCoins")) {
					if (player == null) {
						LogMe.severe("Try to use 'hasCoins' but executed on console. 'hasCoins' only work if the command executed by an player! Command aborted!");
						msg(sender, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					if (CCBValues.coinsAPI == null) {
						LogMe.severe("Try to use 'hasCoins' but no coins hook found! Command aborted!");
						msg(sender, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					if (!CCBValues.coinsAPI.has(player, getValueInt(condition))) {
						msg(sender, "You have not enought " + CCBValues.coinsAPI.getCoinsName() + ". You need " + CCBValues.coinsAPI.format(getValueInt(condition)));
						return;
					}

					handled = true;
				}

				if (!handled) {
					msg(sender, "ERROR in condition! Please report this command to a admin!");
					LogMe.severe("Unknow condition -> " + condition);
					return;
				}
			}

			/*
			 * Commands
			 */
			for (String command : this.commands) {
				// Commands run in list order, so an abort on a later entry leaves earlier
				// withdrawals and dispatched commands already done.
				boolean handled = false;

				if (command.startsWith("takeMoney")) {
					if (player == null) {
						LogMe.severe("Try to use 'takeMoney' but executed on console. 'takeMoney' only work if the command executed by an player! Command aborted!");
						msg(sender, "ERROR in commands! Please report this command to a admin!");
						return;
					}
					if (CCBValues.economy == null) {
						LogMe.severe("Try to use 'takeMoney' but no money hook found! Command aborted!");
						msg(sender, "ERROR in commands! Please report this command to a admin!");
						return;
					}
					CCBValues.economy.withdrawPlayer(player, getValueInt(command));

					handled = true;
				}
				if (command.startsWith("takeCoins")) {
					if (player == null) {
						LogMe.severe("Try to use 'takeCoins' but executed on console. 'takeCoins' only work if the command executed by an player! Command aborted!");
						msg(sender, "ERROR in commands! Please report this command to a admin!");
						return;
					}
					if (CCBValues.coinsAPI == null) {
						LogMe.severe("Try to use 'takeCoins' but no coins hook found! Command aborted!");
						msg(sender, "ERROR in commands! Please report this command to a admin!");
						return;
					}

					CCBValues.coinsAPI.takeCoins(player, getValueInt(command));

					handled = true;
				}
				if (command.startsWith("playerExec")) {
					if (player == null) {
						LogMe.severe("Try to use 'playerExec' but executed on console. 'playerExec' only work if the command executed by an player! Command aborted!");
						msg(sender, "ERROR in commands! Please report this command to a admin!");
						return;
					}

					// Dispatched as the sender itself, so the player's own permissions apply to
					// the command.
					CCBValues.pluginInstance.getServer().dispatchCommand(sender, addParameter(getValue(command), args, sender));

					handled = true;
				}
				if (command.startsWith("consoleExec")) {
					// Runs as the console sender and therefore works for both player and console
					// callers.
					CCBValues.pluginInstance.getServer().dispatchCommand(CCBValues.pluginInstance.getServer().getConsoleSender(), addParameter(getValue(command), args, sender));

					handled = true;
				}

				if (!handled) {
					msg(sender, "ERROR in commands! Please report this command to a admin!");
					LogMe.severe("Unknow command -> " + command);
					return;
				}
			}

			/*
			 * Output
			 */
			for (String output : this.outputs) {
				boolean handled = false;

				/*
				 * PlayerLog
				 */
				if (output.startsWith("playerLog")) {
					// Sent back to the caller with the same [CCB] prefix as the error messages.
					msg(sender, addParameter(getValue(output), args, sender));

					handled = true;
				}
				/*
				 * ConsoleLog
				 */
				if (output.startsWith("consoleLog")) {
					// The command name is prepended so console lines can be traced to the custom
					// command that wrote them.
					LogMe.info("[" + this.name + "] " + addParameter(getValue(output), args, sender));

					handled = true;
				}

				if (!handled) {
					msg(sender, "ERROR in output! Please report this command to a admin!");
					LogMe.severe("Unknow output -> " + output);
					return;
				}
			}
		} catch (Exception e) {
			// Catches parse failures, bad parentheses and the placeholder error thrown by
			// addParameter; only exceptions other than CustomPluginException print a stack trace.
			CCBValues.pluginInstance.msg(sender, ChatColor.RED + "Error at executing CustomCommand. Inform the admin!");

			LogMe.severe("#################################");
			LogMe.severe("ERROR AT EXECUTING CUSTOMCOMMAND: " + this.name);
			LogMe.severe("ERROR MESSAGE: " + e.getMessage());
			LogMe.severe("Repair it or look at the Coins BukkitDev page for help!");

			if (!(e instanceof CustomPluginException)) {
				e.printStackTrace();
			}

			LogMe.severe("#################################");
		}
	}

	protected void msg(CommandSender sender, String msg) {
		sender.sendMessage(ChatColor.RED + "[CCB] " + ChatColor.YELLOW + msg);
	}

	/**
	 * Takes the text between the first "(" and the last ")", so "playerExec(say (hi))" yields "say
	 * (hi)"; without a ")" substring throws.
	 */
	private static String getValue(String text) {
		return text.substring(text.indexOf("(") + 1, text.lastIndexOf(")"));
	}

	/**
	 * "hasMoney(50)" yields 50, while "hasMoney(5.5)" throws NumberFormatException.
	 */
	private static int getValueInt(String text) {
		return Integer.valueOf(text.substring(text.indexOf("(") + 1, text.lastIndexOf(")")));
	}

	/**
	 * Fills %1%, %2% and so on from args, then the player and world placeholders, throwing for
	 * console senders whose text uses the latter.
	 */
	private String addParameter(String text, String[] args, CommandSender sender) throws Exception {
		if (!(sender instanceof Player)) {
			if (text.contains("%PLAYER%") || text.contains("%player%") || text.contains("%WORLD%") || text.contains("%world%")) {
				throw new CustomPluginException("%player% and %world% dont work if command get executed by console!");
			}
		}

		// %1% takes args[1] and so on; a placeholder numbered beyond the supplied arguments is
		// left as is.
		for (int i = 1; i < args.length; i++) {
			text = text.replace("%" + i + "%", args[i]);
		}

		// Player placeholders only exist for player senders
		if (sender instanceof Player) {
			Player player = (Player) sender;

			text = text.replaceAll("%PLAYER%", player.getName());
			text = text.replaceAll("%player%", player.getName());
			text = text.replaceAll("%WORLD%", player.getWorld().getName());
			text = text.replaceAll("%world%", player.getWorld().getName());
		}

		return text;
	}
}
