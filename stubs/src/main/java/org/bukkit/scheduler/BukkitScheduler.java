package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: asynchronous tasks run on threads of their own.
 */
public class BukkitScheduler {

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		executor.execute(task);
	}

	/** Takes no more tasks and waits for the running ones. */
	public void shutdown() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}
}
