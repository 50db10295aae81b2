/*
 * Static entry points that hold the application, config and debug flag for the process and start
 * monitoring once. initialize stores the config's application and main-process flag, sets up
 * MonitorRegistry, creates the NetworkInitializer instance, and registers BlockDetector and
 * ActivityTraceManager before starting BlockDetector. Once hasInitialized is true, further
 * initialize calls do nothing.
 */
package com.jd.sentry;

import android.app.Application;
import android.content.Context;

import com.jd.amon.sdk.JdBaseReporter.ReporterManager;
import com.jd.sentry.core.MonitorRegistry;
import com.jd.sentry.performance.activity.core.ActivityTraceManager;
import com.jd.sentry.performance.block.BlockDetector;
import com.jd.sentry.performance.network.NetworkInitializer;
import com.jd.sentry.util.Log;

public class Sentry {

    private static boolean hasInitialized = false;
    private static Application sApplication;
    private static SentryConfig sentryConfig;

    private static Context sContext;
    private static boolean isDebug = false;
    private static boolean sIsMainProcess;

    public static Application getApplication() {
        if (null == sApplication) {
            throw new NullPointerException("mApplication is null, should set application when init Sentry");
        }

        return sApplication;
    }

    /**
     * Falls back to a getDefault config whose strategies are null, so every isEnable check on it
     * returns false until a getter creates one.
     */
    public static SentryConfig getSentryConfig() {
        if (null == sentryConfig) {
            sentryConfig = SentryConfig.getDefault();
        }
        return sentryConfig;
    }

    /**
     * Reads sApplication directly, not through getApplication, so with no application set this
     * throws a plain NullPointerException without the message.
     */
    public static Context getUserContext() {
        if (null == sContext) {
            sContext = sApplication.getApplicationContext();
        }
        return sContext;
    }

    /**
     * Building the config here also stores the application on Sentry and initializes
     * ReporterManager before initialize runs.
     */
    public static void initialize(Application app, String appId) {
        SentryConfig config = SentryConfig.newBuilder(app).setAppId(appId).build();
        initialize(config);
    }

    public static void initialize(SentryConfig config) {
        // A null config is ignored, as is any config after the first successful run.
        if (null != config && !hasInitialized) {
            sApplication = config.getApplication();
            sIsMainProcess = config.isMainProcess();
            sentryConfig = config;
            // The registry is set up before monitors register, and BlockDetector starts only after
            // registration; hasInitialized is set last, so a throw here leaves it false.
            MonitorRegistry.init(getApplication());
            // Called only for its side effect; the returned instance is discarded.
            NetworkInitializer.getInstance();
            //卡顿监控
            MonitorRegistry.getInstance().register(BlockDetector.getInstance());
            //页面启动时间
            MonitorRegistry.getInstance().register(ActivityTraceManager.getInstance());

            BlockDetector.getInstance().start();
            hasInitialized = true;
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isMainProcess() {
        return sIsMainProcess;
    }

    public static void setApplication(Application app) {
        sApplication = app;
    }

    /**
     * Also switches Log.LOGSWITCH, so logging follows the debug flag.
     */
    public static void setIsDebug(boolean debug) {
        isDebug = debug;
        Log.LOGSWITCH = isDebug;
    }

    /**
     * Goes to the same ReporterManager that SentryConfig's constructor initializes.
     */
    public static void updateAccountId(String accountId) {
        ReporterManager.getInstance().updateAccountId(accountId);
    }

    public static void updateUUID(String uuid) {
        ReporterManager.getInstance().updateUUID(uuid);
    }

}
