// Stand-in for the Bukkit API, written for this project; not the real one.
// What happens to the player is printed by the server, one line each.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory;
    private Location location = new Location(new World("world"), 0, 64, 0);
    private InventoryView openInventory;
    private boolean online = true;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // The same name gets the same UUID at every start, as on a server in offline mode.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory(36, name);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public Location getLocation() {
        return location;
    }

    /** The player walks to the location. */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * This fires no teleport event and always succeeds, unlike Bukkit, where a cancelled
     * PlayerTeleportEvent makes it return false.
     */
    public boolean teleport(Location location) {
        this.location = location;
        server.print("[" + name + " teleported] " + location);
        return true;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public InventoryView openInventory(Inventory menu) {
        openInventory = new InventoryView(menu, inventory);
        server.print("[" + name + " opens] " + menu.getTitle());
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) server.print("  " + slot + " " + menu.getItem(slot));
        }
        return openInventory;
    }

    /**
     * No InventoryCloseEvent is fired here or when another menu is opened, unlike Bukkit, which
     * fires one for the menu being closed.
     */
    public void closeInventory() {
        if (openInventory != null) server.print("[" + name + " closes menu]");
        openInventory = null;
    }

    public boolean isOnline() {
        return online;
    }

    public void quit() {
        online = false;
        openInventory = null;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String where = type == ChatMessageType.ACTION_BAR ? " actionbar] " : "] ";
            server.print("[" + name + where + BaseComponent.toPlainText(components));
        }
    }
}
