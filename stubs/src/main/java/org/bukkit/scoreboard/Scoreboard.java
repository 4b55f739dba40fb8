// Part of the stand-in of the Minecraft server (see README): objectives, scores and teams.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class Scoreboard {

    final Map<String, Objective> objectives = new HashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    /**
     * What a player sees in the sidebar, as legacy text: the title, then each row from the highest
     * score down, a row being its team's prefix, the entry and the suffix, or the entry alone outside
     * a team. Colour codes that colour no character are dropped, as a player doesn't see them.
     * Null when no objective is in the sidebar. The server's own part, not a Paper member.
     */
    public List<String> sidebar() {
        LegacyComponentSerializer legacy = LegacyComponentSerializer.legacySection();
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() != DisplaySlot.SIDEBAR) continue;
            List<String> rows = new ArrayList<>();
            rows.add(legacy.serialize(objective.displayName));
            objective.scores.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                    .forEach(score -> rows.add(rowText(legacy, score.getKey())));
            return rows;
        }
        return null;
    }

    private String rowText(LegacyComponentSerializer legacy, String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return legacy.serialize(legacy.deserialize(
                        legacy.serialize(team.prefix) + entry + legacy.serialize(team.suffix)));
            }
        }
        return entry;
    }
}
