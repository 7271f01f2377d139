package me.gallevio.ccb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

class FileManager
{

	private File configFile;
	private FileConfiguration config;

	private String version;
	private String fileName;
	private String createDialog;
	private String updateDialog;


	/**
	 * Create a file what is you can save values and read values!
	 * 
	 * @param filename
	 * 		The filename without exention!
	 */
	protected FileManager(String filename)
	{
		this.fileName = filename + ".yml";
		this.version = CCBValues.pdf.getVersion();
		this.configFile = new File(CCBValues.pluginFolder.getPath(), this.fileName);
		this.config = YamlConfiguration.loadConfiguration(this.configFile);
		this.createDialog = "Sucsessfully create file '" + this.fileName + "'";
		this.updateDialog = "Sucsessfully update file '" + this.fileName + "'";
		try(InputStream input = CCBValues.pluginInstance.getResource("files/" + this.fileName))
		{
			loadFile(input, this.fileName, CCBValues.pluginFolder.getPath());
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The copy function to copy the new configfiles!
	 * 
	 * @param in
	 * 		The inputstream of the config
	 * @param file
	 * 		Which file
	 */
	private void copy(InputStream in, File file)
	{
		try(OutputStream out = new FileOutputStream(file))
		{
			byte[] buf = new byte[1024];
			int len;
			while((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			in.close();
		}
		catch(Exception e)
		{
			LogMe.severe("Warning in copyFunction [Only a WARNING!]");
			e.printStackTrace();
		}
	}

	/**
	 * Gets a HashMap from a path!
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * 
	 * @param path
	 * 		The path to the HashMap
	 * 
	 * @return Map<String, Object>
	 */
	protected Map<String, Object> getHashMap(String path)
	{
		return this.config.getConfigurationSection(path).getValues(false);
	}

	/**
	 * Gets a list from a path!
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * 
	 * @param path
	 * 		The path to the list
	 * 
	 * @return List<string>
	 */
	protected List<String> getList(String path)
	{
		return this.config.getStringList(path);
	}

	/**
	 * Get a list from a path with double values are ignored!
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * 
	 * @param path
	 * 		The path to the list
	 * 
	 * @return List<string>
	 */
	@SuppressWarnings("unchecked")
	protected List<String> getUniqueValueList(String path)
	{
		return uniqueList((List<String>) this.config.getList(path));
	}

	/**
	 * Get the value in shape of Object.
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * 
	 * @param path
	 * 		The path to the value!
	 * 
	 * @return Object (cast it later to your needed type)
	 */
	protected Object getValue(String path)
	{
		return this.config.get(path);
	}

	/**
	 * Reads a String out of the internalFile.
	 * 
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * @param path
	 * 		The path to the String
	 * @param def
	 * 		The default if there something wrong
	 * 
	 * @return String
	 */
	protected String getString(String path, String def)
	{
		testCast(this.config.getString(path, def), String.class, path);
		return this.config.getString(path, def);
	}

	/**
	 * Reads a int out of the internalFile.
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * @param path
	 * 		The path to the int
	 * @param def
	 * 		The default if there something wrong
	 * 
	 * @return int
	 */
	protected int getInt(String path, int def)
	{
		testCast(this.config.get(path, def), Integer.class, path);
		return this.config.getInt(path, def);
	}

	/**
	 * Reads a boolean out of the internalFile.
	 * 
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * @param path
	 * 		The path to the boolean
	 * @param def
	 * 		The default if there something wrong
	 * 
	 * @return boolean
	 */
	protected boolean getBoolean(String path, boolean def)
	{
		testCast(this.config.get(path, def), Boolean.class, path);
		return this.config.getBoolean(path, def);
	}

	/**
	 * Testes if the config type is correct, if not, logs a warning.
	 * 
	 * @param obj
	 * 		The Object to test
	 * @param classe
	 * 		The Class the Object has as type
	 * @param path
	 * 		The path to the value, use for the warning
	 * 
	 * @return boolean
	 */
	private static boolean testCast(Object obj, Class<?> classe, String path)
	{
		try
		{
			classe.cast(obj);
			return true;
		}
		catch(Exception e)
		{
			LogMe.warn("CONFIG-ERROR at path: '" + path + "', wrong value type need '" + classe.getSimpleName() + "'");
			return false;
		}
	}

	/**
	 * Gets a value in shape of Object with a default!
	 * 
	 * 
	 * @errors Only use this function if you know that the path is correct!
	 * 
	 * @param path
	 * 		The path to the value
	 * @param value
	 * 		The default if there something wrong
	 * 
	 * @return Object (cast it later to your needed type)
	 */
	protected Object getValueDefault(String path, Object value)
	{
		return this.config.get(path, value);
	}

	/**
	 * Create a new configfile or update if version in jar and not same in the configfile!
	 * On update the old file is kept as ".old", replacing an earlier ".old" file.
	 * 
	 * @param input
	 * 		The inputstream from this plugin
	 * @param filename
	 * 		Filename which has to be
	 * @param folder
	 * 		Folder where it has to be
	 */
	protected void loadFile(InputStream input, String filename, String folder)
	{
		if(!this.configFile.exists() || this.config.getString("Version") == null)
		{
			this.configFile.getParentFile().mkdirs();
			copy(input, this.configFile);
			LogMe.info(this.createDialog);
		}
		else
		{
			if(!this.config.getString("Version").equalsIgnoreCase(this.version))
			{
				File source = new File(folder, this.fileName);
				File destination = new File(folder, this.fileName + ".old");

				destination.delete();
				source.renameTo(destination);

				this.configFile.getParentFile().mkdirs();
				copy(input, this.configFile);
				LogMe.info(this.updateDialog);
			}
		}
		this.configFile = new File(folder, filename);
		this.config = YamlConfiguration.loadConfiguration(this.configFile);
	}

	/**
	 * Set a list to the configfile
	 * 
	 * @param path
	 * 		Where is the value
	 * @param list
	 * 		Which list to set
	 */
	protected void setList(String path, List<String> list)
	{
		this.config.set(path, list);
		try
		{
			this.config.save(this.configFile);
			this.config = YamlConfiguration.loadConfiguration(this.configFile);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set a list without double values to the configfile
	 * 
	 * @param path
	 * 		Where is the value
	 * @param list
	 * 		Which list to set
	 */
	protected void setUniqueList(String path, List<String> list)
	{
		this.config.set(path, uniqueList(list));
		try
		{
			this.config.save(this.configFile);
			this.config = YamlConfiguration.loadConfiguration(this.configFile);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set value to the configfile
	 * 
	 * @param path
	 * 		Where is the value
	 * @param value
	 * 		Which vale to set
	 */
	protected void setValue(String path, Object value)
	{
		this.config.set(path, value);
		try
		{
			this.config.save(this.configFile);
			this.config = YamlConfiguration.loadConfiguration(this.configFile);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private List<String> uniqueList(List<String> list)
	{
		return new ArrayList<String>(new HashSet<String>(list));
	}

	/**
	 * Use this command by start only again! (Or if the config reloaded)
	 */
	protected void loadFileValues()
	{
		this.config = YamlConfiguration.loadConfiguration(this.configFile);
	}

	/**
	 * Gets the values of a section!
	 * 
	 * 
	 * @errors Only use this function if you know that your path is correct!
	 * 
	 * @param path
	 * 		The path to the section
	 * 
	 * @return Map<String, Object>
	 */
	protected Map<String, Object> getSection(String path)
	{
		return this.config.getConfigurationSection(path).getValues(false);
	}

	/**
	 * Reload the file (e.g. if you changed values!)
	 */
	protected void reload()
	{
		this.config = YamlConfiguration.loadConfiguration(this.configFile);
	}

}
