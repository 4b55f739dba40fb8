// Part of the stand-in of the Minecraft server (see README): entries shown with a prefix and suffix.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

/**
 * Team of scoreboard entries; addEntry leaves the entry in any other team, whereas the real server
 * moves it out of its previous team.
 */
public class Team {

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    Component prefix = Component.empty();
    Component suffix = Component.empty();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public Set<String> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    public void suffix(Component suffix) {
        this.suffix = suffix;
    }
}
