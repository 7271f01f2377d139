/*
 * Reads typed values from a FileManager by node path. The check methods return the default, or an
 * empty list, when a node is missing or has the wrong type, logging only type errors; the
 * checkExit methods call CCB.exitPlugin on failure.
 */
package me.gallevio.ccb;

import java.util.ArrayList;
import java.util.List;

class CheckValue
{

	
	/**
	 * The unboxing cast throws ClassCastException for a non-Boolean such as the string 'yes',
	 * which the catch turns into the default.
	 */
	protected static boolean checkBool(FileManager fm, String node, boolean defaultValue, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			if(value == null)
				return defaultValue;
			else
				return (boolean)value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			return defaultValue;
		}
	}
	
	
	protected static String checkStr(FileManager fm, String node, String defaultValue, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			if(value == null)
				return defaultValue;
			else
				return (String) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			return defaultValue;
		}
	}
	
	
	/**
	 * The cast from Object to int accepts only an Integer; a decimal such as 2.5 throws and yields
	 * the default plus a stack trace.
	 */
	protected static int checkInt(FileManager fm, String node, int defaultValue, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			if(value == null)
				return defaultValue;
			else
				return (int) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			e.printStackTrace();
			return defaultValue;
		}
	}
	

	@SuppressWarnings("unchecked")
	protected static List<String> checkList(FileManager fm, String node, String errorMessage)
	{
		List<String> defaultValue = new ArrayList<String>();
		try
		{
			Object value = fm.getValue(node);
			if(value == null)
				return defaultValue;
			
			List<Object> list;
			
			if(value instanceof List<?>)
				list = (List<Object>) value;
			else
			{
				LogMe.severe(errorMessage);
				return defaultValue;
			}
			
			// Every element must be a String; one non-string, e.g. the 5 in ['a', 5], rejects the
			// whole list and returns an empty one.
			for(Object o : list)
			{
				if(!(o instanceof String))
				{
					LogMe.severe(errorMessage);
					return defaultValue;
				}
			}
			return (List<String>) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			return defaultValue;
		}
		
	}

	
	protected static boolean checkExitBool(FileManager fm, String node, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			// A missing node gives null, and unboxing null throws, so absence counts as an error
			// here and exits the plugin.
			return (boolean) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			CCB.exitPlugin();
			return false;
		}
	}
	

	protected static String checkExitStr(FileManager fm, String node, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			// A missing node does not throw here: casting null to String succeeds, so null is
			// returned without exiting.
			return (String) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			CCB.exitPlugin();
			return null;
		}
	}
	

	protected static int checkExitInt(FileManager fm, String node, String errorMessage)
	{
		try
		{
			Object value = fm.getValue(node);
			return (int) value;
		}
		catch(Exception e)
		{
			LogMe.severe(errorMessage);
			CCB.exitPlugin();
			return -1;
		}
	}
	
	
	
}
