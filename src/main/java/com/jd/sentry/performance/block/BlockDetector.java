/*
 * Installs itself as the main looper's message logger, so the looper calls println before and
 * after each message. The start line schedules a sample of the main thread's stack at four fifths
 * of the threshold, on a daemon thread. The end line cancels that sample and measures the message.
 * When the message reached the threshold, a stack was captured and the filter accepts that stack,
 * a record goes to the memory cache. The scene is the class name of the last resumed activity, set
 * only through the lifecycle callbacks.
 */
package com.jd.sentry.performance.block;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Printer;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.block.cache.BlockCacheMemory;
import com.jd.sentry.performance.block.cache.BlockPoolParams;
import com.jd.sentry.performance.block.filter.BlockFilter;
import com.jd.sentry.performance.block.model.BlockRecord;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Watches the main looper's messages: one that runs past the block threshold has its stack
 * sampled while stuck and, when the stack holds a keyword, is pooled for reporting.
 */
public class BlockDetector implements Printer, Application.ActivityLifecycleCallbacks {

    private static BlockDetector instance;

    /**
     * Pool of pending records, sized and timed by Configuration defaults and woken when the
     * sampler is first created.
     */
    private final BlockCacheMemory cache = new BlockCacheMemory(new BlockPoolParams(
            Configuration.DEFAULT_MEMORYPOOL_PARAMS_MAXSIZE, Configuration.DEFAULT_MEMORYPOOL_PARAMS_DELAY_TIME));
    /**
     * Null until start; println ignores every line before that.
     */
    private ScheduledExecutorService sampler;
    private ScheduledFuture<?> pendingSample;
    private volatile String scene = "";
    /**
     * Written and read only in println, on the looper's thread.
     */
    private long dispatchStart;
    /**
     * Volatile because the sampler thread writes it and the looper thread reads it; cleared at
     * each message start so that a stack from an earlier message is never counted.
     */
    private volatile String stuckStack;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            // Walks the main thread's stack from the sampler thread, one frame per line, while the
            // message is still running.
            for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append(e.toString()).append('\n');
            }
            stuckStack = sb.toString();
        }
    };

    public static synchronized BlockDetector getInstance() {
        if (instance == null) {
            instance = new BlockDetector();
        }
        return instance;
    }

    /**
     * Only the first call creates the sampler and wakes the cache; every call installs the logger
     * again, replacing any other logger set on the main looper.
     */
    public void start() {
        if (sampler == null) {
            sampler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BlockDetector");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            cache.wakeUp();
        }
        Looper.getMainLooper().setMessageLogging(this);
    }

    private long threshold() {
        return Sentry.getSentryConfig().getBlockContext().getThreshold();
    }

    @Override
    public void println(String x) {
        // Checked on every line, so turning block detect off in the config stops recording without
        // removing the logger.
        if (!Sentry.getSentryConfig().isEnableBlockDetect() || sampler == null || x == null) {
            return;
        }
        // The looper starts its dispatch line with >>>>> and its finish line with <<<<<; any other
        // line is ignored.
        if (x.startsWith(">>>>>")) {
            dispatchStart = System.nanoTime();
            stuckStack = null;
            // Sampling before the threshold catches the stack while the message is still stuck;
            // with a threshold of 500 ms, the sample runs at 500*4/5 = 400 ms.
            pendingSample = sampler.schedule(sampleTask, threshold() * 4 / 5, TimeUnit.MILLISECONDS);
        } else if (x.startsWith("<<<<<")) {
            if (pendingSample != null) {
                // cancel(false) lets a sample that is already running finish, so a stack taken at
                // the very end can still be used.
                pendingSample.cancel(false);
            }
            // Nanoseconds become milliseconds: 650,000,000 ns gives 650 ms, which meets a 500 ms
            // threshold.
            long cost = (System.nanoTime() - dispatchStart) / 1000000L;
            String stack = stuckStack;
            // A message that ends before its sample runs has no stack, so only messages that
            // lasted at least the full threshold, with a stack taken after four fifths of it, are
            // pooled.
            if (cost >= threshold() && stack != null && BlockFilter.getInstance().isBlocked(stack)) {
                cache.add(new BlockRecord(scene, cost, stack));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        scene = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
