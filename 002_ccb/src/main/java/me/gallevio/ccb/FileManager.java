/*
 * Wraps one YAML file in the plugin folder, named by the constructor argument plus ".yml",
 * alongside a bundled copy under "files/" in the jar. Construction loads the disk copy, reads the
 * bundled copy's Fileversion, and hands the bundled stream to loadFile. loadFile writes the
 * bundled file when the disk copy is missing or has no Fileversion, and moves the old file to
 * ".old" before replacing it when the versions differ. Getters read the in-memory config, and
 * typed getters log a warning on a type mismatch. Setters save to disk and reload the config.
 */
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
	private String fileName;
	private String createDialog;
	private String updateDialog;
	private String version;

	//Begin of on start methodes

	protected FileManager(String filename)
	{
		fileName = filename + ".yml";
		configFile = new File(CCBValues.pluginFolder.getPath(), fileName); //Load the config file
		config = YamlConfiguration.loadConfiguration(configFile);
		// When the bundled file has no Fileversion, version becomes the empty string.
		version = YamlConfiguration.loadConfiguration(CCBValues.pluginInstance.getResource("files/" + fileName)).getString("Fileversion", "");
		createDialog = "Sucsessfully create file '" + fileName + "'";
		updateDialog = "Sucsessfully update file '" + fileName + "'";
		//Copy the stream files from the jar
		try (InputStream input = CCBValues.pluginInstance.getResource("files/" + fileName))
		{
			this.loadFile(input, fileName, CCBValues.pluginFolder.getPath());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1024-byte chunks and overwrites the target. Errors are only logged, so a failed
	 * copy can leave a partial file.
	 */
	private void copy(InputStream in, File file)
	{
		try (OutputStream out = new FileOutputStream(file)) //Copy the file
		{
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			in.close();
		} catch (Exception e)
		{
			LogMe.severe("Warning in copyFunction [Only a WARNING!]");
			e.printStackTrace();
		}
	}

	// End of on start methodes

	// Begin of runtime methodes

	protected Map<String,Object> getHashMap(String path)
	{
		// Returns only the direct children of path; a missing path makes getConfigurationSection
		// return null and this call throw.
		return config.getConfigurationSection(path).getValues(false);
		
	}
	
	protected List<String> getList(String path)
	{
		return config.getStringList(path);
	}

	@SuppressWarnings("unchecked")
	protected List<String> getUniqueValueList(String path)
	{
		// Duplicates are removed, but the original order is not kept.
		return uniqueList((List<String>) config.getList(path));
	}



	protected Object getValue(String path)
	{
		return config.get(path);
	}
	
	protected String getString(String path,String defaultValue)
	{
		testCast(config.getString(path,defaultValue),String.class,path);
		return config.getString(path,defaultValue);
	}
	
	protected int getInt(String path, int defaultValue)
	{
		// Example: a stored 2.5 fails the Integer cast and logs a warning, then getInt returns 2;
		// a stored "abc" also warns and returns defaultValue.
		testCast(config.get(path,defaultValue),Integer.class,path);
		return config.getInt(path,defaultValue);
	}
	
	protected boolean getBoolean(String path, boolean defaultValue)
	{
		testCast(config.get(path,defaultValue),Boolean.class,path);
		// A stored value that is not a Boolean logs a warning and yields defaultValue.
		return config.getBoolean(path,defaultValue);
	}
	
	private static boolean testCast(Object obj, Class<?> classe, String path) {
	    try {
	        // Class.cast accepts null, so a null value never triggers the warning.
	        classe.cast(obj);
	        return true;
	    } catch (Exception e) {
	    	LogMe.warn("CONFIG-ERROR at path: '" + path + "', wrong value type need '" + classe.getSimpleName() + "'");
	        return false;
	    }
	}
	
	protected Object getValueDefault(String path, Object obj)
	{
		return config.get(path, obj);
	}

	/**
	 * Example: disk Fileversion "1" and jar "2" renames the file to ".yml.old", replacing any
	 * earlier backup, then copies the new one. Matching versions, compared ignoring case, leave
	 * the file alone. A missing file or a file without Fileversion is overwritten with no backup.
	 */
	protected void loadFile(InputStream input, String filename, String folder) //		--- Copy string files to plugin folder and update the files if it is a new version of the file in the jar by moving the old file with el .old and copy new ---
	{
            if (this.configFile.exists() && config.getString("Fileversion") != null)
            {
                if (!config.getString("Fileversion").equalsIgnoreCase(version))
                {
	        	File source = new File(folder, fileName);
	        	File destination = new File(folder, fileName + ".old");
	        	destination.delete();
	        	source.renameTo(destination);
	        	configFile.getParentFile().mkdirs(); //If the file dont exist it will be created
	        	copy(input, configFile);
	        	LogMe.info(updateDialog);
                }
            }
            else
            {
        	configFile.getParentFile().mkdirs(); //If the file dont exist it will be created
        	copy(input, configFile);
        	LogMe.info(createDialog);
            }
            // Reloading here makes config reflect the file that may have just been copied.
            configFile = new File(folder, filename);
            config = YamlConfiguration.loadConfiguration(configFile);
	}

	protected void setList(String path,List<String> list)
	{
		// Saves the whole file and then re-reads it, so config always matches what was written.
		config.set(path,list);
		try
		{
			// Save errors are only printed, and the unsaved change stays in memory.
			config.save(configFile);
			config = YamlConfiguration.loadConfiguration(configFile);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected void setUniqueList(String path, List<String> list)
	{
		config.set(path, uniqueList(list));
		try
		{
			config.save(configFile);
			config = YamlConfiguration.loadConfiguration(configFile);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void setValue(String path, Object value)
	{
		config.set(path,value);
		try
		{
			config.save(configFile);
			config = YamlConfiguration.loadConfiguration(configFile);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private List<String> uniqueList(List<String> list)
	{
		// Duplicates are removed, but the order follows the HashSet rather than the input.
		return new ArrayList<String>(new HashSet<String>(list));
	}

	//Section Load Optimaztion
	protected void loadFileValues()
	{
		// Same as reload: any set() not yet saved is discarded.
		config = YamlConfiguration.loadConfiguration(configFile);
	}
	
	protected Map<String,Object> getSection(String path)
	{
		// Shallow: nested sections appear as section objects; a missing path throws.
		return config.getConfigurationSection(path).getValues(false);
	}
	
	protected void reload()
	{
		config = YamlConfiguration.loadConfiguration(configFile);
	}
	//End Section

}
