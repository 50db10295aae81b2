/*
 * Process-wide single worker thread; callers submit Runnables through the shared instance.
 */
package com.jd.sentry.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background work (report building) off the main thread, one task at a time.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * With one thread, tasks run in submission order and never overlap; the daemon flag means this
     * thread never keeps the VM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SentryTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // The queue is unbounded; if a task throws, its worker ends and the executor starts a
        // fresh thread for the next task.
        executor.execute(task);
    }
}
