package org.bukkit.entity;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player: a player of server.yml with its world and permissions. Messages to it
 * are printed on the server console as "[name] text".
 */
public class Player implements CommandSender {

	private final String name;
	private final World world;
	private final List<?> permissions;

	public Player(String name, Map<String, Object> settings) {
		this.name = name;
		this.world = new World(String.valueOf(settings.getOrDefault("world", "world")));
		this.permissions = (List<?>) settings.getOrDefault("permissions", List.of());
	}

	@Override
	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	@Override
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		Logger.getLogger("Minecraft").info("[" + name + "] " + ChatColor.stripColor(message));
	}
}
