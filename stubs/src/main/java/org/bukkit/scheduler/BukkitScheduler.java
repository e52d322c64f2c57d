// Stand-in for the Bukkit API, written for this project; not the real one.
// Ticks are counted by the server, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    // For each task: the tick it runs next, and its period (0 to run once).
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(task, 0, 0);
    }

    /** The task runs after delay ticks, but not before the next tick, then every period ticks. */
    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + Math.max(delay, 1), period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    public void tick() {
        currentTick++;
        for (Runnable task : new ArrayList<>(tasks.keySet())) {
            long[] timing = tasks.get(task);
            if (timing == null || timing[0] > currentTick) continue;
            if (timing[1] > 0) timing[0] += timing[1];
            else tasks.remove(task);
            task.run();
        }
    }
}
