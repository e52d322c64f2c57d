// Stand-in for the Bukkit API, written for this project; not the real one.
// An open menu (top) above the player's own inventory (bottom).
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }
}
