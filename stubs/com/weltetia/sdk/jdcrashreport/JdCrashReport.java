// Stands in for the crash report service com.weltetia.sdk.jdcrashreport.JdCrashReport (not
// served; plain stand-in): init keeps the configuration and sends nothing.
package com.weltetia.sdk.jdcrashreport;

public class JdCrashReport {

    private static JDCrashReportConfig config;

    public static void init(JDCrashReportConfig reportConfig) {
        config = reportConfig;
    }
}
