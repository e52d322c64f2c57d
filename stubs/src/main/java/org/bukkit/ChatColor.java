// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
    }

    public static String stripColor(String input) {
        return net.md_5.bungee.api.ChatColor.stripColor(input);
    }
}
