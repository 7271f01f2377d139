package me.gallevio.ccb;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the plug-in update checker, whose server is not reachable here. With the system property
 * updater.url set, it reads &lt;updater.url&gt;/&lt;projectId&gt;, a YAML answer with 'version' and
 * 'download'; another version than the plug-in's is downloaded to plugins/update/&lt;jar name&gt;, where
 * the server takes it at its next start. Without the property it is DISABLED and sends nothing.
 */
public class Updater {

	public enum UpdateType {
		DEFAULT
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, DISABLED, FAIL_DOWNLOAD, FAIL_DBO
	}

	private final UpdateResult result;

	/** Checks at once; the type and announce are not used here. */
	public Updater(JavaPlugin plugin, int projectId, File file, UpdateType type, boolean announce) {
		result = check(plugin, projectId, file);
	}

	private static UpdateResult check(JavaPlugin plugin, int projectId, File file) {
		String url = System.getProperty("updater.url");
		if (url == null) {
			return UpdateResult.DISABLED;
		}
		Map<?, ?> answer;
		try (InputStream stream = new URL(url + "/" + projectId).openStream()) {
			answer = new Yaml().load(stream);
			if (answer.get("version") == null) {
				return UpdateResult.FAIL_DBO;
			}
		} catch (Exception e) {
			return UpdateResult.FAIL_DBO;
		}
		if (String.valueOf(answer.get("version")).equals(plugin.getDescription().getVersion())) {
			return UpdateResult.NO_UPDATE;
		}
		File update = new File(file.getParentFile(), "update/" + file.getName());
		update.getParentFile().mkdirs();
		try (InputStream stream = new URL(String.valueOf(answer.get("download"))).openStream()) {
			Files.copy(stream, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return UpdateResult.SUCCESS;
		} catch (Exception e) {
			return UpdateResult.FAIL_DOWNLOAD;
		}
	}

	public UpdateResult getResult() {
		return result;
	}
}
