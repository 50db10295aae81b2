/*
 * Measures frame rate and dropped frames by chaining Choreographer frame callbacks and counting
 * only the intervals in which the watched activity's decor view actually drew. start() must run on
 * the main thread to bind the choreographer and begin the callback chain. watchActivity() hooks
 * onDraw, which sets drawPending so the next doFrame records the interval since the previous
 * frame. Intervals in milliseconds collect in a list guarded by a lock on the class object. Once
 * their sum reaches the configured frame threshold, computeStats runs on the task executor, swaps
 * the list out, buckets each interval by dropped frames and reports fps with per-bucket counts.
 */
package com.jd.sentry.performance.activity.core.trace;

import android.annotation.TargetApi;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.ViewTreeObserver;

import com.jd.sentry.Sentry;
import com.jd.sentry.monitor.MonitorSwitch;
import com.jd.sentry.performance.activity.core.ActivityTraceManager;
import com.jd.sentry.performance.activity.core.ActivityPerfContext;
import com.jd.sentry.performance.activity.report.PerformanceReporter;
import com.jd.sentry.util.Log;
import com.jd.sentry.util.TaskExecutor;
import com.jd.sentry.util.ThreadUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * FrameTrace for fps value.
 */
@TargetApi(16)
public class FrameTrace implements Choreographer.FrameCallback, ViewTreeObserver.OnDrawListener {

    public static final String TAG = FrameTrace.class.getSimpleName();
    /**
     * Timestamp of the previous frame callback in nanoseconds; zero means there is no baseline, so
     * the next doFrame only stores its time.
     */
    private long lastFrameNanos;
    /**
     * Running total in milliseconds of the intervals in frameIntervals, reset to zero whenever
     * computeStats takes the list.
     */
    private float frameTimeSum;
    /**
     * Created in start(), so recordFrame and computeStats need start() to have run once;
     * computeStats replaces it rather than clearing it.
     */
    private LinkedList<Float> frameIntervals;

    private String scene;
    /**
     * Starts true, so doFrame ignores callbacks until start() clears it.
     */
    private volatile boolean stopped = true;
    private boolean initialized;
    private Choreographer choreographer;

    /**
     * Set by onDraw and cleared at the end of each measured doFrame, so an interval counts only if
     * a draw happened since the last frame callback.
     */
    private boolean drawPending = false;
    /**
     * True after unwatchActivity and false after watchActivity; while true, intervals are not
     * recorded even if a draw is pending.
     */
    private boolean drawing = false;

    private static FrameTrace instance;

    private FrameTrace() {
    }

    public static synchronized FrameTrace getInstance() {
        if (instance == null) {
            instance = new FrameTrace();
        }
        return instance;
    }

    /**
     * 记录帧信息
     *
     * @param frameNanos 帧回调发生时的时间
     */
    private void recordFrame(long frameNanos) {
        // doFrame calls this only when lastFrameNanos is positive and not later than frameNanos,
        // so diff is never negative.
        long diff = frameNanos - lastFrameNanos;
        Log.d(TAG, "handleDoFrame offset : " + diff);
        // 5 * 1000 * 1000 * 1000L is five seconds in nanoseconds; the leading products fit in int
        // and the trailing L makes the last multiply long.
        if (diff >= 5 * 1000 * 1000 * 1000L) {
            Log.w(TAG, "[handleDoFrame] WARNING drop frame! offset: " + diff + " ,scene: " + scene);
        }
        // Same lock computeStats uses to swap the list, so an add always lands in the list that
        // has not yet been taken.
        synchronized (this.getClass()) {
            if (!TextUtils.isEmpty(scene)) {
                // A diff of 33,000,000 ns adds 33.0 ms; nothing is stored while the scene is null
                // or empty.
                float diffMs = nanosToMillis(diff);
                frameTimeSum += diffMs;
                frameIntervals.add(diffMs);

                // The check runs after the add, so the interval that crosses the threshold is part
                // of the submitted batch.
                if (frameTimeSum >= getFrameThreshold()) {
                    submitStats();
                }
            }
        }
    }

    private float nanosToMillis(long nanos) {
        return nanos / 1000000f;
    }

    private int getFrameThreshold() {
        return Sentry.getSentryConfig().getActivityPerfContext().getFrameThreshold();
    }

    private void submitStats() {
        TaskExecutor.getInstance().execute(statsTask);
    }

    /**
     * A single shared Runnable; if a run finds the list already emptied by an earlier run,
     * computeStats returns without reporting.
     */
    private Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            computeStats();
        }
    };

    private void computeStats() {
        LinkedList<Float> lastIntervals;
        // Takes the batch and installs a fresh list under the lock, so the counting below runs
        // without blocking recordFrame.
        synchronized (this.getClass()) {
            if (this.frameIntervals.isEmpty()) {
                return;
            }
            lastIntervals = this.frameIntervals;
            this.frameIntervals = new LinkedList<>();
            this.frameTimeSum = 0;
        }

        // Both arrays are indexed by DropLevel.level, which spans 0 to 4 for the five levels.
        HashMap<String, String> stats = new HashMap<>();
        int[] droppedCounters = new int[DropLevel.values().length];
        int[] droppedSum = new int[DropLevel.values().length];

        ActivityPerfContext activityPerfContext = Sentry.getSentryConfig().getActivityPerfContext();

        int frameSum = 0;
        float allFrameTime = 0.0f;

        for (Float frameTime : lastIntervals) {
            allFrameTime += frameTime;
            ++frameSum;

            // 按16ms一帧计算掉帧数
            int j = (int) (frameTime / 16) - 1;

            // j is whole 16 ms frames minus one: 50 ms gives 3 - 1 = 2 and anything under 16 ms
            // gives -1. Tests go from the frozen threshold down, so each interval lands in exactly
            // one bucket.
            if (j >= activityPerfContext.getFrozenThreshold()) {
                droppedCounters[DropLevel.DROPPED_FROZEN.level]++;
                droppedSum[DropLevel.DROPPED_FROZEN.level] += j;
            } else if (j >= activityPerfContext.getHighThreshold()) {
                droppedCounters[DropLevel.DROPPED_HIGH.level]++;
                droppedSum[DropLevel.DROPPED_HIGH.level] += j;
            } else if (j >= activityPerfContext.getMiddleThreshold()) {
                droppedCounters[DropLevel.DROPPED_MIDDLE.level]++;
                droppedSum[DropLevel.DROPPED_MIDDLE.level] += j;
            } else if (j >= activityPerfContext.getNormalThreshold()) {
                droppedCounters[DropLevel.DROPPED_NORMAL.level]++;
                droppedSum[DropLevel.DROPPED_NORMAL.level] += j;
            } else {
                droppedCounters[DropLevel.DROPPED_BEST.level]++;
                // Negative j from intervals under 16 ms is clamped so it adds nothing.
                droppedSum[DropLevel.DROPPED_BEST.level] += (j >= 0) ? j : 0;
            }
        }

        // Frames per second over the batch, capped at 60: 30 intervals totalling 600 ms give 1000
        // * 30 / 600 = 50.
        float fps = Math.min(60.f, 1000.f * frameSum / allFrameTime);

        Log.d(TAG, "scene : " + scene + " , fps ====> " + fps);
        // The int cast truncates, so 59.7 is reported as 59; the best bucket and droppedSum are
        // not put in the map.
        stats.put("value", String.valueOf((int) fps));
        stats.put("frozen", String.valueOf(droppedCounters[DropLevel.DROPPED_FROZEN.level]));
        stats.put("high", String.valueOf(droppedCounters[DropLevel.DROPPED_HIGH.level]));
        stats.put("middle", String.valueOf(droppedCounters[DropLevel.DROPPED_MIDDLE.level]));
        stats.put("normal", String.valueOf(droppedCounters[DropLevel.DROPPED_NORMAL.level]));

        // Reports under type 3 with the scene read from ActivityTraceManager at report time, not
        // the scene field logged above.
        PerformanceReporter.report(3, ActivityTraceManager.getInstance().getCurrentScene(), stats);
    }

    /**
     * Clears drawing so recording resumes, then posts the listener change to the decor view's
     * queue so it runs on the UI thread.
     */
    public void watchActivity(final Activity activity) {
        drawing = false;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(FrameTrace.this);//start前先移除，以防重复调用
                activity.getWindow().getDecorView().getViewTreeObserver()
                        .addOnDrawListener(FrameTrace.this);
            }
        });
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void stop() {
        if (!initialized) {
            return;
        }
        stopped = true;
        if (null != choreographer) {
            choreographer.removeFrameCallback(this);
            // Clearing the baseline makes the first frame after a restart only set lastFrameNanos,
            // so the stopped period is never counted as one long frame.
            lastFrameNanos = 0;
        }
    }

    public void unwatchActivity(final Activity activity) {
        drawing = true;
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }

    /**
     * 启动帧回调
     */
    public void start() {
        // Choreographer.getInstance returns the choreographer of the calling thread's looper, so
        // setup off the main thread would bind the wrong one.
        if (!ThreadUtils.isMainThread(Thread.currentThread().getId())) {
            Log.e("FrameTrace init must create on main thread.");
            return;
        }
        if (!initialized) {
            Log.d("FrameTrace init.");
            initialized = true;
            frameIntervals = new LinkedList<>();
            choreographer = Choreographer.getInstance();
        }
        // With the monitor switch off, start leaves stopped unchanged and posts nothing.
        if (MonitorSwitch.getInstance().isEnabled()) {
            stopped = false;
            if (null != choreographer) {
                // Remove then post so that repeated start() calls leave a single pending callback
                // rather than parallel chains.
                choreographer.removeFrameCallback(this);
                choreographer.postFrameCallback(this);
                lastFrameNanos = 0;
            }
        }
    }

    /**
     * 帧回调
     *
     * @param frameNanos 帧发生的时间
     */
    @Override
    public void doFrame(long frameNanos) {
        // Returning without reposting ends the callback chain.
        if (stopped) {
            return;
        }
        // The first frame after start or stop, or a timestamp earlier than the baseline, only
        // resets the baseline; no interval is recorded.
        if (frameNanos < lastFrameNanos || lastFrameNanos <= 0) {
            lastFrameNanos = frameNanos;
            if (null != choreographer) {
                choreographer.postFrameCallback(this);
            }
        } else {
            // Frames with no draw since the previous callback are skipped, as are all frames while
            // unwatchActivity has set drawing.
            if (!drawing && drawPending) {
                recordFrame(frameNanos);
            }
            if (null != choreographer) {
                choreographer.postFrameCallback(this);
            }
            lastFrameNanos = frameNanos;
            drawPending = false;
        }
    }

    /**
     * draw钩子
     * getWindow().getDecorView().getViewTreeObserver().addOnDrawListener
     */
    @Override
    public void onDraw() {
        // Only sets a flag, which the next measured doFrame consumes and clears.
        drawPending = true;
    }

    /**
     * level doubles as an array index in computeStats, so levels must stay distinct and within 0
     * to values().length - 1.
     */
    public enum DropLevel {
        DROPPED_FROZEN(4),
        DROPPED_HIGH(3),
        DROPPED_MIDDLE(2),
        DROPPED_NORMAL(1),
        DROPPED_BEST(0);

        int level;

        DropLevel(int level) {
            this.level = level;
        }
    }
}
