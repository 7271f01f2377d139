package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's ConfigurationSection: values in nested maps, found by dotted paths such as
 * "general.AutoUpdate". A getter of another type than the value's gives the default.
 */
public class ConfigurationSection {

	protected final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String path) {
		return get(path, null);
	}

	public Object get(String path, Object def) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null ? def : value;
	}

	/** Any value as text. */
	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path, int def) {
		return get(path) instanceof Number number ? number.intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		return get(path) instanceof Boolean bool ? bool : def;
	}

	public List<?> getList(String path) {
		return get(path) instanceof List<?> list ? list : null;
	}

	/** The list's texts, numbers and booleans as text; an empty list when there is no list. */
	public List<String> getStringList(String path) {
		List<String> strings = new ArrayList<String>();
		List<?> list = getList(path);
		for (Object value : list == null ? List.of() : list) {
			if (value instanceof String || value instanceof Number || value instanceof Boolean) {
				strings.add(value.toString());
			}
		}
		return strings;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map ? new ConfigurationSection((Map<String, Object>) get(path)) : null;
	}

	/** The direct children in file order (deep values are not supported). */
	public Map<String, Object> getValues(boolean deep) {
		return new LinkedHashMap<String, Object>(values);
	}

	/** Sets a value, creating the sections on its path; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}
}
