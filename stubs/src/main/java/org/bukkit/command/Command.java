// Part of the stand-in of the Minecraft server (see README).
package org.bukkit.command;

public class Command {
}
