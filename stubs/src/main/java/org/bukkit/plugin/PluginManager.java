package org.bukkit.plugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: the plug-ins loaded from the plugins folder, and the stand-in
 * plug-ins that server.yml lists.
 */
public class PluginManager {

	private static final Logger LOG = Logger.getLogger("Minecraft");

	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<String> standIns;

	public PluginManager(List<String> standIns) {
		this.standIns = standIns;
	}

	/**
	 * Loads every jar of the folder; as a Bukkit server does, an update/&lt;jar&gt; is first moved over
	 * &lt;jar&gt;.
	 */
	public List<JavaPlugin> loadPlugins(Server server, File directory) {
		File[] jars = directory.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				File update = new File(directory, "update/" + jar.getName());
				if (update.isFile()) {
					Files.move(update.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
					LOG.info("Updated " + jar.getName() + " from the update folder");
				}
				plugins.add(JavaPlugin.load(server, jar));
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		return plugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		LOG.info("Enabling " + plugin.getDescription().getFullName());
		plugin.setEnabled(true);
		plugin.onEnable();
	}

	/** Calls onDisable once and marks the plug-in disabled. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			LOG.info("Disabling " + plugin.getDescription().getFullName());
			plugin.setEnabled(false);
			plugin.onDisable();
		}
	}

	public void disablePlugins() {
		plugins.forEach(this::disablePlugin);
	}

	public boolean isPluginEnabled(String name) {
		return standIns.contains(name) || plugins.stream().anyMatch(plugin -> plugin.isEnabled() && plugin.getDescription().getName().equals(name));
	}
}
