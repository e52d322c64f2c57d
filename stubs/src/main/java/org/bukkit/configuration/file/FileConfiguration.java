// Stand-in for the Bukkit API, written for this project; not the real one.
// A tree of nested maps, walked by dotted paths; keys are compared as text. SnakeYAML writes it.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected Map<Object, Object> root = new LinkedHashMap<>();

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }

    /**
     * A location is kept as a sorted map of world name and x, y, z, which this reads back; Bukkit
     * instead serializes it with a == type key plus yaw and pitch, and gives back only a Location
     * object.
     */
    public Location getLocation(String path) {
        if (!(get(path) instanceof Map<?, ?> map)) return null;
        return new Location(new World((String) map.get("world")), ((Number) map.get("x")).doubleValue(), ((Number) map.get("y")).doubleValue(),
                ((Number) map.get("z")).doubleValue());
    }

    /** Sets the value at the path; null removes the node with all below it. A location is kept as its world and coordinates. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object key = key(node, keys[i]);
            if (!(node.get(key) instanceof Map)) {
                if (value == null) return;
                node.put(key, new LinkedHashMap<>());
            }
            node = (Map<Object, Object>) node.get(key);
        }
        Object key = key(node, keys[keys.length - 1]);
        if (value == null) node.remove(key);
        else if (value instanceof Location l) node.put(key, new TreeMap<>(Map.of("world", l.getWorld().name(), "x", l.getX(), "y", l.getY(), "z", l.getZ())));
        else node.put(key, value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key(map, key));
        }
        return node;
    }

    private static Object key(Map<?, ?> node, String text) {
        for (Object key : node.keySet()) if (String.valueOf(key).equals(text)) return key;
        return text;
    }
}
