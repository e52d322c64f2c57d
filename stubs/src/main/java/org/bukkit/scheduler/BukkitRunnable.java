// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().schedule(this, delay, period);
    }

    public void cancel() {
        Bukkit.getScheduler().cancel(this);
    }
}
