// Stand-in for the server API: tasks counted in server ticks, run on the ticking thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public synchronized BukkitTask runTask(JavaPlugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 0L, 0L);
    }

    public synchronized BukkitTask runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0L);
    }

    /** A period of zero or less runs the task once; a task always waits for the next tick at least. */
    public synchronized BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        // A period of 0 repeats every tick on a Bukkit server, which turns 0 into 1; here it runs
        // once.
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    /** Moves the server on by one tick and runs, in order, the tasks due by then. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (BukkitTask task : tasks) {
                if (task.dueTick <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (BukkitTask task : due) {
            // A task run earlier in this tick may have cancelled this one.
            if (!task.cancelled) {
                task.runnable.run();
            }
            synchronized (this) {
                if (task.period > 0) {
                    task.dueTick += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }
}
