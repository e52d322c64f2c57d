/*
 * Gives each player up to 28 saved home locations, managed through a chest-style menu of four
 * pages with seven homes each and opened by /homes. Locations and names live in data.yml under
 * "<uuid>.<index>.loc" and "<uuid>.<index>.name", while gui.yml supplies the menu title and the
 * material, name and lore of each item. Clicking an empty unlocked bed waits for the player's next
 * chat line to name the home, and clicking a set bed starts a five-step countdown before
 * teleporting. Deleting goes through a second menu that needs two confirm clicks within three
 * seconds, and per-player maps carry the page, pending name and pending deletion between these
 * events.
 */
package com.draviria.homes;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One object serves as the plugin, the event listener and the executor for both commands, so every
 * handler shares the same loaded files and state maps.
 */
public final class KiwisHomes extends JavaPlugin implements Listener, CommandExecutor {

    private File homesFile;
    private FileConfiguration homesData;

    private File guiFile;
    private FileConfiguration guiData;

    /**
     * Last page opened per player; the click handler reads it to map slots to home indexes, and
     * naming or deleting a home reopens the menu on this page, defaulting to 1.
     */
    private final HashMap<UUID, Integer> currentPage = new HashMap<>();
    /**
     * Home index waiting for a name from chat; a concurrent map because the chat event fires off
     * the main server thread while the click handler writes it on the main thread.
     */
    private final ConcurrentHashMap<UUID, Integer> typingNameForHome = new ConcurrentHashMap<>();
    /**
     * Home index shown in the confirmation menu, read when the second confirm click deletes it.
     */
    private final HashMap<UUID, Integer> confirmDeleteSlot = new HashMap<>();
    
    // Menyimpan waktu terakhir user klik KONFIRMASI
    private final HashMap<UUID, Long> confirmDeleteTime = new HashMap<>();

    @Override
    public void onEnable() {
        // Files are loaded before listeners and executors are registered, so no handler can run
        // while homesData or guiData is still null.
        saveDefaultConfig();
        createHomesData();
        createGuiData();
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("homes").setExecutor(this);
        getCommand("kiwishomes").setExecutor(this);
        getLogger().info("Kiwi's Homes (Customizable GUI Version) has been enabled!");
    }

    @Override
    public void onDisable() {
        // Each set or delete already saves at once; this is a final write of the same in-memory
        // data.
        saveHomesData();
        getLogger().info("Kiwi's Homes disabled.");
    }

    // --- FILE MANAGER ---
    private void createHomesData() {
        homesFile = new File(getDataFolder(), "data.yml");
        // A missing file is created empty so later saves have a target; a failure to create it is
        // ignored and loading still goes ahead.
        if (!homesFile.exists()) {
            homesFile.getParentFile().mkdirs();
            try { homesFile.createNewFile(); } catch (IOException ignored) {}
        }
        homesData = YamlConfiguration.loadConfiguration(homesFile);
    }

    private void saveHomesData() {
        if (homesData != null) {
            try { homesData.save(homesFile); } catch (IOException e) { getLogger().warning("Could not save homes data!"); }
        }
    }

    private void createGuiData() {
        guiFile = new File(getDataFolder(), "gui.yml");
        // Defaults are written only when gui.yml does not exist yet, so an edited file is never
        // overwritten.
        if (!guiFile.exists()) {
            guiFile.getParentFile().mkdirs();
            try {
                guiFile.createNewFile();
                guiData = YamlConfiguration.loadConfiguration(guiFile);

                guiData.set("title", "&cMy Homes &7| Page {page}");
                guiData.set("items.background.material", "BLACK_STAINED_GLASS_PANE");
                guiData.set("items.background.name", " ");
                guiData.set("items.background.lore", Arrays.asList());

                guiData.set("items.unlocked-home-bed.material", "RED_BED");
                guiData.set("items.unlocked-home-bed.name", "&c{name}");
                guiData.set("items.unlocked-home-bed.lore", Arrays.asList("&7Click to teleport!"));
                guiData.set("items.unlocked-home-dye.material", "RED_DYE");
                guiData.set("items.unlocked-home-dye.name", "&cDelete Home");
                guiData.set("items.unlocked-home-dye.lore", Arrays.asList("&7Click to delete this home."));

                guiData.set("items.empty-home-bed.material", "LIGHT_GRAY_BED");
                guiData.set("items.empty-home-bed.name", "&fSet Home #{slot}");
                guiData.set("items.empty-home-bed.lore", Arrays.asList("&7Click to create a new home here!"));
                guiData.set("items.empty-home-dye.material", "GRAY_DYE");
                guiData.set("items.empty-home-dye.name", "&7Delete Home");
                guiData.set("items.empty-home-dye.lore", Arrays.asList("&7Home is not set."));

                guiData.set("items.locked-bed.material", "BLACK_BED");
                guiData.set("items.locked-bed.name", "&cLocked Slot #{slot}");
                guiData.set("items.locked-bed.lore", Arrays.asList("&7You don't have permission for this home."));
                guiData.set("items.locked-dye.material", "GRAY_DYE");
                guiData.set("items.locked-dye.name", "&7Locked");
                guiData.set("items.locked-dye.lore", Arrays.asList("&7Unlock this slot with a rank."));

                guiData.save(guiFile);
            } catch (IOException e) { getLogger().warning("Could not create gui.yml!"); }
        }
        // Reached on both paths, so the saved defaults or the user's existing file become the live
        // menu settings.
        guiData = YamlConfiguration.loadConfiguration(guiFile);
    }

    private String color(String s) { return ChatColor.translateAlternateColorCodes('&', s); }

    private int getHomeLimit(Player p) {
        // Counts down from 28 and returns the first granted number, so the highest node wins:
        // holding kiwi.homes.3 and kiwi.homes.10 gives 10, and holding none gives 0.
        for (int i = 28; i >= 1; i--) if (p.hasPermission("kiwi.homes." + i)) return i;
        return 0;
    }

    // --- MENGURUSI COMMANDS ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("kiwishomes")) {
            // Reload needs both the argument and the admin permission; otherwise false is
            // returned, which makes Bukkit print the command's usage.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload") && sender.hasPermission("kiwishomes.admin")) {
                reloadConfig();
                // The main config and gui.yml are reloaded; data.yml is not, so homes in memory
                // are kept.
                guiData = YamlConfiguration.loadConfiguration(guiFile); // Reload GUI
                sender.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + "&aConfigs and GUI successfully reloaded!"));
                return true;
            }
            return false;
        }
        // Only players can open the menu; the console gets false.
        if (command.getName().equalsIgnoreCase("homes") && sender instanceof Player) {
            openHomesGUI((Player) sender, 1);
            return true;
        }
        return false;
    }

    // --- SISTEM GUI UTAMA ---
    private void openHomesGUI(Player p, int page) {
        // Recorded before the menu opens, so clicks in this view are mapped against this page.
        currentPage.put(p.getUniqueId(), page);
        String guiTitle = guiData.getString("title", "&cMy Homes &7| Page {page}").replace("{page}", String.valueOf(page));
        Inventory gui = Bukkit.createInventory(null, 36, color(guiTitle));

        ItemStack bg = buildGuiItem("items.background", "BLACK_STAINED_GLASS_PANE", " ", "", 0);
        for (int i = 0; i < 36; i++) gui.setItem(i, bg);

        int limit = getHomeLimit(p);
        int slot = 10;

        // Beds fill slots 10 to 16 and the matching delete dyes sit nine slots lower, 19 to 25.
        // Example: page 2, count 3 gives homeIndex 7 + 4 = 11 in slot 13, with its dye in slot 22.
        for (int count = 0; count < 7; count++) {
            int homeIndex = ((page - 1) * 7) + (count + 1);
            if (homeIndex <= 28) {
                String path = p.getUniqueId().toString() + "." + homeIndex;

                // A saved home is checked before the limit, so a home above the player's current
                // limit still shows as set and can be used.
                if (homesData.contains(path + ".loc")) {
                    String name = homesData.getString(path + ".name", "Home #" + homeIndex);
                    gui.setItem(slot, buildGuiItem("items.unlocked-home-bed", "RED_BED", "&c{name}", name, homeIndex));
                    gui.setItem(slot + 9, buildGuiItem("items.unlocked-home-dye", "RED_DYE", "&cDelete Home", name, homeIndex));
                } else if (homeIndex <= limit) {
                    gui.setItem(slot, buildGuiItem("items.empty-home-bed", "LIGHT_GRAY_BED", "&fSet Home #{slot}", "", homeIndex));
                    gui.setItem(slot + 9, buildGuiItem("items.empty-home-dye", "GRAY_DYE", "&7Delete Home", "", homeIndex));
                } else {
                    gui.setItem(slot, buildGuiItem("items.locked-bed", "BLACK_BED", "&cLocked Slot #{slot}", "", homeIndex));
                    gui.setItem(slot + 9, buildGuiItem("items.locked-dye", "GRAY_DYE", "&7Locked", "", homeIndex));
                }
            }
            slot++;
        }

        // The page count 4 equals 28 homes over 7 per page.
        gui.setItem(31, createItem(Material.BOOK, color("&cHomes Information"), color("&7Manage your personal homes here."), "", color("&7Your Home Limit: &c" + limit), "", color("&7Page: &c" + page + "&7/&c4")));
        // The arrows appear under the same page bounds the click handler checks on slots 30 and
        // 32.
        if (page > 1) gui.setItem(30, createItem(Material.ARROW, color("&cPrevious Page")));
        if (page < 4) gui.setItem(32, createItem(Material.ARROW, color("&cNext Page")));

        p.openInventory(gui);
        p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
    }

    private ItemStack buildGuiItem(String path, String defaultMat, String defaultName, String homeName, int slotNum) {
        String matName = guiData.getString(path + ".material", defaultMat);
        // An unknown material name in gui.yml falls back to the built-in default instead of
        // failing.
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.valueOf(defaultMat);

        // Placeholders are replaced before colour translation, so & codes typed into a home name
        // are also turned into colours.
        String name = guiData.getString(path + ".name", defaultName).replace("{name}", homeName).replace("{slot}", String.valueOf(slotNum));
        // A missing lore key gives an empty list, and createItem then leaves the lore unset.
        List<String> lore = guiData.getStringList(path + ".lore").stream()
                .map(line -> color(line.replace("{name}", homeName).replace("{slot}", String.valueOf(slotNum))))
                .collect(Collectors.toList());

        return createItem(mat, color(name), lore.toArray(new String[0]));
    }

    // --- GUI KONFIRMASI HAPUS ---
    private void openConfirmGUI(Player p, int index) {
        confirmDeleteSlot.put(p.getUniqueId(), index);
        // Clearing the old time means every new confirmation screen needs two fresh clicks, even
        // if the player confirmed another home moments before.
        confirmDeleteTime.remove(p.getUniqueId()); // Reset waktu klik lama

        Inventory gui = Bukkit.createInventory(null, 27, color("&cConfirm Deletion"));
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) gui.setItem(i, bg);

        gui.setItem(11, createItem(Material.GREEN_STAINED_GLASS_PANE, color("&a&lConfirm"), color("&7Double click to delete!")));
        gui.setItem(15, createItem(Material.RED_STAINED_GLASS_PANE, color("&c&lBack"), color("&7Cancel and go back.")));

        p.openInventory(gui);
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }

    // --- LOGIKA INVENTORY CLICK ---
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();

        // The configured title is reduced to plain text by dropping {page} and & codes. Example:
        // the default becomes "My Homes | Page", which the stripped view title "My Homes | Page 2"
        // contains.
        String rawGuiTitle = guiData.getString("title", "My Homes").replaceAll("\\{page\\}", "").replaceAll("&[0-9a-fk-or]", "");
        String strippedTitle = ChatColor.stripColor(title);

        // A view is also accepted if its raw title contains "My Homes", as in the default title.
        if (strippedTitle.contains(ChatColor.stripColor(color(rawGuiTitle)).trim()) || title.contains("My Homes")) {
            // Cancelled before the top-inventory check, so items can't be moved in the player's
            // own inventory either while the menu is open.
            e.setCancelled(true);
            if (e.getClickedInventory() != e.getView().getTopInventory()) return;          
            int slot = e.getSlot();
            int page = currentPage.getOrDefault(p.getUniqueId(), 1);

            if (slot == 30 && page > 1) { openHomesGUI(p, page - 1); return; }
            if (slot == 32 && page < 4) { openHomesGUI(p, page + 1); return; }

            int clickedHome = 0;
            boolean isDelete = false;

            // Reverses the slot layout of openHomesGUI: on page 2, bed slot 13 gives 7 + (13 - 9)
            // = 11 and dye slot 22 gives 7 + (22 - 18) = 11. Other slots leave clickedHome at 0
            // and do nothing.
            if (slot >= 10 && slot <= 16) {
                clickedHome = ((page - 1) * 7) + (slot - 9);
            } else if (slot >= 19 && slot <= 25) {
                clickedHome = ((page - 1) * 7) + (slot - 18);
                isDelete = true;
            }

            if (clickedHome > 0 && clickedHome <= 28) {
                String path = p.getUniqueId().toString() + "." + clickedHome;
                
                if (isDelete) {
                    if (homesData.contains(path + ".loc")) {
                        openConfirmGUI(p, clickedHome);
                    } else {
                        p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + "&fThis home is not set or is locked!"));
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    }
                } else {
                    if (homesData.contains(path + ".loc")) {
                        Location loc = homesData.getLocation(path + ".loc");
                        String name = homesData.getString(path + ".name");
                        homeTeleport(p, loc, name);
                    } else {
                        // An empty slot can be set only up to the current permission limit.
                        if (clickedHome <= getHomeLimit(p)) {
                            // The menu closes so the player can type in chat; onChat picks up the
                            // stored index.
                            p.closeInventory();
                            typingNameForHome.put(p.getUniqueId(), clickedHome);
                            p.sendMessage("");
                            p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + getConfig().getString("messages.enter-name", "&fPlease enter a name for your new home in chat:")));
                            p.sendMessage("");
                            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                        } else {
                            p.closeInventory();
                            String msgLocked = getConfig().getString("messages.no-permission", "&mYou do not have permission to unlock Home #{slot}!")
                                                .replace("{slot}", String.valueOf(clickedHome));
                            
                            p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + msgLocked));
                            p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + getConfig().getString("messages.buy-rank", "&7Purchase a rank or upgrade to unlock more home slots.")));
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                        }
                    }
                }
            }
        }
        else if (title.equals(color("&cConfirm Deletion"))) {
            // The confirmation menu is recognised by its exact coloured title, the same string
            // openConfirmGUI uses.
            e.setCancelled(true);
            if (e.getClickedInventory() != e.getView().getTopInventory()) return;

            int slot = e.getSlot();
            if (slot == 15) {
                openHomesGUI(p, currentPage.getOrDefault(p.getUniqueId(), 1));
            } else if (slot == 11) {
                // LOGIKA KONFIRMASI 2x KLIK
                long lastClick = confirmDeleteTime.getOrDefault(p.getUniqueId(), 0L);
                
                // Jika pemain klik ulang di bawah 3000 ms (3 detik)
                if (System.currentTimeMillis() - lastClick < 3000) {
                    // The index comes from openConfirmGUI, which only opens for a home that has a
                    // saved location.
                    int idx = confirmDeleteSlot.get(p.getUniqueId());
                    // Setting the whole "<uuid>.<index>" section to null removes both the location
                    // and the name.
                    homesData.set(p.getUniqueId().toString() + "." + idx, null);
                    saveHomesData();

                    p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + getConfig().getString("messages.home-deleted", "&fHome successfully deleted!")));
                    p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_USE, 1f, 1f);

                    confirmDeleteTime.remove(p.getUniqueId()); // Bersihkan waktu
                    openHomesGUI(p, currentPage.getOrDefault(p.getUniqueId(), 1)); // Kembali ke Home
                } else {
                    // Klik pertama
                    confirmDeleteTime.put(p.getUniqueId(), System.currentTimeMillis());
                    p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + "&fClick confirm again quickly to delete!"));
                    p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                }
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // Removing the entry reads and clears the pending index in one step, so a single chat
        // message names at most one home and later messages pass through as normal chat.
        Integer idx = typingNameForHome.remove(p.getUniqueId());
        if (idx != null) {
            // The name message is hidden from other players; the full text, spaces included,
            // becomes the home name.
            e.setCancelled(true);
            String name = e.getMessage();

            // The chat event runs off the main thread, so reading the location, saving and
            // reopening the menu are passed to the main server thread.
            Bukkit.getScheduler().runTask(this, () -> {
                String path = p.getUniqueId().toString() + "." + idx;
                // The home is stored at where the player stands when the task runs, not where the
                // slot was clicked.
                homesData.set(path + ".loc", p.getLocation());
                homesData.set(path + ".name", name);
                saveHomesData();

                String msg = getConfig().getString("messages.home-set", "&fHome &c{name} &fsuccessfully set at your location!").replace("{name}", name);
                p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + msg));
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

                openHomesGUI(p, currentPage.getOrDefault(p.getUniqueId(), 1));
            });
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Clears pending naming and deletion so a player who rejoins starts with no half-finished
        // action.
        UUID u = e.getPlayer().getUniqueId();
        typingNameForHome.remove(u);
        confirmDeleteSlot.remove(u);
        confirmDeleteTime.remove(u);
    }

    private void homeTeleport(Player p, Location loc, String name) {
        p.closeInventory();
        // Captured once; every timer run compares against this spot, not the previous run's
        // position.
        Location startLoc = p.getLocation();
        String startMsg = getConfig().getString("messages.teleporting", "&fTeleporting to &c{name} &fin 5 seconds. Please do not move!").replace("{name}", name);
        p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + startMsg));

        // Runs at once and then every 20 ticks, about one second. With time starting at 5, runs
        // one to five show 5, 4, 3, 2, 1 and run six, about five seconds in, teleports.
        new BukkitRunnable() {
            int time = 5;
            @Override
            public void run() {
                // A player who leaves stops the timer without messages.
                if (!p.isOnline()) { cancel(); return; }
                // A squared distance of 0.25 allows half a block of drift in any direction.
                // Turning the head does not change the distance. A change of world counts as moving.
                if (!startLoc.getWorld().equals(p.getLocation().getWorld()) || startLoc.distanceSquared(p.getLocation()) > 0.25) {
                    sendActionBar(p, color(getConfig().getString("messages.actionbar-cancel", "&c[✘] &fTeleportation cancelled!")));
                    p.sendMessage(color(getConfig().getString("messages.prefix", "&c[Homes]&7: ") + getConfig().getString("messages.teleport-cancelled", "&fTeleportation cancelled because you moved.")));
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    cancel(); return;
                }

                if (time > 0) {
                    String ab = getConfig().getString("messages.actionbar-countdown", "&c✈ &fTeleporting in &c{time}&fs. &7[Don't Move]").replace("{time}", String.valueOf(time));
                    sendActionBar(p, color(ab));
                    p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    time--;
                } else {
                    // The movement check runs before this on the same pass, so moving during the
                    // last second still cancels.
                    p.teleport(loc);
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
                    String successMsg = getConfig().getString("messages.teleport-success", "&fWelcome to &c{name}&f!").replace("{name}", name);
                    sendActionBar(p, color("&c✈ " + successMsg));
                    cancel();
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    private void sendActionBar(Player p, String text) {
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(text));
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Items such as air have no meta; they are returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
