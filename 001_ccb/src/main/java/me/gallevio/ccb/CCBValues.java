/*
 * Static settings and service hooks shared across the plugin: init fills the accepted command
 * aliases, and getValues loads the config file held by the plugin instance and reads the
 * auto-update flag. Any failure while reading the config disables the plugin through
 * CCB.exitPlugin.
 */
package me.gallevio.ccb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.gallevio.coins.CoinsAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginDescriptionFile;

class CCBValues
{

	// general.AutoUpdate
	
	protected static boolean autoUpdate;
	
	
	// internal value
	
	protected static CCB pluginInstance;
	protected static File pluginFolder;
	protected static PluginDescriptionFile pdf;
	
	/**
	 * Names the main command may arrive under, compared against lower-cased command names in
	 * onCommand.
	 */
	protected static List<String> commandAlias = new ArrayList<String>();
	
	/**
	 * Filled by the plugin during startup; economy and coinsAPI stay null when no matching service
	 * or plugin is found.
	 */
	protected static Permission permission = null;
	protected static Economy economy = null;
	protected static CoinsAPI coinsAPI = null;
	
	
	protected static void init()
	{
		Collections.addAll(commandAlias, "cc", "ccb", "customcommand", "customcommandbuilder");
	}
	
	
	protected static void getValues()
	{
		try
		{
			pluginInstance.configFile.loadFileValues();
			// Falls back to true when the value is absent.
			autoUpdate = CheckValue.checkBool(pluginInstance.configFile, "general.AutoUpdate", true, "The value 'general.AutoUpdate' is wrong. Value: true/false");		
		}
		catch(Exception e)
		{
			LogMe.severe("Some configvalues has the wrong type!");
			// Any exception during loading, not only a wrong type, disables the plugin.
			CCB.exitPlugin();
		}
	}
	
}
