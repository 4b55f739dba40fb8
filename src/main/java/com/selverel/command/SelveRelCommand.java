/*
 * Handles the /csb command and its tab completion: per-player scoreboard on/off, reload, status,
 * creating, editing, listing and deleting leaderboards, and granting the use permission. onCommand
 * routes the first argument to a handler. Each handler checks permission through the plugin's
 * permission manager, validates its arguments, then changes state through the plugin's player
 * data, leaderboard, config and scoreboard managers. Creation joins quoted tokens with
 * mergeQuoted, reads the name and pipe-separated lines, and passes the remaining tokens to
 * parseOptions, whose ParseResult is turned into a new Leaderboard. Edits change the fetched
 * Leaderboard and then call save. Tab completion follows the same argument positions.
 */
package com.selverel.command;

import com.selverel.SelveRel;
import com.selverel.scoreboard.Leaderboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SelveRelCommand implements CommandExecutor, TabCompleter {
    /**
     * Every status and error line starts with this tag; the trailing RESET stops the aqua from
     * running into the message text, which sets its own color next.
     */
    private static final String PREFIX = ChatColor.AQUA + "[SelveRel] " + ChatColor.RESET;
    private final SelveRel plugin;

    public SelveRelCommand(SelveRel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing with Locale.ROOT makes subcommands case-insensitive, so "ON" and "on" match
        // the same way whatever the server's default locale is.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "on" -> handleOn(sender);
            case "off" -> handleOff(sender);
            case "toggle" -> handleToggle(sender);
            case "reload" -> handleReload(sender);
            case "status" -> handleStatus(sender);
            case "leaderboard" -> handleLeaderboard(sender, args);
            case "permissions" -> handlePermissions(sender, args);
            default -> sendHelp(sender);
        }

        return true;
    }

    private void handleOn(CommandSender sender) {
        if (!requireUsePermission(sender)) return;
        if (!requirePlayer(sender)) return;

        Player player = (Player) sender;
        // The permission check runs before the player-only check, so a console without permission
        // sees the permission message; the flag is stored under the player's UUID before
        // refreshPlayer is called.
        plugin.getPlayerDataManager().setEnabled(player.getUniqueId(), true);
        plugin.getScoreboardTask().refreshPlayer(player);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Scoreboard enabled.");
    }

    private void handleOff(CommandSender sender) {
        if (!requireUsePermission(sender)) return;
        if (!requirePlayer(sender)) return;

        Player player = (Player) sender;
        plugin.getPlayerDataManager().setEnabled(player.getUniqueId(), false);
        plugin.getScoreboardTask().refreshPlayer(player);
        sender.sendMessage(PREFIX + ChatColor.RED + "Scoreboard disabled.");
    }

    private void handleToggle(CommandSender sender) {
        if (!requireUsePermission(sender)) return;
        if (!requirePlayer(sender)) return;

        Player player = (Player) sender;
        // enabled holds the state before the flip, so the message below reports the opposite of
        // it: true before means the scoreboard is now disabled.
        boolean enabled = plugin.getPlayerDataManager().isEnabled(player.getUniqueId());
        plugin.getPlayerDataManager().setEnabled(player.getUniqueId(), !enabled);
        plugin.getScoreboardTask().refreshPlayer(player);

        sender.sendMessage(PREFIX + (enabled ? ChatColor.RED + "Scoreboard disabled." : ChatColor.GREEN + "Scoreboard enabled."));
    }

    private void handleReload(CommandSender sender) {
        if (!plugin.getPermissionManager().hasPermission(sender, "selverel.reload")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission to reload.");
            return;
        }

        // saveIfDirty runs before the player data manager's reload, so changes it still marks as
        // dirty are written first; the scoreboard task is started only after config, player data
        // and leaderboards have been reloaded.
        plugin.getPlayerDataManager().saveIfDirty();
        plugin.getConfigManager().reload();
        plugin.getPlayerDataManager().reload();
        plugin.getLeaderboardManager().loadAll();
        plugin.getScoreboardTask().start();

        sender.sendMessage(PREFIX + ChatColor.GREEN + "Configuration reloaded.");
    }

    private void handleStatus(CommandSender sender) {
        if (!plugin.getPermissionManager().hasPermission(sender, "selverel.status")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission to check status.");
            return;
        }

        sender.sendMessage(PREFIX + ChatColor.GOLD + "SelveRel status:");
        sender.sendMessage("  Leaderboards: " + plugin.getLeaderboardManager().getAll().size());
        sender.sendMessage("  Update interval: " + plugin.getConfigManager().getUpdateInterval() + " ticks");
        sender.sendMessage("  Animation: " + (plugin.getConfigManager().isAnimationEnabled() ? "enabled" : "disabled"));
        sender.sendMessage("  Default enabled: " + plugin.getConfigManager().isDefaultEnabled());
    }

    /**
     * Any second word other than list, delete or edit is taken as the name of a new board, so
     * boards named list, delete or edit can't be created here; permission is checked inside each
     * branch.
     */
    private void handleLeaderboard(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(PREFIX + "Usage: /csb leaderboard <list|delete|edit|<name>>");
            return;
        }

        String sub = args[1].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "list" -> handleLeaderboardList(sender);
            case "delete" -> handleLeaderboardDelete(sender, args);
            case "edit" -> handleLeaderboardEdit(sender, args);
            default -> handleLeaderboardCreate(sender, args);
        }
    }

    private void handleLeaderboardList(CommandSender sender) {
        if (!requireUsePermission(sender)) return;
        sender.sendMessage(plugin.getLeaderboardManager().formatList());
    }

    private void handleLeaderboardDelete(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(PREFIX + "Usage: /csb leaderboard delete <name>");
            return;
        }
        // Usage is checked before admin permission, so anyone who leaves out the name sees the
        // usage text; delete is only called for a name that get found.
        if (!requireAdmin(sender)) return;

        String name = args[2];
        Leaderboard lb = plugin.getLeaderboardManager().get(name);
        if (lb == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Leaderboard '" + name + "' not found.");
            return;
        }

        plugin.getLeaderboardManager().delete(name);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' deleted.");
    }

    private void handleLeaderboardCreate(CommandSender sender, String[] args) {
        // Reconstruct args with proper handling of quoted strings
        String[] parsed = mergeQuoted(args);
        // Null means a token opened a quote that no later token closed, e.g. leaderboard top
        // "Kills Deaths.
        if (parsed == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Error: Unterminated quote in command.");
            return;
        }

        // After merging, index 0 is "leaderboard", 1 the name and 2 the line text: leaderboard top
        // "Kills|Deaths" world gives [leaderboard, top, Kills|Deaths, world], and options start at
        // index 3.
        if (parsed.length < 3) {
            sender.sendMessage(PREFIX + "Usage: /csb leaderboard <name> \"<line1|line2|line3>\" [world...] [local|player:<name>] [size:X] [priority:X] [color...]");
            return;
        }

        // Admin permission is checked after the syntax checks, so quote and usage errors reach
        // senders without it first.
        if (!requireAdmin(sender)) return;

        String name = parsed[1];

        // A name must be one or more ASCII letters, digits, underscores or hyphens; a quoted name
        // with a space, such as "my board", fails here.
        if (!name.matches("[a-zA-Z0-9_\\-]+")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Invalid leaderboard name. Use letters, numbers, '_' and '-'.");
            return;
        }

        // A taken name is rejected before any options are parsed, so no option errors are reported
        // for it.
        if (plugin.getLeaderboardManager().get(name) != null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Leaderboard '" + name + "' already exists.");
            return;
        }

        String linesArg = parsed[2];
        // The pipe is escaped because split takes a regex; limit -1 keeps empty pieces, so
        // "Top||Kills|" gives four lines: "Top", "", "Kills", "".
        List<String> lines = new ArrayList<>(Arrays.asList(linesArg.split("\\|", -1)));

        // Parse remaining options
        ParseResult result = parseOptions(sender, parsed, 3);
        // parseOptions has already sent its error message when it returns null, so this only
        // stops.
        if (result == null) return;

        // Validate combinations
        if (result.allWorlds && !result.worlds.isEmpty()) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use [0] (all worlds) together with specific worlds.");
            return;
        }
        if (result.mode == Leaderboard.Mode.LOCAL && result.playerName != null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use 'local' together with 'player:<name>'.");
            return;
        }

        Leaderboard lb = new Leaderboard(name);
        lb.setLines(lines);

        // Set worlds
        if (result.allWorlds) {
            // [0] is stored as an empty world list; the final else writes the same empty list for
            // local or player boards given without worlds.
            lb.setWorlds(new ArrayList<>());
        } else if (!result.worlds.isEmpty()) {
            lb.setWorlds(result.worlds);
        } else if (result.mode != Leaderboard.Mode.LOCAL && result.mode != Leaderboard.Mode.PLAYER) {
            // A NORMAL board without world arguments takes the sender's current world, so only a
            // player may leave worlds out; console must name a world or use [0].
            if (!(sender instanceof Player player)) {
                sender.sendMessage(PREFIX + ChatColor.RED + "You must specify a world when creating from console.");
                return;
            }
            lb.setWorlds(new ArrayList<>(List.of(player.getWorld().getName())));
        } else {
            lb.setWorlds(new ArrayList<>());
        }

        lb.setMode(result.mode);
        lb.setPlayerName(result.playerName);

        // Size
        if (!result.sizeSpecified) {
            // Without size:X the config's default size string goes through the same parser; "auto"
            // gives -1, and an invalid default also ends as -1, e.g. "20" → null → -1.
            String def = plugin.getConfigManager().getDefaultSize();
            Integer parsedDefault = parseSize(def);
            lb.setSize(parsedDefault != null ? parsedDefault : -1);
        } else {
            lb.setSize(result.size);
        }

        // Priority
        if (!result.prioritySpecified) {
            lb.setPriority(plugin.getConfigManager().getDefaultPriority());
        } else {
            lb.setPriority(result.priority);
        }

        // Colors keep the order and duplicates typed, e.g. "3 3 7" stores [3, 3, 7].
        lb.setColors(result.colors);
        plugin.getLeaderboardManager().create(lb);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' created.");
    }

    private void handleLeaderboardEdit(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> [info|text|worlds|local|normal|player|size|priority|colors]");
            return;
        }
        // As with delete, syntax is checked before admin permission; edit with only a name prints
        // the board's info and changes nothing.
        if (!requireAdmin(sender)) return;

        String name = args[2];
        Leaderboard lb = plugin.getLeaderboardManager().get(name);
        if (lb == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Leaderboard '" + name + "' not found.");
            return;
        }

        if (args.length < 4) {
            sender.sendMessage(lb.toInfoString());
            return;
        }

        // Every branch that rejects input returns before any setter runs, so an invalid edit
        // leaves the board unchanged and unsaved.
        String prop = args[3].toLowerCase(Locale.ROOT);
        switch (prop) {
            case "info" -> sender.sendMessage(lb.toInfoString());
            case "text" -> {
                // Quotes are merged over the whole array, so the text is at index 4 after
                // leaderboard, edit, name and text: edit top text "A|B C" gives parsed[4] = "A|B
                // C".
                String[] parsed = mergeQuoted(args);
                if (parsed == null) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Error: Unterminated quote in command.");
                    return;
                }
                if (parsed.length < 5) {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> text \"<line1|line2|...>\"");
                    return;
                }
                // As in creation, limit -1 keeps empty lines, and the new list replaces the old
                // lines in full.
                List<String> lines = new ArrayList<>(Arrays.asList(parsed[4].split("\\|", -1)));
                lb.setLines(lines);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' lines updated.");
            }
            case "worlds", "world" -> {
                List<String> worlds = new ArrayList<>();
                boolean all = false;
                // Raw arguments from index 4 are used with no quote merging; each must resolve
                // through Bukkit.getWorld, and the name stored comes from World.getName rather
                // than the typed text.
                for (int i = 4; i < args.length; i++) {
                    String arg = args[i];
                    if (arg.equalsIgnoreCase("[0]")) {
                        all = true;
                        continue;
                    }
                    World world = Bukkit.getWorld(arg);
                    if (world == null) {
                        sender.sendMessage(PREFIX + ChatColor.RED + "World '" + arg + "' not found.");
                        return;
                    }
                    worlds.add(world.getName());
                }
                // Mixing "world [0]" is rejected; no arguments at all reach the usage message
                // below without saving.
                if (all && !worlds.isEmpty()) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use [0] together with specific worlds.");
                    return;
                }
                if (all) {
                    lb.setWorlds(new ArrayList<>());
                } else if (!worlds.isEmpty()) {
                    lb.setWorlds(worlds);
                } else {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> worlds <world...| [0]>");
                    return;
                }
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' worlds updated.");
            }
            // Switching to LOCAL or NORMAL clears the player name, while worlds, size, priority
            // and colors stay as they were.
            case "local" -> {
                lb.setMode(Leaderboard.Mode.LOCAL);
                lb.setPlayerName(null);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' set to LOCAL mode.");
            }
            case "normal" -> {
                lb.setMode(Leaderboard.Mode.NORMAL);
                lb.setPlayerName(null);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' set to NORMAL mode.");
            }
            case "player" -> {
                if (args.length < 5) {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> player <playerName|none>");
                    return;
                }
                String playerName = args[4];
                // "none", in any case, returns the board to NORMAL; any other name must belong to
                // an online player or a cached offline player who has joined before, and is stored
                // as typed.
                if (playerName.equalsIgnoreCase("none")) {
                    lb.setMode(Leaderboard.Mode.NORMAL);
                    lb.setPlayerName(null);
                } else {
                    if (!playerExists(playerName)) {
                        sender.sendMessage(PREFIX + ChatColor.RED + "Player '" + playerName + "' has never played on this server.");
                        return;
                    }
                    lb.setMode(Leaderboard.Mode.PLAYER);
                    lb.setPlayerName(playerName);
                }
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' player updated.");
            }
            case "size" -> {
                if (args.length < 5) {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> size <1-15|auto>");
                    return;
                }
                // parseSize maps "auto" to -1 and accepts only 1 to 15, so "0" and "16" are
                // rejected here.
                Integer size = parseSize(args[4]);
                if (size == null) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Invalid size. Use 1-15 or 'auto'.");
                    return;
                }
                lb.setSize(size);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' size updated.");
            }
            case "priority" -> {
                if (args.length < 5) {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> priority <number>");
                    return;
                }
                // parseInt gives null for non-numbers and values outside the int range; negative
                // numbers parse but are refused, so "-5" and "abc" both fail.
                Integer priority = parseInt(args[4]);
                if (priority == null || priority < 0) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Invalid priority. Use a non-negative number.");
                    return;
                }
                lb.setPriority(priority);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' priority updated.");
            }
            case "colors", "color" -> {
                List<Integer> colors = new ArrayList<>();
                for (int i = 4; i < args.length; i++) {
                    String arg = args[i];
                    // The digits-only check runs before parsing, so "+3" and "-1" are refused even
                    // though Integer.parseInt would accept them.
                    if (!arg.matches("[0-9]+")) {
                        sender.sendMessage(PREFIX + ChatColor.RED + "Invalid color '" + arg + "'. Use 0-15.");
                        return;
                    }
                    // A digit string too long for an int makes parseInt return null, so
                    // "99999999999" is refused like "16".
                    Integer color = parseInt(arg);
                    if (color == null || color < 0 || color > 15) {
                        sender.sendMessage(PREFIX + ChatColor.RED + "Invalid color '" + arg + "'. Use 0-15.");
                        return;
                    }
                    colors.add(color);
                }
                // With no color arguments only usage is shown; otherwise the new list replaces the
                // old one, duplicates included.
                if (colors.isEmpty()) {
                    sender.sendMessage(PREFIX + "Usage: /csb leaderboard edit <name> colors <0-15...>");
                    return;
                }
                lb.setColors(colors);
                plugin.getLeaderboardManager().save(lb);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Leaderboard '" + name + "' colors updated.");
            }
            default -> sender.sendMessage(PREFIX + "Unknown property. Use: info, text, worlds, local, normal, player, size, priority, colors");
        }
    }

    private void handlePermissions(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(PREFIX + "Usage: /csb permissions <player> <on|off>");
            return;
        }

        // The usage check comes before the permission check; args[1] is the target name and
        // args[2] the state, matched in any case.
        if (!plugin.getPermissionManager().hasPermission(sender, "selverel.permissions")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission to manage SelveRel permissions.");
            return;
        }

        String playerName = args[1];
        String state = args[2].toLowerCase(Locale.ROOT);
        if (!state.equals("on") && !state.equals("off")) {
            sender.sendMessage(PREFIX + "Usage: /csb permissions <player> <on|off>");
            return;
        }

        // An online player is looked up by exact name first, then the server's offline-player
        // cache; an uncached or never-joined name is refused, so no UUID is made up for an unknown
        // name.
        Player target = Bukkit.getPlayerExact(playerName);
        UUID uuid;
        if (target != null) {
            uuid = target.getUniqueId();
        } else {
            OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(playerName);
            if (cached == null || !cached.hasPlayedBefore()) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Player '" + playerName + "' has never played on this server.");
                return;
            }
            uuid = cached.getUniqueId();
        }

        boolean value = state.equals("on");
        // Only "selverel.use" is set, the node requireUsePermission checks for on, off, toggle and
        // leaderboard list.
        plugin.getPermissionManager().setPermission(uuid, "selverel.use", value);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "SelveRel access for '" + playerName + "' set to " + state.toUpperCase(Locale.ROOT) + ".");
    }

    // --- Helper parsing data holder ---
    private static final class ParseResult {
        /**
         * World names from arguments, in typed order, duplicates kept.
         */
        final List<String> worlds = new ArrayList<>();
        /**
         * Set by [0]; parseOptions refuses it together with any named world.
         */
        boolean allWorlds = false;
        /**
         * Starts as NORMAL; local and player:<name> each refuse the other.
         */
        Leaderboard.Mode mode = Leaderboard.Mode.NORMAL;
        String playerName = null;
        /**
         * -1 is also what size:auto parses to, so sizeSpecified, not this value, shows whether a
         * size was given.
         */
        int size = -1;
        boolean sizeSpecified = false;
        /**
         * Paired with prioritySpecified so an explicit priority:0 overrides the config default.
         */
        int priority = 0;
        boolean prioritySpecified = false;
        final List<Integer> colors = new ArrayList<>();
    }

    /**
     * Walks args from startIndex and classifies each token by the first rule it matches; the first
     * bad token sends one error and returns null. Repeated size: or priority: tokens overwrite, so
     * the last one wins.
     */
    private ParseResult parseOptions(CommandSender sender, String[] args, int startIndex) {
        ParseResult result = new ParseResult();

        for (int i = startIndex; i < args.length; i++) {
            String arg = args[i];
            String lower = arg.toLowerCase(Locale.ROOT);

            // Branch order decides meaning: "local", "player:", "[0]", "size:", "priority:" and
            // all-digit tokens are claimed before the world lookup, so a world named "local" or
            // "3" can't be chosen by name here.
            if (lower.equals("local")) {
                if (result.mode == Leaderboard.Mode.PLAYER) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use 'local' together with 'player:<name>'.");
                    return null;
                }
                result.mode = Leaderboard.Mode.LOCAL;

            } else if (lower.startsWith("player:")) {
                if (result.mode == Leaderboard.Mode.LOCAL) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use 'player:<name>' together with 'local'.");
                    return null;
                }
                // The prefix is matched on the lowercased token but the name is cut from the
                // original, so "PLAYER:SomeName" stores "SomeName" with its case.
                String playerName = arg.substring("player:".length());
                if (playerName.isEmpty()) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Player name is empty.");
                    return null;
                }
                // A repeated player: token replaces the earlier name once it passes the same
                // existence check.
                if (!playerExists(playerName)) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Player '" + playerName + "' has never played on this server.");
                    return null;
                }
                result.mode = Leaderboard.Mode.PLAYER;
                result.playerName = playerName;

            } else if (lower.equals("[0]")) {
                result.allWorlds = true;

            } else if (lower.startsWith("size:")) {
                // size: and priority: values come from the lowercased token, so "size:AUTO" works
                // like "size:auto".
                Integer size = parseSize(lower.substring("size:".length()));
                if (size == null) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Invalid size. Use size:1-15 or size:auto.");
                    return null;
                }
                result.size = size;
                result.sizeSpecified = true;

            } else if (lower.startsWith("priority:")) {
                Integer priority = parseInt(lower.substring("priority:".length()));
                if (priority == null || priority < 0) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Invalid priority. Use a non-negative number.");
                    return null;
                }
                result.priority = priority;
                result.prioritySpecified = true;

            } else if (arg.matches("[0-9]+")) {
                // The token is digits only here, but parseInt still returns null on int overflow,
                // and that is reported as an invalid color just like 16.
                Integer color = parseInt(arg);
                if (color == null || color < 0 || color > 15) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "Invalid color '" + arg + "'. Use 0-15.");
                    return null;
                }
                result.colors.add(color);

            } else {
                // Assume it's a world name
                World world = Bukkit.getWorld(arg);
                // Any remaining token must be a loaded world; an unknown word such as a typo of
                // "local" ends parsing with a world-not-found error.
                if (world == null) {
                    sender.sendMessage(PREFIX + ChatColor.RED + "World '" + arg + "' not found.");
                    return null;
                }
                result.worlds.add(world.getName());
            }
        }

        // Final validation
        if (result.allWorlds && !result.worlds.isEmpty()) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Cannot use [0] (all worlds) together with specific worlds.");
            return null;
        }

        // The [0] conflict can only be judged after the loop, because [0] may come before or after
        // the world names.
        return result;
    }

    /**
     * "auto" in any case gives -1, 1 to 15 give themselves, and anything else gives null: "7" → 7,
     * "0" → null, "x" → null.
     */
    private Integer parseSize(String val) {
        if (val == null) return null;
        if (val.equalsIgnoreCase("auto")) return -1;
        try {
            int size = Integer.parseInt(val);
            return (size >= 1 && size <= 15) ? size : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns null for anything Integer.parseInt rejects, including empty text and values outside
     * the int range; unlike parseSize it checks no range, so callers do.
     */
    private Integer parseInt(String val) {
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * True for an online player with exactly this name, or a cached offline player who has joined
     * before; names not in the cache count as unknown.
     */
    private boolean playerExists(String name) {
        if (Bukkit.getPlayerExact(name) != null) return true;
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        return cached != null && cached.hasPlayedBefore();
    }

    /**
     * Joins arguments enclosed in matching quotes into one space-separated argument
     * with the quotes removed: ["\"a", "b\""] -> ["a b"].
     * Returns null if there's an unterminated quote.
     */
    static String[] mergeQuoted(String[] args) {
        // buf is non-null only while a quote is open, and quote holds the character that opened
        // it, so a group closes only on a token ending in that same character.
        List<String> out = new ArrayList<>();
        StringBuilder buf = null;
        char quote = '\0';

        for (String arg : args) {
            // Inside an open quote each token is appended after one space until one ends with the
            // opening quote: ["'a", "b", "c'"] gives "a b c".
            if (buf != null) {
                buf.append(' ').append(arg);
                // Empty tokens never close a group; a lone closing quote does, so ["\"x", "\""]
                // gives "x " with a trailing space.
                if (!arg.isEmpty() && arg.charAt(arg.length() - 1) == quote) {
                    out.add(stripQuotes(buf.toString()));
                    buf = null;
                    quote = 0;
                }
                continue;
            }

            // A single token that starts and ends with the same quote, like "\"A|B\"", is
            // unwrapped at once; the length check stops a lone quote from being both ends.
            if (arg.length() >= 2 && isQuote(arg.charAt(0)) && arg.charAt(arg.length() - 1) == arg.charAt(0)) {
                out.add(arg.substring(1, arg.length() - 1));
                continue;
            }

            // A token starting with a quote that doesn't end with it opens a group, and a lone "
            // or ' also opens one; quotes that aren't the first character of a token are left in
            // place.
            if (!arg.isEmpty() && isQuote(arg.charAt(0))) {
                buf = new StringBuilder(arg);
                quote = arg.charAt(0);
                continue;
            }

            out.add(arg);
        }

        // Any group still open after the last token makes the whole call return null.
        if (buf != null) {
            return null; // unterminated quote
        }

        return out.toArray(new String[0]);
    }

    /**
     * Double and single quotes are both accepted, but a group must close with the kind that opened
     * it, so ["\"a", "b'"] stays open and gives null.
     */
    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    /**
     * Removes the leading quote and, when it matches, the trailing one; input from mergeQuoted
     * always starts and ends with the same quote, so the middle is returned.
     */
    private static String stripQuotes(String s) {
        if (s.length() >= 2 && isQuote(s.charAt(0))) {
            char q = s.charAt(0);
            if (s.charAt(s.length() - 1) == q) {
                return s.substring(1, s.length() - 1);
            }
            return s.substring(1);
        }
        return s;
    }

    /**
     * Sends the refusal itself and returns false, so a caller only checks the result and returns.
     */
    private boolean requireUsePermission(CommandSender sender) {
        if (!plugin.getPermissionManager().hasPermission(sender, "selverel.use")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission to use SelveRel.");
            return false;
        }
        return true;
    }

    /**
     * Same pattern as requireUsePermission, for the admin node that guards create, edit and
     * delete.
     */
    private boolean requireAdmin(CommandSender sender) {
        if (!plugin.getPermissionManager().hasPermission(sender, "selverel.admin")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have admin permission.");
            return false;
        }
        return true;
    }

    /**
     * Any sender that isn't a Player, such as the console, gets the refusal, which makes the
     * (Player) casts in on, off and toggle hold.
     */
    private boolean requirePlayer(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "This command can only be used by players.");
            return false;
        }
        return true;
    }

    /**
     * Sent for no arguments and for any unknown first subcommand; it lists the subcommands
     * onCommand routes.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== SelveRel ===");
        sender.sendMessage(ChatColor.YELLOW + "/csb on " + ChatColor.WHITE + "- Enable scoreboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb off " + ChatColor.WHITE + "- Disable scoreboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb toggle " + ChatColor.WHITE + "- Toggle scoreboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb reload " + ChatColor.WHITE + "- Reload configuration");
        sender.sendMessage(ChatColor.YELLOW + "/csb status " + ChatColor.WHITE + "- Show status");
        sender.sendMessage(ChatColor.YELLOW + "/csb leaderboard list " + ChatColor.WHITE + "- List leaderboards");
        sender.sendMessage(ChatColor.YELLOW + "/csb leaderboard <name> \"<lines>\" [world...] [local|player:<name>] [size:X] [priority:X] [color...] " + ChatColor.WHITE + "- Create leaderboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb leaderboard delete <name> " + ChatColor.WHITE + "- Delete leaderboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb leaderboard edit <name> " + ChatColor.WHITE + "- Edit leaderboard");
        sender.sendMessage(ChatColor.YELLOW + "/csb permissions <player> <on|off> " + ChatColor.WHITE + "- Manage player access");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are chosen by position: args.length is the index of the token being typed
        // plus one, and that last token is the partial text passed to filter, e.g. ["lea"] gives
        // "leaderboard".
        if (args.length == 1) {
            List<String> list = List.of("on", "off", "toggle", "reload", "status", "leaderboard", "permissions");
            return filter(list, args[0]);
        }

        if (args[0].equalsIgnoreCase("leaderboard")) {
            if (args.length == 2) {
                List<String> list = new ArrayList<>();
                list.add("list");
                list.add("delete");
                list.add("edit");
                // Existing board names are offered next to list, delete and edit at position 2.
                for (Leaderboard lb : plugin.getLeaderboardManager().getAll()) {
                    list.add(lb.getName());
                }
                return filter(list, args[1]);
            }

            // For delete and edit the third token is an existing board name.
            if (args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("edit")) {
                if (args.length == 3) {
                    List<String> list = new ArrayList<>();
                    for (Leaderboard lb : plugin.getLeaderboardManager().getAll()) {
                        list.add(lb.getName());
                    }
                    return filter(list, args[2]);
                }

                if (args[1].equalsIgnoreCase("edit")) {
                    if (args.length == 4) {
                        return filter(List.of("info", "text", "worlds", "local", "normal", "player", "size", "priority", "colors"), args[3]);
                    }

                    // For edit, position 5 gets property-specific hints; text returns its template
                    // unfiltered, and properties without a case here get none.
                    String prop = args[3].toLowerCase(Locale.ROOT);
                    if (args.length == 5) {
                        List<String> list;
                        switch (prop) {
                            case "text" -> list = List.of("\"line1|line2|line3\"");
                            case "worlds" -> list = filter(getWorldsWithAll(), args[4]);
                            case "player" -> list = filter(List.of("none", "<playerName>"), args[4]);
                            case "size" -> list = filter(List.of("auto", "1", "5", "10", "15"), args[4]);
                            case "priority" -> list = filter(List.of("0", "10", "50", "100", "200"), args[4]);
                            case "colors" -> list = filter(getColors(), args[4]);
                            default -> list = Collections.emptyList();
                        }
                        return list;
                    }

                    // Only worlds and colors take several values, so only they keep suggesting
                    // past the fifth token, filtered by the last one.
                    if (args.length >= 6) {
                        if (prop.equals("worlds")) {
                            return filter(getWorldsWithAll(), args[args.length - 1]);
                        }
                        if (prop.equals("colors")) {
                            return filter(getColors(), args[args.length - 1]);
                        }
                    }
                }
                return Collections.emptyList();
            }

            // Position 3 of a create is the quoted line text; only the template is offered.
            if (args.length == 3) {
                return filter(List.of("\"line1|line2|line3\""), args[2]);
            }

            if (args.length >= 4) {
                List<String> suggestions = getCreateSuggestions(args);
                return filter(suggestions, args[args.length - 1]);
            }
        }

        // Only online player names are offered, though the command itself also accepts cached
        // offline players.
        if (args[0].equalsIgnoreCase("permissions")) {
            if (args.length == 2) {
                List<String> list = new ArrayList<>();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    list.add(player.getName());
                }
                return filter(list, args[1]);
            }
            if (args.length == 3) {
                return filter(List.of("on", "off"), args[2]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> getCreateSuggestions(String[] args) {
        List<String> suggestions = new ArrayList<>();
        boolean all = false;
        boolean hasWorld = false;
        boolean hasLocal = false;
        boolean hasPlayer = false;

        // Scans the raw, unmerged array from index 3, so words inside a line text spread over
        // several tokens are scanned too.
        for (int i = 3; i < args.length; i++) {
            String a = args[i];
            if (a.equalsIgnoreCase("[0]")) {
                all = true;
            } else if (Bukkit.getWorld(a) != null) {
                hasWorld = true;
            } else if (a.equalsIgnoreCase("local")) {
                hasLocal = true;
            } else if (a.toLowerCase(Locale.ROOT).startsWith("player:")) {
                hasPlayer = true;
            }
        }

        // World names and [0] disappear once either has been typed, local and player: only after
        // their own token; size, priority and colors are always offered.
        if (!all && !hasWorld) {
            suggestions.addAll(getWorldsWithAll());
        }
        if (!hasLocal) suggestions.add("local");
        if (!hasPlayer) suggestions.add("player:");
        suggestions.add("size:auto");
        suggestions.add("priority:0");
        suggestions.addAll(getColors());
        return suggestions;
    }

    /**
     * Every loaded world name, then "[0]" for all worlds.
     */
    private List<String> getWorldsWithAll() {
        List<String> list = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            list.add(world.getName());
        }
        list.add("[0]");
        return list;
    }

    /**
     * "0" to "15", the same range the color parsers accept.
     */
    private List<String> getColors() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Case-insensitive prefix match that keeps order; null or empty input returns the options list
     * itself. "TO" keeps "toggle".
     */
    private List<String> filter(List<String> options, String input) {
        if (input == null || input.isEmpty()) return options;
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(option);
            }
        }
        return result;
    }
}
