// Part of the stand-in of the Minecraft server (see README); the server implements it.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends OfflinePlayer, CommandSender {

    String getName();

    World getWorld();

    int getPing();

    double getHealth();

    int getLevel();

    int getTotalExperience();

    Player getKiller();

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);
}
