/*
 * Holds one custom command read from customcommands.yml and runs it for a player in three phases:
 * every condition is checked, then each command entry runs in order, then each output is sent.
 * Each entry's prefix picks the action, and its text between the first '(' and the last ')' is the
 * argument. An unknown prefix or a missing hook stops execution at that point. Any exception is
 * caught and reported to the player and the log.
 */
package me.gallevio.ccb;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

class CustomCommand
{

	protected String name;
	protected boolean enabled;
	
	protected List<String> conditions = new ArrayList<String>();
	protected List<String> commands = new ArrayList<String>();
	protected List<String> outputs = new ArrayList<String>();
	
	protected int parameterNeed;
	
	protected void executeCommand(Player player, String[] args)
	{
		try
		{
			// Parameter check
			if(args.length-1 != parameterNeed)
			{
				msg(player, "The command '" + name + "' needs " + parameterNeed + " parameter. For example '/ccb heal someplayer', 'someplayer' is the first parameter!");
				return;
			}
			
			// Condition of command check
			for(String condition : conditions)
			{
				boolean recognised = false;
				
				if(condition.startsWith("hasMoney"))
				{
					if(CCBValues.economy == null)
					{
						LogMe.severe("Try to use 'hasMoney' but no money hook found! Command aborted!");
						msg(player, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					
					// getValueInt('hasMoney(100)') yields 100; text that is not an integer throws
					// NumberFormatException, handled by the outer catch.
					if(!CCBValues.economy.has(player, getValueInt(condition)))
					{
						msg(player, "You have not enought money. You need " + CCBValues.economy.format(getValueInt(condition)));
						return;	
					}
					recognised = true;
				}
				
				if(condition.startsWith("hasCoins"))
				{
					if(CCBValues.coinsAPI == null)
					{
						LogMe.severe("Try to use 'hasCoins' but no coins hook found! Command aborted!");
						msg(player, "ERROR in condition! Please report this command to a admin!");
						return;
					}
					
					if(!CCBValues.coinsAPI.has(player, getValueInt(condition)))
					{
						msg(player, "You have not enought " + CCBValues.coinsAPI.getCoinsName() + ". You need " + CCBValues.coinsAPI.format(getValueInt(condition)));
						return;
					}
					recognised = true;
				}
				
				
				if(!recognised)
				{
					msg(player, "ERROR in condition! Please report this command to a admin!");
					LogMe.severe("Unknow condition -> " + condition);
					return;
				}
			}
		
			
			// Executing commands
			for(String command : commands)
			{
				boolean recognised = false;
				
				if(command.startsWith("takeMoney"))
				{
					if(CCBValues.economy == null)
					{
						LogMe.severe("Try to use 'takeMoney' but no money hook found! Command aborted!");
						msg(player, "ERROR in commands! Please report this command to a admin!");
						return;
					}
					
					CCBValues.economy.withdrawPlayer(player, getValueInt(command));
					recognised = true;
				}
				
				if(command.startsWith("takeCoins"))
				{
					if(CCBValues.coinsAPI == null)
					{
						LogMe.severe("Try to use 'takeCoins' but no coins hook found! Command aborted!");
						msg(player, "ERROR in commands! Please report this command to a admin!");
						return;
					}
					
					CCBValues.coinsAPI.takeCoins(player, getValueInt(command));
					recognised = true;
				}
				
				if(command.startsWith("playerExec"))
				{
					// playerExec dispatches as the player, so the player's own permissions apply;
					// consoleExec below uses the console sender.
					CCBValues.pluginInstance.getServer().dispatchCommand(player, addParameter(getValue(command), args, player));
					recognised = true;
				}
				
				if(command.startsWith("consoleExec"))
				{
					CCBValues.pluginInstance.getServer().dispatchCommand(CCBValues.pluginInstance.getServer().getConsoleSender(), addParameter(getValue(command), args, player));
					recognised = true;
				}
				
				if(!recognised)
				{
					msg(player, "ERROR in commands! Please report this command to a admin!");
					LogMe.severe("Unknow command -> " + command);
					return;
				}
			}
			
			
			// Executing outputs
			for(String output : outputs)
			{
				boolean recognised = false;
				
				if(output.startsWith("playerLog"))
				{
					msg(player, addParameter(getValue(output), args, player));
					recognised = true;
				}
				
				if(output.startsWith("consoleLog"))
				{
					LogMe.info("[" + name + "] " + addParameter(getValue(output), args, player));
					recognised = true;
				}
				
				if(!recognised)
				{
					msg(player, "ERROR in output! Please report this command to a admin!");
					LogMe.severe("Unknow output -> " + output);
					return;
				}
			}
			
		}
		catch(Exception e)
		{
			CCBValues.pluginInstance.msg(player, ChatColor.RED + "Error at executing CustomCommand. Inform the admin!");
			
			LogMe.severe("#################################");
			LogMe.severe("ERROR AT EXECUTING CUSTOMCOMMAND " + name);
			LogMe.severe("Repair it or look at the Coins BukkitDev page for help!");
			e.printStackTrace();
			LogMe.severe("#################################");
		}
	}
	
	protected void msg(Player sender, String msg)
	{
		sender.sendMessage(ChatColor.RED + "[CCB] " + ChatColor.YELLOW + msg);
	}
	

	/**
	 * Returns the text between the first '(' and the last ')', so 'playerExec(say (hi))' gives
	 * 'say (hi)'; without parentheses substring(0, -1) throws.
	 */
	private static String getValue(String str)
	{
		return str.substring(str.indexOf("(")+1, str.lastIndexOf(")"));
	}
	
	private static int getValueInt(String str)
	{
		return Integer.valueOf(str.substring(str.indexOf("(")+1, str.lastIndexOf(")")));
	}
	
	/**
	 * Replaces %1%, %2% ... with args[1], args[2] ..., e.g. 'heal %1%' with args ['heal','Steve']
	 * becomes 'heal Steve', then fills %PLAYER%/%player% and %WORLD%/%world% with the player's
	 * name and world; other placeholders stay as written.
	 */
	private String addParameter(String str, String[] args, Player player)
	{
		for(int i = 1; i < args.length; i++)
		{
			str = str.replace("%" + i + "%", args[i]);
		}
		
		str = str.replaceAll("%PLAYER%", player.getName());
		str = str.replaceAll("%player%", player.getName());
		str = str.replaceAll("%WORLD%", player.getWorld().getName());
		str = str.replaceAll("%world%", player.getWorld().getName());
		
		return str;
	}
	
	
	
	
}
