/*
 * Reporter driven by a strategy that the base reporter's shared instance supplies once, at build
 * time, for the given type and channel ids. If the response succeeds with a parameter string, the
 * strategy is parsed and the lifecycle tracker is pointed at this reporter and registered. The
 * process name is then looked up and a pool of low-priority threads is created, and only then is
 * the reporter enabled. Each report combines the shared fields from getAdditionalData and is sent
 * on the pool as a one-element list. When the fetch fails, the reporter stays disabled and both
 * report paths do nothing.
 */
package com.weltetia.sdk.oklog.reporter.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.amon.sdk.JdBaseReporter;
import com.jd.push.StrategyResponse;
import com.weltetia.sdk.oklog.OKLogConfig;
import com.weltetia.sdk.oklog.reporter.AbsLogReporter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class StrategyLogReporter extends AbsLogReporter {

    /**
     * strategy stays null unless the response parsed, and enabled becomes true only as the last
     * step of a successful initStrategy.
     */
    private LogStrategyParam strategy;
    private boolean enabled;
    private StrategyResponse response;
    private String processName;
    private ExecutorService executor;
    private String typeId;
    private String chId;
    /**
     * Static, so every instance shares it; it is filled on first need and reused, and an empty
     * result is cached too, so a failed lookup is not retried.
     */
    private static String cachedProcessName;

    private StrategyLogReporter() {
    }

    private static String resolveProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        cachedProcessName = readProcessName(context);
        return cachedProcessName;
    }

    private void initStrategy() {
        response = JdBaseReporter.Holder.getInstance().requestStrategy(typeId, chId);
        if (OKLogConfig.isDebug()) {
            if (response != null) {
                Log.w("receiveData", "requestStrategy: rt:" + response.rt + ", ret:" + response.ret + ", param:" + response.param);
            } else {
                Log.w("receiveData", "requestStrategy: null");
            }
        }
        // Only ret "1" with a non-empty param turns reporting on; any other response leaves
        // strategy null and enabled false.
        if (response != null && "1".equals(response.ret) && !TextUtils.isEmpty(response.param)) {
            try {
                JSONObject object = new JSONObject(response.param);
                strategy = new LogStrategyParam();
                strategy.alc = object.optString("alc", "");
                strategy.level = object.optString("level", "");
                // alc and level fall back to empty strings when absent, and both are set before
                // parseParams runs.
                strategy.parseParams();
                // The tracker is a singleton, so building another enabled reporter replaces the
                // strategy and reporter it holds, and it stays registered once.
                ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
                tracker.setStrategy(strategy);
                tracker.setReporter(this);
                OKLogConfig.CXT.unregisterActivityLifecycleCallbacks(tracker);
                OKLogConfig.CXT.registerActivityLifecycleCallbacks(tracker);
                processName = resolveProcessName(OKLogConfig.CXT);
                // Up to five worker threads, each at minimum priority, carry out report sends.
                executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        return thread;
                    }
                });
                enabled = true;
            } catch (Throwable e) {
                // Any failure during setup is logged and leaves enabled false.
                Log.e("DefaultLogReporter", "", e);
            }
        }
    }

    private String elapsedTime() {
        // Milliseconds since the configured start stamp, as a decimal string.
        return String.valueOf(System.currentTimeMillis() - OKLogConfig.START_STAMP);
    }

    private static String readProcessName(Context context) {
        FileInputStream in;
        int pid = android.os.Process.myPid();
        String processName = "";
        // Looks the pid up among ActivityManager's running processes first; if that throws or
        // finds nothing, it reads /proc/<pid>/cmdline instead.
        if (context != null && pid > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo runningProcess = null;
            try {
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        runningProcess = process;
                        break;
                    }
                }
            } catch (Throwable e) {
                /* ignored */
            }
            if (runningProcess != null) {
                processName = runningProcess.processName;
            } else {
                // The read is a single call into a 128-byte buffer, so at most 128 bytes of the
                // name are kept.
                byte[] buffer = new byte[128];
                in = null;
                try {
                    in = new FileInputStream("/proc/" + pid + "/cmdline");
                    int len = in.read(buffer);
                    if (len > 0) {
                        // cut the name at the first terminating byte
                        for (int i = 0; i < len; i++) {
                            if (buffer[i] > 128 || buffer[i] <= 0) {
                                len = i;
                                break;
                            }
                        }
                        processName = new String(buffer, 0, len);
                    }
                } catch (Throwable e) {
                    /* ignored */
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Throwable e) {
                            /* ignored */
                        }
                    }
                }
            }
        }
        return processName;
    }

    private String getCurrentPage() {
        return ActivityLifecycleTracker.getInstance().getCurrentActivity();
    }

    void reportInternalError(String msg) {
        if (enabled) {
            HashMap<String, String> data = getAdditionalData();
            // These entries describe lifecycle events rather than throwables, so the exception
            // fields are left empty.
            data.put("exceptionType", "");
            data.put("className", "");
            data.put("msg", msg);
            data.put("methodStack", "");
            // Seconds with six decimals, e.g. 12345 ms gives "12.345000"; Locale.ENGLISH keeps the
            // decimal separator a dot.
            data.put("occurTime", String.format(Locale.ENGLISH, "%.6f", (System.currentTimeMillis() + 0.0) / 1000));
            data.put("logLevel", "INNER");
            data.put("logTag", "ALC");
            report(data);
        }
    }

    @Override
    public HashMap<String, String> getAdditionalData() {
        // Returns a fresh map on each call, so callers can add keys freely; currentPage is null
        // before the first resume, and HashMap accepts that null.
        HashMap<String, String> data = new HashMap<>();
        data.put("runtime", elapsedTime());
        data.put("currentPage", getCurrentPage());
        data.put("process", processName);
        data.put("typeId", typeId);
        data.put("chId", chId);
        return data;
    }

    @Override
    public boolean isReportable(int level) {
        // Uses the parsed strategy's rule; without one it falls back to the base class rule.
        return strategy != null ? strategy.isReportable(level) : super.isReportable(level);
    }

    @Override
    public void report(final HashMap<String, String> data) {
        // The runnable reads data later on a pool thread, so the caller should not change the map
        // after this call.
        if (enabled) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    list.add(data);
                    JdBaseReporter.Holder.getInstance().report(list, "1.5.8", StrategyLogReporter.this.typeId, StrategyLogReporter.this.chId);
                }
            });
        }
    }

    public static class Builder {

        private String typeId;
        private String chId;

        public Builder() {
        }

        public Builder setTypeId(String typeId) {
            this.typeId = typeId;
            return this;
        }

        public Builder setChId(String chId) {
            this.chId = chId;
            return this;
        }

        /**
         * Both ids must be non-empty, and build runs initStrategy before returning, so the
         * returned reporter is already either enabled or left disabled.
         */
        public StrategyLogReporter build() {
            if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(chId)) {
                throw new IllegalArgumentException("params can not be null");
            }
            StrategyLogReporter reporter = new StrategyLogReporter();
            reporter.chId = this.chId;
            reporter.typeId = this.typeId;
            reporter.initStrategy();
            return reporter;
        }

    }
}
