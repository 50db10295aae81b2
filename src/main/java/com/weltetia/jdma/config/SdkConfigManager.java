/*
 * A process-wide singleton that keeps the application context and a ReportConfig from init, reads
 * the report address from the manifest on every call, and holds a report switch in GlobalConfig.
 * Before init, getReportUrl returns an empty string and getReportConfig returns null, so init must
 * run first.
 */
package com.weltetia.jdma.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Configuration of the analytics SDK. The report address (host and path, no scheme) is the
 * manifest meta-data JDMA_REPORT_URL; reporting is switched on when the protocol is accepted.
 */
public class SdkConfigManager {

    private static final String META_REPORT_URL = "JDMA_REPORT_URL";
    /**
     * The same batch size of 50 for every process name.
     */
    private static final int REPORT_COUNT = 50;
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private final GlobalConfig globalConfig = new GlobalConfig();
    private volatile ReportConfig reportConfig;
    private Context context;

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept instead of the one given, so an activity passed in is
        // not held.
        this.context = context.getApplicationContext();
        reportConfig = new ReportConfig();
    }

    public String getReportUrl() {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both end in the empty string below.
            String url = info.metaData == null ? null : info.metaData.getString(META_REPORT_URL);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Null until init. */
    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /** Batch size of the statistic table. */
    public int getReportCount(String processName) {
        return REPORT_COUNT;
    }

    public static class GlobalConfig {

        /**
         * Starts at 0; volatile so a value set on one thread is seen by the others.
         */
        private volatile int reportSwitch;

        public int getReportSwitch() {
            return reportSwitch;
        }

        public void setReportSwitch(int reportSwitch) {
            this.reportSwitch = reportSwitch;
        }
    }
}
