// Part of the stand-in of the Minecraft server (see README).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    boolean hasPlayedBefore();
}
