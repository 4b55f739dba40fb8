/*
 * Reads plugin settings from the Bukkit configuration with fixed defaults, and clamps interval
 * values so they are never below 1.
 */
package com.selverel.config;

import com.selverel.SelveRel;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final SelveRel plugin;
    private FileConfiguration config;

    public ConfigManager(SelveRel plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public synchronized void reload() {
        plugin.reloadConfig();
        // reloadConfig loads a new configuration object, so the field is re-read or the getters
        // would keep returning the old values.
        this.config = plugin.getConfig();
    }

    public boolean isDefaultEnabled() {
        return config.getBoolean("settings.default-enabled", false);
    }

    public int getUpdateInterval() {
        // A configured 0 or negative value becomes 1.
        return Math.max(1, config.getInt("settings.update-interval", 20));
    }

    public String getDefaultSize() {
        return config.getString("scoreboard.default-size", "auto");
    }

    public int getDefaultPriority() {
        return config.getInt("scoreboard.default-priority", 0);
    }

    public boolean isAnimationEnabled() {
        return config.getBoolean("animation.enabled", true);
    }

    public int getAnimationInterval() {
        // Clamped to at least 1 because AnimationManager uses it as a modulo divisor.
        return Math.max(1, config.getInt("animation.interval", 2));
    }
}
