// Stand-in for the server API: a task that BukkitScheduler runs once or repeats.
package org.bukkit.scheduler;

/**
 * Unlike Bukkit's BukkitTask interface, this offers only cancel.
 */
public final class BukkitTask {
    final Runnable runnable;
    final long period;
    long dueTick;
    boolean cancelled;

    BukkitTask(Runnable runnable, long dueTick, long period) {
        this.runnable = runnable;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
