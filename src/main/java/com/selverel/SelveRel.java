/*
 * Bukkit plugin entry point that builds every manager in a fixed order, wires the csb command and
 * the stats listener, loads leaderboards, starts the scoreboard task and schedules periodic
 * player-data saves. On shutdown it stops the task and then saves player and leaderboard data.
 * Other classes reach the managers through the static instance and its getters, which stay null
 * until onEnable assigns them.
 */
package com.selverel;

import com.selverel.animation.AnimationManager;
import com.selverel.command.SelveRelCommand;
import com.selverel.config.ConfigManager;
import com.selverel.listener.PlayerStatsListener;
import com.selverel.permission.PermissionManager;
import com.selverel.placeholder.PlaceholderManager;
import com.selverel.player.PlayerDataManager;
import com.selverel.scoreboard.LeaderboardManager;
import com.selverel.scoreboard.ScoreboardTask;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class SelveRel extends JavaPlugin {

    /**
     * Assigned first in onEnable, before any manager is constructed, so code run from those
     * constructors can already call getInstance.
     */
    private static SelveRel instance;

    private ConfigManager configManager;
    private PlayerDataManager playerDataManager;
    private PermissionManager permissionManager;
    private PlaceholderManager placeholderManager;
    private LeaderboardManager leaderboardManager;
    private AnimationManager animationManager;
    private ScoreboardTask scoreboardTask;

    @Override
    public void onEnable() {
        instance = this;

        try {
            // Writes the bundled config.yml only when none exists yet, and must run before
            // ConfigManager captures getConfig.
            saveDefaultConfig();

            configManager = new ConfigManager(this);
            playerDataManager = new PlayerDataManager(this);
            permissionManager = new PermissionManager(this);
            placeholderManager = new PlaceholderManager(this);
            leaderboardManager = new LeaderboardManager(this);
            animationManager = new AnimationManager(this);
            scoreboardTask = new ScoreboardTask(this);

            // One SelveRelCommand object serves as both executor and tab completer for csb.
            SelveRelCommand command = new SelveRelCommand(this);
            PluginCommand csbCommand = getCommand("csb");
            if (csbCommand != null) {
                csbCommand.setExecutor(command);
                csbCommand.setTabCompleter(command);
            } else {
                getLogger().warning("Command 'csb' not found in plugin.yml");
            }

            getServer().getPluginManager().registerEvents(new PlayerStatsListener(this), this);

            leaderboardManager.loadAll();
            scoreboardTask.start();

            // Dirty-aware periodic save of player data (every 5 seconds).
            getServer().getScheduler().runTaskTimer(this, () -> playerDataManager.saveIfDirty(), 100L, 100L);

            getLogger().info("SelveRel v" + getDescription().getVersion() + " enabled.");
        } catch (Exception e) {
            getLogger().severe("Failed to enable SelveRel: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each field is null-checked because a failed onEnable can leave any of them unassigned; the
     * scoreboard task is stopped before data is saved.
     */
    @Override
    public void onDisable() {
        if (scoreboardTask != null) {
            scoreboardTask.stop();
        }
        if (playerDataManager != null) {
            playerDataManager.saveAll();
        }
        if (leaderboardManager != null) {
            leaderboardManager.saveAll();
        }
        getLogger().info("SelveRel disabled.");
    }

    /**
     * Returns null until onEnable has run.
     */
    public static SelveRel getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public ScoreboardTask getScoreboardTask() {
        return scoreboardTask;
    }
}
