/*
 * Cycles the colour of animated leaderboards by counting calls to tick and acting on every
 * configured interval, and maps numeric colour codes to ChatColor values.
 */
package com.selverel.animation;

import com.selverel.SelveRel;
import com.selverel.scoreboard.Leaderboard;

import org.bukkit.ChatColor;

public class AnimationManager {

    /**
     * Sixteen colours indexed 0 to 15 in the order toChatColor uses.
     */
    private static final ChatColor[] COLORS = {
        ChatColor.BLACK,
        ChatColor.DARK_BLUE,
        ChatColor.DARK_GREEN,
        ChatColor.DARK_AQUA,
        ChatColor.DARK_RED,
        ChatColor.DARK_PURPLE,
        ChatColor.GOLD,
        ChatColor.GRAY,
        ChatColor.DARK_GRAY,
        ChatColor.BLUE,
        ChatColor.GREEN,
        ChatColor.AQUA,
        ChatColor.RED,
        ChatColor.LIGHT_PURPLE,
        ChatColor.YELLOW,
        ChatColor.WHITE,
    };

    private final SelveRel plugin;
    private int tick = 0;

    public AnimationManager(SelveRel plugin) {
        this.plugin = plugin;
    }

    /** Advances the colour of animated leaderboards every configured number of ticks. */
    public void tick() {
        if (!plugin.getConfigManager().isAnimationEnabled()) return;

        // The counter advances only while animation is enabled; with an interval of 2,
        // leaderboards change colour on every second call.
        tick++;
        int interval = plugin.getConfigManager().getAnimationInterval();
        if (tick % interval != 0) return;

        for (Leaderboard lb : plugin.getLeaderboardManager().getAll()) {
            if (lb.hasAnimation()) {
                lb.advanceColor();
            }
        }
    }

    /**
     * Out-of-range codes fall back to white, e.g. 3 gives DARK_AQUA but 16 or -1 give WHITE.
     */
    public static ChatColor toChatColor(int code) {
        if (code >= 0 && code < COLORS.length) return COLORS[code];
        return ChatColor.WHITE;
    }
}
