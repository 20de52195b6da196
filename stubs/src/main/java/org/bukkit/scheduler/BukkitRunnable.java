// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    /**
     * Rescheduling re-times the task; Bukkit throws when it is already scheduled.
     */
    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        plugin.getServer().schedule(this, delay);
        return this;
    }

    public BukkitTask runTask(JavaPlugin plugin) {
        return runTaskLater(plugin, 0);
    }

    public void cancel() {
        Bukkit.getServer().cancel(this);
    }
}
