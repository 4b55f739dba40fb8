/*
 * Keeps player statistics and scoreboards in step with game events: deaths add a death to the
 * victim and a kill to the killing player, joins register the player and refresh their scoreboard,
 * world changes refresh it, and quits flush unsaved data.
 */
package com.selverel.listener;

import com.selverel.SelveRel;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerStatsListener implements Listener {

    private final SelveRel plugin;

    public PlayerStatsListener(SelveRel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        plugin.getPlayerDataManager().addDeath(player.getUniqueId());

        // Only deaths caused by a player have a killer; other deaths count only the victim's
        // death.
        if (player.getKiller() != null) {
            plugin.getPlayerDataManager().addKill(player.getKiller().getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The player record is ensured right away, while the scoreboard refresh is deferred to the
        // next server tick by runTask.
        plugin.getPlayerDataManager().addPlayerIfAbsent(player.getUniqueId());
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Guards against a scoreboard task that was never created because onEnable failed.
            if (plugin.getScoreboardTask() != null) {
                plugin.getScoreboardTask().refreshPlayer(player);
            }
        });
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        plugin.getScoreboardTask().refreshPlayer(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Persist any unsaved in-memory data promptly on disconnect.
        plugin.getPlayerDataManager().saveIfDirty();
    }
}
