/*
 * Draws a sidebar for each online player from the leaderboard that applies to them, on a repeating
 * scheduler task. Each run advances the animation manager once, then updates every online player.
 * Players who are disabled or match no leaderboard get this class's objective and teams removed.
 * The others get a private scoreboard. Each line is a fixed invisible entry whose visible text
 * sits in the prefix of a team named csb_<index>, so text can change without replacing the scored
 * entry. start begins updates; stop cancels them and clears every online player's board.
 */
package com.selverel.scoreboard;

import com.selverel.SelveRel;
import com.selverel.animation.AnimationManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Updates player scoreboards each tick interval.
 */
public class ScoreboardTask {

    /**
     * Marks boards owned by this class; clearScoreboard and getOrCreateBoard check for it before
     * touching a board.
     */
    private static final String OBJECTIVE_NAME = "csb";
    private static final String TEAM_PREFIX = "csb_";
    /**
     * Caps the sidebar at 15 rows, the number the client shows.
     */
    private static final int MAX_LINES = 15;
    private static final int MAX_TEXT_LENGTH = 256;
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    private final SelveRel plugin;
    private BukkitTask task;

    public ScoreboardTask(SelveRel plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Cancels any running timer first, so calling start twice never leaves two timers updating
        // the same boards.
        stop();
        int interval = plugin.getConfigManager().getUpdateInterval();
        // The configured interval serves as both the first delay and the period, in ticks.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::run, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Loops over a copy of the online-player collection.
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            clearScoreboard(player);
        }
    }

    /**
     * Force a refresh for specific player
     */
    public void refreshPlayer(Player player) {
        updatePlayer(player);
    }

    /**
     * Main update loop
     */
    public void run() {
        // Advances the animation once per run, before any player is drawn, so all players in one
        // run see the same state.
        plugin.getAnimationManager().tick();

        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            updatePlayer(player);
        }
    }

    private void updatePlayer(Player player) {
        if (!plugin.getPlayerDataManager().isEnabled(player.getUniqueId())) {
            clearScoreboard(player);
            return;
        }

        Leaderboard lb = plugin.getLeaderboardManager().findHighestPriority(player);
        if (lb == null) {
            clearScoreboard(player);
            return;
        }

        render(player, lb);
    }

    private void clearScoreboard(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager == null) return;

        Scoreboard scoreboard = player.getScoreboard();
        // Never unregisters anything on the server's main scoreboard, and skips boards without
        // this class's objective.
        if (scoreboard == manager.getMainScoreboard()) return;

        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);
        if (objective == null) return;

        objective.unregister();
        for (Team team : new ArrayList<>(scoreboard.getTeams())) {
            if (team.getName().startsWith(TEAM_PREFIX)) {
                team.unregister();
            }
        }

        player.setScoreboard(manager.getMainScoreboard());
    }

    private Scoreboard getOrCreateBoard(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager == null) return player.getScoreboard();

        Scoreboard current = player.getScoreboard();
        // Reuses the player's board only if it is private and carries this objective; otherwise
        // any other board is replaced with a fresh one.
        if (current != manager.getMainScoreboard() && current.getObjective(OBJECTIVE_NAME) != null) {
            return current;
        }

        Scoreboard board = manager.getNewScoreboard();
        player.setScoreboard(board);
        return board;
    }

    private void render(Player player, Leaderboard lb) {
        Scoreboard scoreboard = getOrCreateBoard(player);
        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);
        if (objective == null) {
            objective = scoreboard.registerNewObjective(OBJECTIVE_NAME, Criteria.DUMMY, Component.text("SelveRel"));
        }
        if (objective.getDisplaySlot() != DisplaySlot.SIDEBAR) {
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        }

        String colorPrefix = getColorPrefix(lb.getCurrentColor());
        objective.displayName(LEGACY.deserialize(colorPrefix + lb.getName()));

        List<String> lines = lb.getLines();
        int lineCount;
        // Auto size with 20 lines shows 15; size 5 with 3 lines shows 5 rows, the last two blank;
        // size 0 removes every line.
        if (lb.getSize() < 0) {
            lineCount = Math.min(MAX_LINES, lines.size());
        } else {
            lineCount = Math.min(MAX_LINES, Math.max(0, lb.getSize()));
        }

        for (int i = 0; i < lineCount; i++) {
            String raw = i < lines.size() ? lines.get(i) : "";
            String resolved = plugin.getPlaceholderManager().resolve(raw, player);
            if (resolved == null) resolved = "";
            String text = colorPrefix + resolved;
            // A line that resolves to nothing becomes a space, so it is drawn as an empty row.
            if (text.isEmpty() || text.equals(colorPrefix)) {
                text = colorPrefix + " ";
            }

            String entry = getEntry(i);
            String teamName = TEAM_PREFIX + i;

            Team team = scoreboard.getTeam(teamName);
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }

            if (!team.hasEntry(entry)) {
                team.addEntry(entry);
            }

            applyTeamText(team, text);
            // Scores count down so the first line sorts to the top: with 4 lines the scores are 4,
            // 3, 2, 1.
            objective.getScore(entry).setScore(lineCount - i);
        }

        // Shrinking from 6 lines to 4 removes csb_4 and csb_5 and their scores; names that do not
        // parse to an index are removed too.
        for (Team team : new ArrayList<>(scoreboard.getTeams())) {
            if (!team.getName().startsWith(TEAM_PREFIX)) continue;
            int index = parseTeamIndex(team.getName());
            if (index < 0 || index >= lineCount) {
                for (String entry : team.getEntries()) {
                    scoreboard.resetScores(entry);
                }
                team.unregister();
            }
        }
    }

    private void applyTeamText(Team team, String text) {
        // Text longer than 256 characters is cut before legacy color codes are parsed.
        String safe = text.length() <= MAX_TEXT_LENGTH ? text : text.substring(0, MAX_TEXT_LENGTH);
        team.prefix(LEGACY.deserialize(safe));
        // The suffix is emptied so the prefix alone forms the line's text.
        team.suffix(Component.empty());
    }

    private int parseTeamIndex(String teamName) {
        // Names that are only the prefix, or end in non-digits, give -1 so render treats them as
        // stale.
        if (teamName.length() <= TEAM_PREFIX.length()) return -1;
        try {
            return Integer.parseInt(teamName.substring(TEAM_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String getColorPrefix(int colorCode) {
        // A negative color code means no color prefix, leaving line text uncolored.
        if (colorCode < 0) return "";
        return AnimationManager.toChatColor(colorCode).toString();
    }

    /**
     * Builds a unique, invisible scoreboard entry for a line index from
     * color codes encoding the index in base 36
     */
    private String getEntry(int index) {
        if (index < 0) return "";
        StringBuilder sb = new StringBuilder();
        // Encodes index + 1, least significant digit first: index 0 gives "§1", index 14 gives
        // "§f", index 35 gives "§0§1".
        for (int n = index + 1; n > 0; n /= 36) {
            sb.append('§');
            int digit = n % 36;
            if (digit < 10) {
                sb.append((char) ('0' + digit));
            } else {
                sb.append((char) ('a' + (digit - 10)));
            }
        }
        return sb.length() > 0 ? sb.toString() : "§c0";
    }
}
