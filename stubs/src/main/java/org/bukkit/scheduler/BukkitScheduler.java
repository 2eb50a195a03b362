// Stand-in (stubs/) of Bukkit's scheduler: repeating tasks run as the host advances ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<RepeatingTask> tasks = new ArrayList<>();
    private long currentTick;

    private static final class RepeatingTask {
        private final Runnable task;
        private final long period;
        private long nextRun;

        private RepeatingTask(Runnable task, long nextRun, long period) {
            this.task = task;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new RepeatingTask(task, currentTick + delay, Math.max(1, period)));
    }

    /** Advances the server by the given number of ticks, running every task that falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (RepeatingTask task : tasks) {
                if (task.nextRun <= currentTick) {
                    task.task.run();
                    task.nextRun += task.period;
                }
            }
        }
    }
}
