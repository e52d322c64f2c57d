// Stand-in for the Bukkit API, written for this project; not the real one. It is also the host, a
// stand-in server: it loads a plug-in jar as a server does, runs 20 ticks a second and carries out
// the console lines read between ticks (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private boolean running = true;

    /** A server whose plug-ins keep their files under root/plugins and whose output goes to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        // This replaces any earlier server, unlike Bukkit.setServer on a real server, which
        // refuses a second one; so each new Server takes over the static getters.
        Bukkit.setServer(this);
    }

    /** Loads the plug-in jar named first, then carries out standard input's lines until stop or its end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime() + 50_000_000; server.running; next += 50_000_000) {
            for (String line; server.running && (line = lines.poll()) != null; ) {
                try {
                    server.line(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (server.running) server.tick(1);
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }

    /** Reads plugin.yml from the jar (or folder), creates its main class, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL description = loader.findResource("plugin.yml");
        if (description == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            // Only each command's usage is taken from plugin.yml, so aliases and permission are
            // ignored, unlike Bukkit, which registers aliases and checks a command's permission
            // before running it.
            yml = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, info) ->
                commands.put(name, new Command(name, String.valueOf(info.getOrDefault("usage", "/" + name)))));
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + yml.get("name")), loader);
        plugin.onEnable();
    }

    /** Carries out one console line. */
    public void line(String line) {
        line = line.trim();
        String[] words = line.split(" ", 3);
        Player player = players.get(words.length > 1 ? words[1] : null);
        switch (words[0]) {
            case "" -> { }
            case "join" -> players.put(words[1], new Player(this, words[1]));
            case "perm" -> player.addPermission(words[2]);
            case "chat" -> chat(player, words[2]);
            case "click" -> click(player, Integer.parseInt(words[2]));
            case "move" -> {
                String[] xyz = words[2].split(" ");
                player.setLocation(new Location(xyz.length > 3 ? new World(xyz[3]) : player.getLocation().getWorld(), Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]).quit();
            }
            case "stop" -> stop();
            default -> dispatch(console, line);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void stop() {
        plugin.onDisable();
        running = false;
    }

    public void print(String line) {
        out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // The chat event runs on the calling thread between ticks, unlike a Bukkit server, where
        // player chat usually fires it on an asynchronous thread.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) players.values().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
    }

    /** A raw slot below the menu's size is in the menu; those after it are in the player's own inventory. */
    private void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) return;
        Inventory top = view.getTopInventory();
        boolean inTop = rawSlot < top.getSize();
        pluginManager.callEvent(new InventoryClickEvent(view, player, inTop ? top : view.getBottomInventory(),
                inTop ? rawSlot : rawSlot - top.getSize()));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
