// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ARROW, BLACK_BED, BLACK_STAINED_GLASS_PANE, BOOK, GRAY_DYE, GREEN_STAINED_GLASS_PANE, LIGHT_GRAY_BED, RED_BED,
    RED_DYE, RED_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
