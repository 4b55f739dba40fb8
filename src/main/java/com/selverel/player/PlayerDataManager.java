/*
 * Keeps per-player settings and counters in a YAML file in the plugin data folder, stored under
 * paths of the form players.<uuid>.<field>. Kill and death increments and addPlayerIfAbsent only
 * mark the data dirty, so saveIfDirty must run later to persist them. setEnabled and setPermission
 * write to disk at once through saveAll. reload writes pending changes before re-reading the file.
 */
package com.selverel.player;

import com.selverel.SelveRel;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages per-player data stored in players.yml
 */
public class PlayerDataManager {

    private final SelveRel plugin;
    private final File file;
    /**
     * In-memory copy that every read and write goes through; reload replaces it with a fresh load
     * of the file.
     */
    private YamlConfiguration data;
    /**
     * True while in-memory changes are unwritten; cleared only by a successful save or a reload.
     */
    private boolean dirty;

    public PlayerDataManager(SelveRel plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
        // Creates the data folder so later saves have a directory; loading a missing file yields
        // an empty configuration.
        plugin.getDataFolder().mkdirs();
        this.data = YamlConfiguration.loadConfiguration(file);
        this.dirty = false;
    }

    /**
     * Force save
     */
    public void saveAll() {
        try {
            synchronized (data) {
                data.save(file);
            }
            // Reached only if save did not throw, so a failed write keeps the flag set and the
            // next saveIfDirty tries again.
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save players.yml: " + e.getMessage());
        }
    }

    public void saveIfDirty() {
        if (dirty) {
            saveAll();
        }
    }

    public void reload() {
        synchronized (this) {
            // Flushes pending changes first; loading the file otherwise discards counters that
            // were only marked dirty.
            saveIfDirty();
            this.data = YamlConfiguration.loadConfiguration(file);
            dirty = false;
        }
    }

    private void markDirty() {
        dirty = true;
    }

    /**
     * Check if scoreboard is enabled for this player
     */
    public synchronized boolean isEnabled(UUID uuid) {
        // A missing key falls back to the configured default, not false, so players never written
        // follow the global setting.
        if (!data.contains("players." + uuid + ".enabled")) {
            return plugin.getConfigManager().isDefaultEnabled();
        }
        return data.getBoolean("players." + uuid + ".enabled");
    }

    /**
     * Set scoreboard enabled/disabled
     */
    public synchronized void setEnabled(UUID uuid, boolean enabled) {
        data.set("players." + uuid + ".enabled", enabled);
        saveAll();
    }

    /**
     * Add player to data if not present
     */
    public synchronized void addPlayerIfAbsent(UUID uuid) {
        if (!data.contains("players." + uuid + ".enabled")) {
            data.set("players." + uuid + ".enabled",
                    plugin.getConfigManager().isDefaultEnabled());
            markDirty();
        }
    }

    /**
     * Get kills for player
     */
    public synchronized int getKills(UUID uuid) {
        return data.getInt("players." + uuid + ".kills", 0);
    }

    /**
     * Increment kills
     */
    public synchronized void addKill(UUID uuid) {
        // A missing count reads as 0, so a player's first kill stores 1; the nested getKills call
        // re-enters the same object lock.
        data.set("players." + uuid + ".kills", getKills(uuid) + 1);
        markDirty();
    }

    /**
     * Get deaths for player
     */
    public synchronized int getDeaths(UUID uuid) {
        return data.getInt("players." + uuid + ".deaths", 0);
    }

    /**
     * Increment deaths
     */
    public synchronized void addDeath(UUID uuid) {
        data.set("players." + uuid + ".deaths", getDeaths(uuid) + 1);
        markDirty();
    }

    /**
     * Get permission cache for player
     */
    public synchronized boolean hasPermission(UUID uuid, String node) {
        // The node is appended to the path as given, so a dotted node such as a.b becomes nested
        // sections; unset nodes read as false.
        return data.getBoolean("players." + uuid + ".permissions." + node, false);
    }

    /**
     * Check if a permission node is explicitly set in player data
     */
    public synchronized boolean containsPermission(UUID uuid, String node) {
        return data.contains("players." + uuid + ".permissions." + node);
    }

    /**
     * Set permission cache
     */
    public synchronized void setPermission(UUID uuid, String node, boolean value) {
        // Writes the whole file immediately instead of marking the data dirty.
        data.set("players." + uuid + ".permissions." + node, value);
        saveAll();
    }
}
