package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.gallevio.coins.CoinsAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server, which this machine cannot have. "java -jar server.jar", started in a
 * server folder, reads server.yml there, loads and enables plugins/*.jar, then reads console lines until
 * "stop" or the end of input: "ccb list" runs as the console, "@Miner ccb heal Crafter" is typed by the
 * player Miner of server.yml. At the end it disables the plug-ins and waits for their running tasks.
 */
public class Server {

	private static final Logger LOG = Logger.getLogger("Minecraft");

	private final PluginManager pluginManager;
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender() {

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			LOG.info(ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/**
	 * 'plugins' lists the stand-in plug-ins enabled beside Vault (Economy, Coins); 'players' gives each
	 * player's world, money, coins and permissions.
	 */
	@SuppressWarnings("unchecked")
	public Server(Map<String, Object> settings) {
		List<String> standIns = new ArrayList<String>((List<String>) settings.getOrDefault("plugins", List.of()));
		standIns.add("Vault");
		pluginManager = new PluginManager(standIns);
		Map<String, Map<String, Object>> accounts = (Map<String, Map<String, Object>>) settings.getOrDefault("players", Map.of());
		accounts.forEach((name, account) -> players.put(name, new Player(name, account)));
		servicesManager.register(Permission.class, new Permission());
		if (standIns.contains("Economy")) {
			servicesManager.register(Economy.class, new Economy(accounts));
		}
		CoinsAPI.load(accounts);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Map<String, Object> settings = new HashMap<String, Object>();
		if (new File("server.yml").exists()) {
			try (InputStream stream = new FileInputStream("server.yml")) {
				settings = new Yaml().load(stream);
			}
		}
		Server server = new Server(settings);
		Bukkit.setServer(server);
		server.start(new File("plugins"));
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			server.type(line.trim());
		}
		server.pluginManager.disablePlugins();
		server.scheduler.shutdown();
	}

	/** Loads the plug-ins, registers their commands and aliases, and enables them. */
	private void start(File directory) {
		for (JavaPlugin plugin : pluginManager.loadPlugins(this, directory)) {
			plugin.getDescription().getCommands().forEach((name, options) -> {
				Command command = new Command(name, plugin);
				commands.put(name.toLowerCase(), command);
				for (Object alias : (List<?>) options.getOrDefault("aliases", List.of())) {
					commands.put(alias.toString().toLowerCase(), command);
				}
			});
			pluginManager.enablePlugin(plugin);
		}
	}

	/** A console line; "@name line" is typed by that player. */
	private void type(String line) {
		CommandSender sender = console;
		if (line.startsWith("@")) {
			String[] words = line.substring(1).split(" ", 2);
			sender = players.get(words[0]);
			line = words.length > 1 ? words[1].trim() : "";
			if (sender == null) {
				LOG.warning("There is no player " + words[0] + " in server.yml");
				return;
			}
		}
		if (!line.isEmpty()) {
			dispatchCommand(sender, line.startsWith("/") ? line.substring(1) : line);
		}
	}

	/** Logs the command line and hands it to the plug-in that owns the command. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		LOG.info(sender.getName() + " issued server command: /" + commandLine);
		String[] words = commandLine.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
			return false;
		}
		if (!command.getPlugin().isEnabled()) {
			sender.sendMessage("/" + words[0] + " cannot run: " + command.getPlugin().getDescription().getFullName() + " is disabled");
			return false;
		}
		try {
			return command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, "Unhandled exception executing /" + commandLine, e);
			return false;
		}
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
