// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    /** Reads the file; a file that is missing or not YAML gives an empty configuration, with a warning. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) config.root = (Map<Object, Object>) map;
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
