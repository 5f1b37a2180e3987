// Stand-in for the Bukkit server API: the task scheduler. Sync tasks run on the server thread
// inside tick(), one tick at a time; async ones run on a pool thread, timers started by tick().
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });
    private final Logger logger;
    private long currentTick;

    public BukkitScheduler(Logger logger) { this.logger = logger; }

    private BukkitTask schedule(Runnable r, long delay, long period, boolean async) {
        BukkitTask task = new BukkitTask(r, currentTick + Math.max(1, delay), period, async);
        tasks.add(task);
        return task;
    }

    /** Runs on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable r) { return schedule(r, 1, 0, false); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable r, long delay, long period) {
        return schedule(r, delay, Math.max(1, period), false);
    }

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable r, long delay, long period) {
        return schedule(r, delay, Math.max(1, period), true);
    }

    /** Starts at once on a pool thread. */
    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable r) {
        BukkitTask task = new BukkitTask(r, currentTick, 0, true);
        pool.execute(() -> run(task));
        return task;
    }

    private void run(BukkitTask task) {
        try {
            if (!task.isCancelled()) task.runnable.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Task threw an exception", t);
        }
    }

    /** One server tick: every sync task due now runs here, every async one due now starts. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                tasks.remove(task);
                continue;
            }
            if (task.nextRun > currentTick) continue;
            if (task.period > 0) task.nextRun += task.period;
            else tasks.remove(task);
            if (task.async) pool.execute(() -> run(task));
            else run(task);
        }
    }

    /** Lets running async tasks finish, for a few seconds at most. */
    public void shutdown() {
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
