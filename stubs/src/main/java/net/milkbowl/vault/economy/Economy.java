package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's Economy service (a money plug-in behind Vault): the money of the players of
 * server.yml, changed in memory.
 */
public class Economy {

	private final Map<String, Double> balances = new HashMap<String, Double>();

	public Economy(Map<String, Map<String, Object>> players) {
		players.forEach((name, player) -> balances.put(name, ((Number) player.getOrDefault("money", 0)).doubleValue()));
	}

	public boolean has(Player player, double amount) {
		return balances.getOrDefault(player.getName(), 0.0) >= amount;
	}

	/** Takes the amount when the player has it. */
	public void withdrawPlayer(Player player, double amount) {
		if (has(player, amount)) {
			balances.merge(player.getName(), -amount, Double::sum);
		}
	}

	public String format(double amount) {
		return String.format(Locale.ROOT, "$%.2f", amount);
	}
}
