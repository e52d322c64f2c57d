// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The fields come only from init, which Bukkit calls itself while loading the plug-in, so getters
 * called before init see null.
 */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private URLClassLoader jar;
    private FileConfiguration config;

    /** Called by the server after it creates the plug-in, before onEnable. */
    public void init(Server server, File dataFolder, URLClassLoader jar) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.jar = jar;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }

    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        URL resource = jar.findResource("config.yml");
        if (resource == null) throw new IllegalArgumentException("The plug-in's jar holds no config.yml");
        file.getParentFile().mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Loads only the file on disk; Bukkit also sets the jar's config.yml as defaults, so keys
        // missing from the file read as null or zero here.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
