/*
 * Reads YAML with SnakeYAML into nested maps with text keys, and writes those maps back in block
 * style.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration, over SnakeYAML: a missing file loads empty, a broken one
 * is logged and loads empty.
 */
public class YamlConfiguration extends FileConfiguration {

	private static final Logger LOG = Logger.getLogger("Minecraft");

	private YamlConfiguration(Map<String, Object> values) {
		super(values);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream stream = new FileInputStream(file)) {
			return load(stream);
		} catch (FileNotFoundException e) {
			return new YamlConfiguration(new LinkedHashMap<String, Object>());
		} catch (Exception e) {
			LOG.severe("Cannot load " + file + ": " + e.getMessage());
			return new YamlConfiguration(new LinkedHashMap<String, Object>());
		}
	}

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		try {
			return load(stream);
		} catch (Exception e) {
			LOG.severe("Cannot load configuration: " + e.getMessage());
			return new YamlConfiguration(new LinkedHashMap<String, Object>());
		}
	}

	@SuppressWarnings("unchecked")
	private static YamlConfiguration load(InputStream stream) throws IOException {
		Object values = withTextKeys(new Yaml().load(stream));
		if (values != null && !(values instanceof Map)) {
			throw new IOException("the top level is not a map");
		}
		return new YamlConfiguration(values == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) values);
	}

	/** Keys are read as text at every level, as Bukkit does. */
	private static Object withTextKeys(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		((Map<?, ?>) value).forEach((key, child) -> map.put(String.valueOf(key), withTextKeys(child)));
		return map;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Bukkit creates any missing parent folders of the file before writing, but this stub does
		// not, so a missing folder makes the write throw an IOException.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
}
