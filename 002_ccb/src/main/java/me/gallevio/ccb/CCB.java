/*
 * Bukkit plugin entry point that, on enable, fills the shared static fields in CCBValues, loads
 * config.yml, hooks the Vault permission and economy services and the optional Coins plugin, reads
 * command definitions from customcommands.yml into a map, and starts the metrics and updater tasks
 * in the background. Startup checks the static exit flag after config loading, Vault hooking and
 * command loading, and stops once exitPlugin has run. onCommand answers the plugin's aliases with
 * built-in subcommands, or runs a custom command after checking sender type, permission and its
 * enabled flag. Reload re-reads only the custom command file and rebuilds the map.
 */
package me.gallevio.ccb;

import java.util.HashMap;
import java.util.Map;

import me.gallevio.coins.CoinsAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CCB extends JavaPlugin {

	protected FileManager configFile;
	protected FileManager commandFile;
	/**
	 * Keys are the lowercased section names under 'commands' in customcommands.yml. onCommand looks them up
	 * by the lowercased first argument.
	 */
	protected HashMap<String, CustomCommand> customCommands = new HashMap<String, CustomCommand>();
	/**
	 * Set only by exitPlugin and never cleared here; onEnable returns early once it is true.
	 */
	private static boolean exit = false;
	
	public void onEnable() {
		
		
		// Init all static values.
		CCBValues.init();
		
		// Align somet import static variables at first.
		CCBValues.pluginInstance = this;
		// FileManager's constructor reads pluginFolder and pluginInstance, so these must be set
		// before any FileManager is created below.
		CCBValues.pluginFolder = getDataFolder();
		CCBValues.pdf = getDescription();
		
		//// Manage configuration
		// create config file if not exits
		// copy all options from the config to the variables
		configFile = new FileManager("config");
		CCBValues.getValues();
		if(exit)
			return;
		LogMe.info("Configuration loaded and ready!");
		
		
		//// Managing the vault services
		startVaultServices();
		if(exit)
			return;
		
		//// Check if economy plugin is enabled
		if (getServer().getPluginManager().isPluginEnabled("Coins")) {
			// CoinsAPI is created only when a plugin named "Coins" is enabled; otherwise coinsAPI
			// keeps whatever CCBValues.init left there.
			CCBValues.coinsAPI = new CoinsAPI();
			LogMe.info("Coins plugin found and can be used!");
		}
		//// Load custom commands
		commandFile = new FileManager("customcommands");
		loadCusstomCommands();
		if(exit)
			return;
		LogMe.info("Custom commands loaded!");

		//// Metrics
		startMetricsServices();

		//// AutoUpdate
		startUpdaterServices();
		
		//// Last log message
		LogMe.info("Startup methodes loaded!");
		LogMe.info("is now enabled! - Author: " + CCBValues.pdf.getAuthors());
	}
	
	public void onDisable() {
		// pdf is assigned in onEnable.
		LogMe.info("is now disabled! - Author: " + CCBValues.pdf.getAuthors());
	}
	
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String cmdLabel, String[] args) {
		// Only commands whose lowercased name is in commandAlias are handled; every path returns
		// true, so Bukkit never prints a usage message.
		if(CCBValues.commandAlias.contains(cmd.getName().toLowerCase())){
			
			if (args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
	            executeHelp(sender);
	            return true;
	        }
			
			// A custom command whose name matches a built-in word such as "reload" or "list" can
			// never be reached, because those labels are matched first.
			switch (args[0].toLowerCase()) {
				
			case "settings":
	        	return true;
				
				// Please add new commands alphabetically and not by priority!
				
			case "reload":
				executeReload(sender);
	            return true;
				
	            // About aliases
				
			case "about":
			case "info":
			case "version":
				executeVersion(sender);
	            return true;
				
	        // Although this label comes before "custom" and "list", Java matches those labels
	        // first; default runs only for other words, and a word not in the map breaks out to
	        // the help text.
	        default:
	        	// Example: "/ccb Home" looks up key "home" and needs permission
	        	// "ccb.customcommand.home".
	        	if(customCommands.containsKey(args[0].toLowerCase())){
	        		if (!(sender instanceof Player)) {
		        		// The warning goes to the server log, not to the sender.
		        		LogMe.warn("At the moment customcommands only from players supported!");
		        		return true;
		        	}
	        		Player player = (Player) sender;
	        		if(player.hasPermission("ccb.customcommand." + args[0].toLowerCase())){
	        			CustomCommand command = customCommands.get(args[0].toLowerCase());
	        			// A disabled command does nothing and sends no message, yet still returns
	        			// true.
	        			if(command.enabled){
	        				// The full args array is passed on, so args[0] is still the command
	        				// name.
	        				command.executeCommand(player, args);
	        			}
	        		} else{
	        			msg(sender,"No permission");
	        		}
	        		return true;
	        	}
	        	break;

	            // Secret aliases?
	            
	        case "custom":
	        case "list":
	        	executeList(sender,args);
	        	return true;
			}
			
			// If the input isn't a option
            executeHelp(sender);
            return true;
		}
        return true;
    }
	
	protected void msg(CommandSender sender, String msg) {
		sender.sendMessage(ChatColor.RED + "[CCB] " + ChatColor.YELLOW + msg);
	}
	
	/*
	* Command method /ccb
	*/
	private void executeHelp(CommandSender sender) {
		msg(sender,"======[ CustomCommandsBuilder ]======");
		msg(sender,"/ccb list");
		msg(sender,"/ccb reload");
		msg(sender,"/ccb help");
		msg(sender,"/ccb version");
		msg(sender,"/ccb <commandname> (param1) (param2) ...");
	}
	private void executeVersion(CommandSender sender) {
		msg(sender, "Author: " + CCBValues.pdf.getAuthors());
		msg(sender, "Version: " + CCBValues.pdf.getVersion());
		msg(sender, "Website: " + "http://dev.bukkit.org/bukkit-plugins/customcommandbuilder");
	}
	/**
	 * Only enabled commands are shown, in HashMap order rather than file order.
	 */
	private void executeList(CommandSender sender,String[] args) {
		msg(sender,"======[ CustomCommandsBuilder ]======");
		msg(sender,"CustomCommands:");
		for(Map.Entry<String, CustomCommand> entry : customCommands.entrySet()){
			if(entry.getValue().enabled){
				msg(sender,ChatColor.BLUE + " - " + entry.getKey());
			}
		}
	}
	/**
	 * Only customcommands.yml is re-read; config.yml values stay as loaded at startup.
	 */
	private void executeReload(CommandSender sender) {
		commandFile.reload();
		// Clearing first drops commands removed from the file; if loading fails partway, the map
		// keeps only the entries read before the failure.
		customCommands.clear();
		loadCusstomCommands();
		msg(sender,"CustomCommands reloaded!");
	}
	
	///
	/// Just some methodes
	///
	private void loadCusstomCommands(){
		CustomCommand newCommand;
		String cmdName;
		String cmdNode;
		try{
			// If there is no "commands" section, getSection throws, and the catch below leaves the
			// map empty.
			for(Map.Entry<String, Object> element : commandFile.getSection("commands").entrySet()){
				cmdName = element.getKey();
				cmdNode = "commands." + cmdName + ".";
				newCommand = new CustomCommand();
				// The name keeps its original case, while the map key below is lowercased.
				newCommand.name = cmdName;
				newCommand.enabled = CheckValue.checkBool(commandFile, cmdNode + "enabled",false, "The value '" + cmdNode + "enabled' is wrong. Value: true/false");
				newCommand.parameterNeed = CheckValue.checkInt(commandFile, cmdNode + "parameterNeed",0, "The value '" + cmdNode + "parameterNeed' is wrong. Value: a number");
				newCommand.conditions = CheckValue.checkList(commandFile, cmdNode + "conditions", "The value '" + cmdNode + "conditions' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				newCommand.commands = CheckValue.checkList(commandFile, cmdNode + "commands", "The value '" + cmdNode + "commands' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				newCommand.outputs = CheckValue.checkList(commandFile, cmdNode + "outputs", "The value '" + cmdNode + "outputs' is wrong. Value: an array (['exampleValue1','exampleValue2'])");
				// Two names that differ only in case share a key, and the later one replaces the
				// earlier.
				customCommands.put(cmdName.toLowerCase(), newCommand);
			}
		} catch(Exception e){
			LogMe.severe("Error at loding CustomCommands.");
			LogMe.severe("#################################");
			LogMe.severe("ERROR AT LODING CUSTOMCOMMAND");
			LogMe.severe("Repair it and look at the BukkitDev page for help!");
			e.printStackTrace();
			LogMe.severe("#################################");
		}
		
	}
	
	///
	/// Start special services
	///
	private void startMetricsServices() {
		// plugin metrics to see active users ingame
		Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
			public void run() {
				try {
					// Runs on an async task so startup is not delayed; any failure is only logged.
					Metrics metrics = new Metrics(CCBValues.pluginInstance);
					metrics.start();
				} catch (Exception e) {
					LogMe.severe("Metrics result: INIT FAILED");
				}
			}
		});
	}
	private void startUpdaterServices() {
		if(CCBValues.autoUpdate){
			// Runs only when autoUpdate is set, off the main thread; getFile passes the plugin's
			// jar file to the updater.
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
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
		// Registering permissions with Vault
		RegisteredServiceProvider<net.milkbowl.vault.permission.Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		CCBValues.permission = permissionProvider.getProvider();
		// Registering economy with Vault
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			// Without an economy provider, CCBValues.economy keeps the value set by
			// CCBValues.init.
			CCBValues.economy = economyProvider.getProvider();
		} else{
			LogMe.warn("No money plugin hook detected, all money related things are not supported!");
		}
		// Log Vault service loading
		LogMe.info("Vault hooks loaded!");
	}
	
	///
	/// Exit the plugin
	///
	protected static void exitPlugin(){
		// The flag is set before disabling so that onEnable's checks stop the remaining startup
		// steps.
		exit = true;
		LogMe.severe("EXIT PLUGIN!");
		Bukkit.getPluginManager().disablePlugin(CCBValues.pluginInstance);
	}
	
}
