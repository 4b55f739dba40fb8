// Part of the stand-in of the Minecraft server (see README): a section of a YAML configuration,
// read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a configuration as nested sections keyed by the parts of a dotted path, creating sections
 * along the path only on a non-null set; unlike Bukkit, where ConfigurationSection is an interface
 * with MemorySection as its implementation, this is a concrete class with no defaults behind it.
 */
public class ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The section that holds the last part of the path; created on the way when create is set. */
    private ConfigurationSection parentOf(String path, boolean create) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && section != null; i++) {
            Object child = section.values.get(parts[i]);
            if (!(child instanceof ConfigurationSection) && create) {
                child = new ConfigurationSection();
                section.values.put(parts[i], child);
            }
            section = child instanceof ConfigurationSection next ? next : null;
        }
        return section;
    }

    private static String lastPart(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        ConfigurationSection section = parentOf(path, false);
        Object value = section == null ? null : section.values.get(lastPart(path));
        return value != null ? value : def;
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        ConfigurationSection section = parentOf(path, value != null);
        if (section == null) return;
        if (value == null) {
            section.values.remove(lastPart(path));
        } else {
            section.values.put(lastPart(path), value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The keys directly under this section. */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so only this section's own keys come back, whereas Bukkit with
        // deep set also lists every nested path such as a.b.c.
        return values.keySet();
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null) list.add(value.toString());
            }
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Number number) {
                    list.add(number.intValue());
                } else if (value instanceof String text && text.matches("-?[0-9]+")) {
                    list.add(Integer.parseInt(text));
                }
            }
        }
        return list;
    }
}
