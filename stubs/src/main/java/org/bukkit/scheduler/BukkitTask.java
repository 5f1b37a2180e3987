// Stand-in for the Bukkit server API: a scheduled task; cancel stops its later runs.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable runnable;
    final long period;
    final boolean async;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long nextRun, long period, boolean async) {
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
        this.async = async;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
