// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE, BLOCK_NOTE_BLOCK_BASS, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP,
    ITEM_BOOK_PAGE_TURN, UI_BUTTON_CLICK
}
