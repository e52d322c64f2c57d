// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent {
    private final InventoryView view;
    private final Player whoClicked;
    private final Inventory clickedInventory;
    private final int slot;

    public InventoryClickEvent(InventoryView view, Player whoClicked, Inventory clickedInventory, int slot) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }

    /** The stand-in moves no items on a click, so a cancelled click is like any other. */
    public void setCancelled(boolean cancelled) {
    }
}
