// Part of the stand-in of the Minecraft server (see README): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    /** The map of a top-level key such as commands or permissions; empty when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String key) {
        Object value = yaml.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }
}
