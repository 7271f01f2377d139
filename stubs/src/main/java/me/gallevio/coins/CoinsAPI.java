package me.gallevio.coins;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Coins plug-in's API: the coins of the players of server.yml, changed in memory.
 */
public class CoinsAPI {

	private static final Map<String, Integer> COINS = new HashMap<String, Integer>();

	/** Called by the stand-in server with the players of server.yml. */
	public static void load(Map<String, Map<String, Object>> players) {
		players.forEach((name, player) -> COINS.put(name, ((Number) player.getOrDefault("coins", 0)).intValue()));
	}

	public boolean has(Player player, int amount) {
		return COINS.getOrDefault(player.getName(), 0) >= amount;
	}

	/** Takes the amount when the player has it. */
	public void takeCoins(Player player, int amount) {
		if (has(player, amount)) {
			COINS.merge(player.getName(), -amount, Integer::sum);
		}
	}

	public String format(int amount) {
		return amount + " " + getCoinsName();
	}

	public String getCoinsName() {
		return "Coins";
	}
}
