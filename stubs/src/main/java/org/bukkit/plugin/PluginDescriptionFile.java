package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: the values of a plug-in's plugin.yml.
 */
public class PluginDescriptionFile {

	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream stream) {
		values = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(values.get("name"));
	}

	public String getMain() {
		return String.valueOf(values.get("main"));
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getFullName() {
		return getName() + " v" + getVersion();
	}

	/** The 'author' followed by the 'authors' of plugin.yml. */
	public List<String> getAuthors() {
		List<String> authors = new ArrayList<String>();
		if (values.containsKey("author")) {
			authors.add(String.valueOf(values.get("author")));
		}
		for (Object author : (List<?>) values.getOrDefault("authors", List.of())) {
			authors.add(String.valueOf(author));
		}
		return authors;
	}

	/** Each command name with its options, such as 'aliases'. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Map.of());
	}
}
