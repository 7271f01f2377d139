package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: a colour is the section sign and its code in front of a text.
 */
public enum ChatColor {

	BLUE('9'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	public static String stripColor(String text) {
		return text.replaceAll("\u00A7.", "");
	}
}
