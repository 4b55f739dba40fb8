// Part of the stand-in of the Minecraft server (see README): a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable runnable;
    /** Ticks between runs; 0 runs once. */
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
