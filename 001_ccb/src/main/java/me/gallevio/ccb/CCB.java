/*
 * Runs a server plugin that loads user-defined commands from a "customcommands" file and serves
 * them through one main command with help, list, reload and version subcommands. Startup reads the
 * config through CCBValues, hooks the permission, economy and optional coins services into
 * CCBValues' static fields, builds the name-to-command map, then starts metrics and updater tasks
 * in the background. The static exit flag set by exitPlugin is checked between startup stages so a
 * failed config stops the rest of onEnable.
 */
package me.gallevio.ccb;

import java.util.HashMap;
import java.util.Map;

import me.gallevio.coins.CoinsAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 
 * CustomCommandsBuilder
 * 
 */

public class CCB extends JavaPlugin
{

	protected FileManager configFile;
	protected FileManager commandFile;
	
	/**
	 * Keyed by lower-cased command name so lookups from onCommand ignore case.
	 */
	protected HashMap<String, CustomCommand> customCommands = new HashMap<String, CustomCommand>();
	
	private static boolean exit = false;
	
	
	public void onEnable()
	{
		// Loading values and vault hooks
		
		CCBValues.init();
		
		// pluginInstance must be set before getValues, which reads the config through
		// pluginInstance.configFile.
		CCBValues.pluginInstance = this;
		CCBValues.pluginFolder = getDataFolder();
		CCBValues.pdf = getDescription();
		
		// Constructed before CCBValues.getValues, which loads values from this object.
		configFile = new FileManager("config");
		CCBValues.getValues();
		// Set by exitPlugin when config values fail to load; returning stops the later startup
		// stages.
		if(exit)
			return;
		LogMe.info("Configuration loaded and ready!");
		
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		CCBValues.permission = permissionProvider.getProvider();
		
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if(economyProvider != null)
			CCBValues.economy = economyProvider.getProvider();
		else
			LogMe.warn("No money plugin hook detected, all money related things are not supported!");
		
		if(exit)
			return;
		LogMe.info("Loaded Vault hooks!");
		
		// ---------- [ hook Coins if exist ] ---------- //
		
		if(getServer().getPluginManager().isPluginEnabled("Coins"))
		{
			CCBValues.coinsAPI = new CoinsAPI();
			LogMe.info("Coins plugin found and can be used!");
		}
		
		commandFile = new FileManager("customcommands");
		loadCusstomCommands();
		if(exit)
			return;
		LogMe.info("Custom commands loaded!");
		
		
		
		
		startMetricsServices();
		startUpdaterServices();
		
		LogMe.info("Startup methodes loaded!");
		
		LogMe.info("is now enabled! - Author: " + CCBValues.pdf.getAuthors());
	}
	
	public void onDisable()
	{
		LogMe.info("is now disabled! - Author: " + CCBValues.pdf.getAuthors());
	}
	
	public boolean onCommand(CommandSender sender, final Command cmd, String cmdLabel, final String[] args)
	{
		// Always returning true keeps the server from printing a usage message; commands whose
		// name is not one of the aliases are ignored.
		if(!CCBValues.commandAlias.contains(cmd.getName().toLowerCase()))
			return true;
		
		
		if(args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?"))
		{
			executeHelp(sender);
		}
		else if(args[0].equalsIgnoreCase("reload"))
		{
			executeReload(sender);
		}
		else if(args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("custom"))
		{
			executeList(sender, args);
		}
		else if(args[0].equalsIgnoreCase("settings"))
		{
			// no action
		}
		else if(args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("about"))
		{
			executeVersion(sender);
		}
		else if(customCommands.containsKey(args[0].toLowerCase()))
		{
			if(!(sender instanceof Player))
			{
				LogMe.warn("At the moment customcommands only from players supported!");
				return true;
			}
			
			Player player = (Player)sender;
			
			// Permission node uses the lower-cased name, e.g. "/ccb Heal" checks
			// "ccb.customcommand.heal".
			if(player.hasPermission("ccb.customcommand." + args[0].toLowerCase()))
			{
				CustomCommand command = customCommands.get(args[0].toLowerCase());
				// A disabled command is found but does nothing and sends no message.
				if(command.enabled)
					command.executeCommand(player, args);
			}
			else
				msg(sender, "No permission");
		}
		else
		{
			executeHelp(sender);
		}
		
		return true;
	}

	
	// LOCAL FUNCTIONS
	
	
	protected void msg(CommandSender sender, String msg)
	{
		sender.sendMessage(ChatColor.RED + "[CCB] " + ChatColor.YELLOW + msg);
	}
	
	private void executeHelp(CommandSender sender)
	{
		msg(sender, "======[ CustomCommandsBuilder ]======");
		msg(sender, "/ccb list");
		msg(sender, "/ccb reload");
		msg(sender, "/ccb help");
		msg(sender, "/ccb version");
		msg(sender, "/ccb <commandname> (param1) (param2) ...");
	}
	
	private void executeVersion(CommandSender sender)
	{
		msg(sender, "Author: " + CCBValues.pdf.getAuthors());
		msg(sender, "Version: " + CCBValues.pdf.getVersion());
		msg(sender, "Website: " + "http://plugin-page.example/customcommandbuilder");
	}
	
	private void executeList(CommandSender sender, String[] args)
	{
		msg(sender, "======[ CustomCommandsBuilder ]======");
		msg(sender, "CustomCommands:");
		for(Map.Entry<String, CustomCommand> entry : customCommands.entrySet())
		{
			// Disabled commands are hidden from the listing.
			if(entry.getValue().enabled)
				msg(sender, ChatColor.BLUE + " - " + entry.getKey());
		}
	}
	
	private void executeReload(CommandSender sender)
	{
		// The file is re-read before clearing, and clearing happens before loading so commands
		// removed from the file disappear; if loading throws partway, the map keeps only the
		// entries read before the error.
		commandFile.reload();
		customCommands.clear();
		loadCusstomCommands();
		msg(sender, "CustomCommands reloaded!");
	}
	
	private void loadCusstomCommands()
	{
		try
		{
			for(Map.Entry<String, Object> element : commandFile.getSection("commands").entrySet())
			{
				String cmdName = element.getKey();
				// Prefix for this command's settings, e.g. name "Heal" gives
				// "commands.Heal.enabled".
				String cmdNode = "commands." + cmdName + ".";
				CustomCommand newCommand = new CustomCommand();
				newCommand.name = cmdName;
				
				newCommand.enabled = CheckValue.checkBool(commandFile, cmdNode + "enabled", false, "The value '" + cmdNode + "enabled' is wrong. Value: true/false");
				newCommand.parameterNeed = CheckValue.checkInt(commandFile, cmdNode + "parameterNeed", 0, "The value '" + cmdNode + "parameterNeed' is wrong. Value: a number");
				newCommand.conditions = CheckValue.checkList(commandFile, cmdNode + "conditions", "The value '" + cmdNode + "conditions' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				newCommand.commands = CheckValue.checkList(commandFile, cmdNode + "commands", "The value '" + cmdNode + "commands' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				newCommand.outputs = CheckValue.checkList(commandFile, cmdNode + "outputs", "The value '" + cmdNode + "outputs' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				
				// Names differing only in case collide here, and the later entry overwrites the
				// earlier one.
				customCommands.put(cmdName.toLowerCase(), newCommand);
			}
		}
		catch(Exception e)
		{
			LogMe.severe("Error at loding CustomCommands.");
			LogMe.severe("#################################");
			LogMe.severe("ERROR AT LODING CUSTOMCOMMAND");
			LogMe.severe("Repair it and look at the BukkitDev page for help!");
			e.printStackTrace();
			LogMe.severe("#################################");
		}
	}
	
	private void startMetricsServices()
	{
		// Runs off the main server thread, so a slow metrics start does not hold up startup.
		Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Metrics metrics = new Metrics(CCBValues.pluginInstance);
					metrics.start();
				}
				catch(Exception ex)
				{
					// Failure is only logged; the plugin keeps running without metrics.
					LogMe.severe("Metrics result: INIT FAILED");
				}
			}
		});
	}
	
	private void startUpdaterServices()
	{
		// Only runs when general.AutoUpdate in the config is true, which is also its default.
		if(CCBValues.autoUpdate)
		{
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Updater updater = new Updater(CCBValues.pluginInstance, 93148, CCB.this.getFile(), Updater.UpdateType.DEFAULT, false);
						LogMe.info("Updater result: " + updater.getResult());
					}
					catch(Exception ex)
					{
						LogMe.severe("Updater result: INIT FAILED");
					}
				}
			});
		}
	}
	
	protected static void exitPlugin()
	{
		// The flag is set before disabling so the onEnable checks that run after this returns stop
		// early.
		exit = true;
		LogMe.severe("EXIT PLUGIN!");
		Bukkit.getPluginManager().disablePlugin(CCBValues.pluginInstance);
	}
	
}
