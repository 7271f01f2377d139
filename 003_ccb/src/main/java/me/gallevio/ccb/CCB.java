/*
 * Runs the plugin. onEnable fills the shared CCBValues state, loads settings, hooks Vault and the
 * optional Coins plugin, and then builds the customCommands map from the "customcommands" file.
 * onCommand handles each subcommand of an alias listed in CCBValues.commandAlias, sending it
 * either to a built-in handler or to a CustomCommand found by its lower-cased name. exitPlugin
 * sets a static flag that onEnable checks after each startup stage, so a stage that calls it stops
 * the rest of startup. Reload rebuilds only the custom commands. Metrics and update checks run as
 * asynchronous tasks at the end of startup.
 */
package me.gallevio.ccb;

import java.util.HashMap;
import java.util.Map.Entry;

import me.gallevio.coins.CoinsAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CCB extends JavaPlugin {

	protected FileManager configFile;
	protected FileManager commandFile;

	/**
	 * Keyed by lower-cased command name, because onCommand looks entries up with
	 * args[0].toLowerCase(); a key with upper-case letters could never be found.
	 */
	protected HashMap<String, CustomCommand> customCommands = new HashMap<String, CustomCommand>();

	/**
	 * Static, so exitPlugin can set it without an instance; nothing shown ever resets it to false.
	 */
	private static boolean exit = false;

	@Override
	public void onEnable() {
		CCBValues.init();
		// Stored before any later step, because exitPlugin and CustomCommand reach the plugin only
		// through CCBValues.pluginInstance.
		CCBValues.pluginInstance = this;
		CCBValues.pluginFolder = this.getDataFolder();
		CCBValues.pdf = this.getDescription();

		// load config
		this.configFile = new FileManager("config");
		CCBValues.getValues();

		// If an earlier step called exitPlugin, the plugin is already being disabled, but onEnable
		// keeps running; returning here skips the remaining hooks and loaders.
		if (exit) {
			return;
		}

		LogMe.info("Configuration loaded and ready!");

		// Vault stuff

		startVaultServices();
		if (exit) {
			return;
		}

		// Coins hook
		if (this.getServer().getPluginManager().isPluginEnabled("Coins")) {
			CCBValues.coinsAPI = new CoinsAPI();
			LogMe.info("Coins plugin found and can be used!");
		}

		this.commandFile = new FileManager("customcommands");
		loadCusstomCommands();

		if (exit) {
			return;
		}

		LogMe.info("Custom commands loaded!");

		startMetricsServices();
		startUpdaterServices();

		LogMe.info("Startup methodes loaded!");

		// Prints successful message
		LogMe.info("is now enabled! - Author: " + CCBValues.pdf.getAuthors());
	}

	@Override
	public void onDisable() {
		LogMe.info("is now disabled! - Author: " + CCBValues.pdf.getAuthors());
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		// Commands whose name is not in the alias list fall through and still return true, so
		// Bukkit never prints their usage text.
		if (CCBValues.commandAlias.contains(cmd.getName().toLowerCase())) {
			if (args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
				executeHelp(sender);

				return true;
			}

			// Built-in subcommands are matched first, so a custom command named, for example,
			// "list" or "info" can never be reached through /ccb.
			switch (args[0].toLowerCase()) {
				case "list":
				case "custom":
					executeList(sender, args);
					return true;

				case "reload":
					executeReload(sender);
					return true;

				case "settings":
					return true;

				case "version":
				case "about":
				case "info":
					executeVersion(sender);
					return true;
			}

			// Running a custom command needs the permission "ccb.customcommand.<name>", e.g.
			// ccb.customcommand.heal for "/ccb heal alex". A disabled command is ignored without a
			// message, and any other unknown word falls through to the help text.
			if (this.customCommands.containsKey(args[0].toLowerCase())) {
				if (sender.hasPermission("ccb.customcommand." + args[0].toLowerCase())) {
					CustomCommand command = this.customCommands.get(args[0].toLowerCase());

					if (command.enabled) {
						command.executeCommand(sender, args);
					}
				} else {
					msg(sender, "No permission");
				}

				return true;
			}

			executeHelp(sender);
			return true;
		}

		return true;
	}

	protected void msg(CommandSender sender, String msg) {
		sender.sendMessage(ChatColor.RED + "[CCB] " + ChatColor.YELLOW + msg);
	}

	private void executeHelp(CommandSender sender) {
		msg(sender, "======[ CustomCommandsBuilder ]======");
		msg(sender, "/ccb list");
		msg(sender, "/ccb reload");
		msg(sender, "/ccb help");
		msg(sender, "/ccb version");
		msg(sender, "/ccb <commandname> (param1) (param2) ...");
	}

	private void executeVersion(CommandSender sender) {
		msg(sender, "Author: " + CCBValues.pdf.getAuthors());
		msg(sender, "Version: " + CCBValues.pdf.getVersion());
		msg(sender, "Website: http://dev.bukkit.org/bukkit-plugins/customcommandbuilder");
	}

	private void executeList(CommandSender sender, String[] args) {
		msg(sender, "======[ CustomCommandsBuilder ]======");
		msg(sender, "CustomCommands:");

		// Iterates a HashMap, so the listed order is not stable; disabled commands are left out.
		for (Entry<String, CustomCommand> entry : this.customCommands.entrySet()) {
			if (entry.getValue().enabled) {
				msg(sender, ChatColor.BLUE + " - " + entry.getKey());
			}
		}
	}

	private void executeReload(CommandSender sender) {
		// The file is reloaded, then the map is cleared and refilled, so commands removed from the
		// file disappear. Settings from the config file are not reread here.
		this.commandFile.reload();
		this.customCommands.clear();
		loadCusstomCommands();

		msg(sender, "CustomCommands reloaded!");
	}

	private void loadCusstomCommands() {

		try {
			// Keys are lower-cased for the map, but the config path keeps the original case: the
			// key "Heal" is stored as "heal" and read from "commands.Heal.enabled".
			for (Entry<String, Object> element : this.commandFile.getSection("commands").entrySet()) {
				String cmdName = element.getKey().toLowerCase();
				String cmdNode = "commands." + element.getKey() + ".";

				CustomCommand newCommand = new CustomCommand();
				newCommand.name = cmdName;

				newCommand.enabled = CheckValue.checkBool(commandFile,
						cmdNode + "enabled",
						false,
						"The value '" + cmdNode + "enabled' is wrong. Value: true/false");

				newCommand.parameterNeed = CheckValue.checkInt(commandFile,
						cmdNode + "parameterNeed",
						0,
						"The value '" + cmdNode + "parameterNeed' is wrong. Value: a number");

				newCommand.conditions = CheckValue.checkList(commandFile,
						cmdNode + "conditions",
						"The value '" + cmdNode + "conditions' is wrong. Value: an array (['exampleValue1','exampleValue2'])");

				newCommand.commands = CheckValue.checkList(commandFile,
						cmdNode + "commands",
						"The value '" + cmdNode + "commands' is wrong. Value: an array (['exampleValue1','exampleValue2'])");

				newCommand.outputs = CheckValue.checkList(commandFile,
						cmdNode + "outputs",
						"The value '" + cmdNode + "outputs' is wrong. Value: an array (['exampleValue1','exampleValue2'])");

				this.customCommands.put(cmdName, newCommand);
			}
		} catch (Exception e) {
			LogMe.severe("Error at loding CustomCommands.");
			LogMe.severe("#################################");
			LogMe.severe("ERROR AT LODING CUSTOMCOMMAND");
			LogMe.severe("Repair it and look at the BukkitDev page for help!");

			e.printStackTrace();

			LogMe.severe("#################################");
		}
	}

	private void startMetricsServices() {
		// Runs on an asynchronous task, so a slow or failing metrics start does not hold up the
		// server thread; a failure is only logged.
		Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {

			@Override
			public void run() {
				try {
					Metrics metrics = new Metrics(CCBValues.pluginInstance);
					metrics.start();
				} catch (Exception e) {
					LogMe.severe("Metrics result: INIT FAILED");
				}
			}
		});
	}

	private void startUpdaterServices() {
		// The update check runs only when CCBValues.autoUpdate is set, and its result is logged
		// from the asynchronous task.
		if (CCBValues.autoUpdate) {
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {

				@Override
				public void run() {
					try {
						Updater updater = new Updater(CCBValues.pluginInstance, 93148, CCB.this.getFile(), Updater.UpdateType.DEFAULT, false);
						LogMe.info("Updater result: " + updater.getResult());
					} catch (Exception e) {
						LogMe.severe("Updater result: INIT FAILED");
					}
				}
			});
		}
	}

	private void startVaultServices() {
		RegisteredServiceProvider<Permission> permissionProvider = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		CCBValues.permission = permissionProvider.getProvider();

		RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		// Economy is optional. Without a provider, CCBValues.economy is not assigned here, and
		// hasMoney and takeMoney entries report an error instead of running.
		if (economyProvider != null) {
			CCBValues.economy = economyProvider.getProvider();
		} else {
			LogMe.warn("No money plugin hook detected, all money related things are not supported!");
		}

		LogMe.info("Vault hooks loaded!");
	}

	/**
	 * CCBValues.pluginInstance must already be set, because the plugin is disabled through it.
	 */
	protected static void exitPlugin() {
		exit = true;
		LogMe.severe("EXIT PLUGIN!");
		Bukkit.getPluginManager().disablePlugin(CCBValues.pluginInstance);
	}
}
