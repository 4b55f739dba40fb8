/*
 * Decides permissions by layering a stored per-player override on top of Bukkit permissions, with
 * the selverel.admin node granting everything.
 */
package com.selverel.permission;

import com.selverel.SelveRel;
import com.selverel.player.PlayerDataManager;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PermissionManager {

    private final SelveRel plugin;
    private final PlayerDataManager playerDataManager;

    public PermissionManager(SelveRel plugin) {
        this.plugin = plugin;
        // Captured once at construction, so PlayerDataManager must already exist on the plugin.
        this.playerDataManager = plugin.getPlayerDataManager();
    }

    public boolean hasPermission(CommandSender sender, String node) {
        // Players use the layered check below; any other sender, such as the console, uses only
        // Bukkit's own check.
        if (sender instanceof Player player) {
            return hasPermission(player, node);
        }
        return sender.hasPermission(node);
    }

    public boolean hasPermission(Player player, String node) {
        if (player.hasPermission("selverel.admin")) return true;
        // A stored value, true or false, takes precedence over the Bukkit permission for the same
        // node.
        if (playerDataManager.containsPermission(player.getUniqueId(), node)) {
            return playerDataManager.hasPermission(player.getUniqueId(), node);
        }
        return player.hasPermission(node);
    }

    public void setPermission(UUID uuid, String node, boolean value) {
        playerDataManager.setPermission(uuid, node, value);
        plugin.getLogger().info("Set permission '" + node + "' = " + value + " for player " + uuid);
    }

    /**
     * Consults only the stored per-player value, ignoring the admin node and Bukkit permissions.
     */
    public boolean hasPlayerPermission(UUID uuid, String node) {
        return playerDataManager.hasPermission(uuid, node);
    }
}
