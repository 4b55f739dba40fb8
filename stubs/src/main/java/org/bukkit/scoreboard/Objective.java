// Part of the stand-in of the Minecraft server (see README).
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Objective whose methods keep working after unregister, while Paper's throw
 * IllegalStateException.
 */
public class Objective {

    private final Scoreboard scoreboard;
    private final String name;
    Component displayName;
    private DisplaySlot displaySlot;
    final Map<String, Integer> scores = new HashMap<>();

    Objective(Scoreboard scoreboard, String name, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public void unregister() {
        scoreboard.objectives.remove(name);
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
