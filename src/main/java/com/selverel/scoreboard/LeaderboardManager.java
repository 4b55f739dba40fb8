/*
 * Holds leaderboard definitions in a concurrent map keyed by lower-cased name and mirrors them to
 * leaderboards.yml. loadAll rebuilds the map from the file. create, save and delete each change
 * the map and then rewrite the whole leaderboards section through saveAll. findHighestPriority
 * chooses the board to show a player, and formatList renders the map as text. Lookups ignore case,
 * but the file keeps each board's own casing.
 */
package com.selverel.scoreboard;

import com.selverel.SelveRel;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages leaderboard CRUD and persistence in leaderboards.yml
 */
public class LeaderboardManager {

    private final SelveRel plugin;
    /**
     * Keys are lower-cased names so lookup, replacement and removal ignore case; the values keep
     * their original names.
     */
    private final Map<String, Leaderboard> leaderboards = new ConcurrentHashMap<>();
    private final File file;
    private YamlConfiguration data;

    public LeaderboardManager(SelveRel plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "leaderboards.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Load all leaderboards from leaderboards.yml
     */
    public void loadAll() {
        data = YamlConfiguration.loadConfiguration(file);
        // Cleared before reading so boards removed from the file no longer stay in memory.
        leaderboards.clear();

        ConfigurationSection section = data.getConfigurationSection("leaderboards");
        if (section == null) {
            plugin.getLogger().info("No leaderboards found.");
            return;
        }

        for (String key : section.getKeys(false)) {
            Leaderboard lb = deserialize(key, section.getConfigurationSection(key));
            if (lb != null) {
                // Keys differing only in case collapse to one entry; whichever the section lists
                // later replaces the earlier one.
                leaderboards.put(key.toLowerCase(), lb);
            }
        }
        plugin.getLogger().info("Loaded " + leaderboards.size() + " leaderboard(s).");
    }

    /**
     * Save all leaderboards to leaderboards.yml
     */
    public void saveAll() {
        // Drops the whole section before rebuilding it, so a board deleted from the map is also
        // removed from the file.
        data.set("leaderboards", null);
        for (Leaderboard lb : leaderboards.values()) {
            serialize(lb, data.createSection("leaderboards." + lb.getName()));
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save leaderboards.yml: " + e.getMessage());
        }
    }

    /**
     * Get leaderboard by name (case-insensitive)
     */
    public Leaderboard get(String name) {
        if (name == null) return null;
        return leaderboards.get(name.toLowerCase());
    }

    /**
     * Create or replace a leaderboard
     */
    public void create(Leaderboard lb) {
        // Same effect as save: any board whose name matches ignoring case is replaced, then the
        // full file is rewritten.
        leaderboards.put(lb.getName().toLowerCase(), lb);
        saveAll();
    }

    /**
     * Delete a leaderboard
     */
    public void delete(String name) {
        leaderboards.remove(name.toLowerCase());
        saveAll();
    }

    /**
     * Save a single leaderboard
     */
    public void save(Leaderboard lb) {
        leaderboards.put(lb.getName().toLowerCase(), lb);
        saveAll();
    }

    /**
     * Get all leaderboards
     */
    public Collection<Leaderboard> getAll() {
        // Returns the map's live values view, so later additions and removals show through it.
        return leaderboards.values();
    }

    /**
     * Find the highest-priority leaderboard that applies to a given player;
     * ties go to the alphabetically first name
     */
    public Leaderboard findHighestPriority(Player player) {
        // Returns null when no board applies; with alpha and beta at priority 5 and gamma at 3,
        // alpha wins the tie and gamma loses on priority.
        Leaderboard best = null;
        for (Leaderboard lb : leaderboards.values()) {
            if (!lb.appliesTo(player)) continue;
            if (best == null
                    || lb.getPriority() > best.getPriority()
                    || (lb.getPriority() == best.getPriority()
                    && lb.getName().compareToIgnoreCase(best.getName()) < 0)) {
                best = lb;
            }
        }
        return best;
    }

    /**
     * Format list output
     */
    public String formatList() {
        StringBuilder sb = new StringBuilder();
        sb.append("SelveRel\n");
        sb.append("Leaderboards:\n");

        if (leaderboards.isEmpty()) {
            sb.append("- none");
        } else {
            for (Leaderboard lb : leaderboards.values()) {
                // Boards marked for all worlds print as [all] instead of their world list.
                String worlds = lb.isAllWorlds() ? "[all]" : String.join(", ", lb.getWorlds());
                sb.append("- ").append(lb.getName())
                        .append(" (priority: ").append(lb.getPriority())
                        .append(", worlds: ").append(worlds)
                        .append(")");
                sb.append("\n");
            }
            // Remove trailing newline
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    private void serialize(Leaderboard lb, ConfigurationSection section) {
        section.set("lines", lb.getLines());
        section.set("worlds", lb.getWorlds());
        section.set("mode", lb.getMode().name());
        section.set("player", lb.getPlayerName());
        // A negative size means auto and is stored as the string auto, so deserialize maps it back
        // to -1.
        section.set("size", lb.getSize() < 0 ? "auto" : lb.getSize());
        section.set("priority", lb.getPriority());
        section.set("colors", lb.getColors());
    }

    private Leaderboard deserialize(String name, ConfigurationSection section) {
        if (section == null) return null;

        Leaderboard lb = new Leaderboard(name);
        lb.setLines(section.getStringList("lines"));
        lb.setWorlds(section.getStringList("worlds"));

        // An unknown or misspelt mode falls back to NORMAL instead of failing the load of the
        // whole file.
        String mode = section.getString("mode", "NORMAL");
        try {
            lb.setMode(Leaderboard.Mode.valueOf(mode));
        } catch (IllegalArgumentException e) {
            lb.setMode(Leaderboard.Mode.NORMAL);
        }

        lb.setPlayerName(section.getString("player"));
        // size may be a number or a string and defaults to auto: 10 gives 10, "12" gives 12, while
        // "auto" or any unparsable text gives -1.
        Object size = section.get("size", "auto");
        if (size instanceof Number number) {
            lb.setSize(number.intValue());
        } else {
            String sizeStr = size.toString();
            if (sizeStr.equalsIgnoreCase("auto")) {
                lb.setSize(-1);
            } else {
                try {
                    lb.setSize(Integer.parseInt(sizeStr));
                } catch (NumberFormatException e) {
                    lb.setSize(-1);
                }
            }
        }

        lb.setPriority(section.getInt("priority", 0));
        lb.setColors(section.getIntegerList("colors"));

        return lb;
    }
}
