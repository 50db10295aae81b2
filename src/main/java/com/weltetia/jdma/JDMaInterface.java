/*
 * Starts the quick reporter once both conditions hold, in either order: init has created the
 * reporter, and the report switch reads 1. Both public entry points end in startReport, which
 * checks these two and the started flag under the class lock.
 */
package com.weltetia.jdma;

import android.content.Context;

import com.weltetia.jdma.common.utils.LogUtil;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.data.DatabaseHelper;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.report.QuickReporter;

/**
 * Entry of the analytics SDK. init keeps the common info; the quick reporter starts once init has
 * run and the protocol is accepted. Until then the report switch is off and nothing is sent.
 */
public class JDMaInterface {

    private static QuickReporter quickReporter;
    /**
     * Set once; later calls to startReport do nothing, even if the switch has gone back to 0.
     */
    private static boolean started;

    public static synchronized void acceptProtocol(boolean accept) {
        SdkConfigManager.getInstance().getGlobalConfig().setReportSwitch(accept ? 1 : 0);
        startReport();
    }

    public static synchronized void init(Context context, MaInitCommonInfo info) {
        // Uses the application context, so the reporter and database hold no activity.
        Context app = context.getApplicationContext();
        SdkConfigManager.getInstance().init(app);
        DatabaseHelper.getInstance(app).setBaseInfo(info);
        // A second init refreshes the config and base info but reuses the existing reporter.
        if (quickReporter == null) {
            quickReporter = new QuickReporter(app);
        }
        startReport();
    }

    public static void setDebugMode(boolean debug) {
        LogUtil.setDebug(debug);
    }

    private static void startReport() {
        if (quickReporter != null && !started && SdkConfigManager.getInstance().getGlobalConfig().getReportSwitch() == 1) {
            started = true;
            quickReporter.loadQuickLogCount();
            quickReporter.start();
        }
    }
}
