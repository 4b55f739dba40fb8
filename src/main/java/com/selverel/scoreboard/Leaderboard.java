package com.selverel.scoreboard;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * One sidebar definition: its lines, the worlds it shows in, its mode, size, priority and the
 * colours it cycles through.
 */
public class Leaderboard {

    /** Stored in leaderboards.yml by name(). Only PLAYER carries a player name. */
    public enum Mode { NORMAL, LOCAL, PLAYER }

    private final String name;
    private List<String> lines = new ArrayList<>();
    /** An empty list means every world. */
    private List<String> worlds = new ArrayList<>();
    private Mode mode = Mode.NORMAL;
    private String playerName;
    /** -1 means auto: one row per line. */
    private int size = -1;
    private int priority = 0;
    /** Colour codes 0-15; two or more make the board animate. */
    private List<Integer> colors = new ArrayList<>();
    private int colorIndex = 0;

    public Leaderboard(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public List<String> getWorlds() {
        return worlds;
    }

    public void setWorlds(List<String> worlds) {
        this.worlds = worlds;
    }

    public boolean isAllWorlds() {
        return worlds.isEmpty();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
        // A shorter list starts over from its first colour.
        if (colorIndex >= colors.size()) colorIndex = 0;
    }

    /**
     * Shown to a player in one of its worlds, or in any world when it has none. PLAYER mode shows
     * it to the named player alone, matched in any case.
     */
    public boolean appliesTo(Player player) {
        if (mode == Mode.PLAYER && (playerName == null || !playerName.equalsIgnoreCase(player.getName()))) {
            return false;
        }
        return isAllWorlds() || worlds.contains(player.getWorld().getName());
    }

    /** The current colour code 0-15, or -1 when there are no colours. */
    public int getCurrentColor() {
        return colors.isEmpty() ? -1 : colors.get(colorIndex);
    }

    public boolean hasAnimation() {
        return colors.size() > 1;
    }

    public void advanceColor() {
        if (!colors.isEmpty()) {
            colorIndex = (colorIndex + 1) % colors.size();
        }
    }

    public String toInfoString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SelveRel\n");
        sb.append("Leaderboard: ").append(name).append("\n");
        sb.append("- mode: ").append(mode.name()).append("\n");
        sb.append("- player: ").append(playerName == null ? "none" : playerName).append("\n");
        sb.append("- worlds: ").append(isAllWorlds() ? "[all]" : String.join(", ", worlds)).append("\n");
        sb.append("- size: ").append(size < 0 ? "auto" : String.valueOf(size)).append("\n");
        sb.append("- priority: ").append(priority).append("\n");
        sb.append("- colors: ").append(colors.isEmpty() ? "none" : colors.toString()).append("\n");
        sb.append("- lines:");
        for (String line : lines) {
            sb.append("\n  ").append(line);
        }
        return sb.toString();
    }
}
