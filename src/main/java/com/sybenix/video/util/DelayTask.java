/*
 * Runs repeating work on one shared daemon thread named DelayTask, so each task scheduled here
 * waits its turn and a slow run holds back the others.
 */
package com.sybenix.video.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs tasks repeatedly on a background thread; the caller cancels them through the future. */
public class DelayTask {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "DelayTask");
                    // As a daemon, the thread never keeps the process from exiting.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static ScheduledFuture<?> startTaskAtFixedRate(long initialDelay, long period, TimeUnit unit,
                                                          Runnable task) {
        // A run that overruns its next due time delays that run rather than overlapping it, and a
        // run that throws stops all later runs.
        return EXECUTOR.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
