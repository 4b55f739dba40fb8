/*
 * Replaces %identifier% tokens in text with values computed for a player. Handlers are kept in a
 * map keyed by lower-cased identifier, so lookup is case-insensitive and registering the same
 * identifier again replaces the earlier handler. The constructor registers the built-in handlers,
 * and external handlers can be added or removed later through the register and unregister methods.
 */
package com.selverel.placeholder;

import com.selverel.SelveRel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class PlaceholderManager {

    /**
     * Tokens are one or more letters, digits or underscores between percent signs; text such as
     * "50% off" does not match because no closing percent follows the word.
     */
    private static final Pattern PLACEHOLDER_PATTERN =
            Pattern.compile("%([a-zA-Z0-9_]+)%");

    private final SelveRel plugin;
    private final Map<String, Placeholder> placeholders = new HashMap<>();

    public PlaceholderManager(SelveRel plugin) {
        this.plugin = plugin;
        registerBuiltin();
    }

    public void registerPlaceholder(Placeholder placeholder) {
        placeholders.put(placeholder.getIdentifier().toLowerCase(), placeholder);
    }

    public void unregisterPlaceholder(String identifier) {
        placeholders.remove(identifier.toLowerCase());
    }

    /**
     * Resolve {@code %placeholder%} occurrences in the input string.
     * Unknown placeholders are left untouched.
     */
    public String resolve(String text, Player player) {
        // A null text or player returns the text unchanged, so null stays null.
        if (text == null || player == null) return text;
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Lower-cased to match the keys, so %Kills% and %KILLS% both find the kills handler.
            String identifier = matcher.group(1).toLowerCase();
            Placeholder placeholder = placeholders.get(identifier);
            String replacement = placeholder != null
                    ? placeholder.resolve(player)
                    : matcher.group(0);
            // quoteReplacement makes any $ or backslash in a resolved value literal, since
            // appendReplacement would otherwise treat them as group references or escapes.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match; with no matches the result equals the input.
        matcher.appendTail(sb);
        return sb.toString();
    }

    private void registerBuiltin() {
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "player"; }
            @Override public String resolve(Player p) { return p.getName(); }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "online"; }
            @Override public String resolve(Player p) {
                return String.valueOf(plugin.getServer().getOnlinePlayers().size());
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "world"; }
            @Override public String resolve(Player p) {
                // Falls back to "unknown" when the player has no world.
                if (p.getWorld() == null) return "unknown";
                return p.getWorld().getName();
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "ping"; }
            @Override public String resolve(Player p) { return String.valueOf(p.getPing()); }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "health"; }
            @Override public String resolve(Player p) {
                // Health is rounded up, so 19.2 shows as 20.
                return String.valueOf((int) Math.ceil(p.getHealth()));
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "level"; }
            @Override public String resolve(Player p) { return String.valueOf(p.getLevel()); }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "xp"; }
            @Override public String resolve(Player p) {
                return String.valueOf(p.getTotalExperience());
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "kills"; }
            @Override public String resolve(Player p) {
                // Returns "0" when the player data manager has not been created.
                if (plugin.getPlayerDataManager() == null) return "0";
                return String.valueOf(plugin.getPlayerDataManager().getKills(p.getUniqueId()));
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "deaths"; }
            @Override public String resolve(Player p) {
                if (plugin.getPlayerDataManager() == null) return "0";
                return String.valueOf(plugin.getPlayerDataManager().getDeaths(p.getUniqueId()));
            }
        });
        registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "time"; }
            @Override public String resolve(Player p) {
                // Unlike the world placeholder, this does not check for a missing world.
                return formatWorldTime(p.getWorld().getTime());
            }
        });
    }

    /**
     * Converts world ticks into a clock where tick 0 is 06:00 and each 1000 ticks is one hour,
     * e.g. 13500 gives hours (13 + 6) % 24 = 19 and minutes 500 * 60 / 1000 = 30, so "19:30",
     * while 18000 gives "00:00".
     */
    private String formatWorldTime(long time) {
        long hours = ((time / 1000L) + 6) % 24;
        long minutes = (time % 1000L) * 60L / 1000L;
        return String.format("%02d:%02d", hours, minutes);
    }
}
