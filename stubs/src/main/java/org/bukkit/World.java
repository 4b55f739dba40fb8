// Part of the stand-in of the Minecraft server (see README): a world whose time advances with the ticks.
package org.bukkit;

public class World {

    private final String name;
    long time;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
