/*
 * Entry point for reporting: the constructor runs the initializer, starts a real-time channel when
 * the strategy enables it and always starts the timed channel. Each report call asks the strategy
 * whether the action is real-time and forwards the data to that channel; the two-argument form
 * always uses the timed channel.
 */
package com.jd.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReportManager {

    private RealTimeReporter realTimeReporter;
    private TimedReporter timedReporter;
    private Context context;

    public ReportManager(Context context) {
        this.context = context;
        ReporterInitializer initializer = new ReporterInitializer(context, this);
        initializer.init();
        initializer.start();

        if (com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().isRealTimeEnabled()) {
            realTimeReporter = new RealTimeReporter(context);
            realTimeReporter.start();
        }

        timedReporter = new TimedReporter(context);
        timedReporter.start();
    }

    public void report(ArrayList<HashMap<String, String>> body, String version, String actionId, String actionName) {
        ReportChannel channel;
        if(com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().isRealTime(actionId, actionName)) {
            channel = realTimeReporter; // 实时上报
        } else {
            channel = timedReporter; // 定时上报
        }
        // Only the real-time channel can be null here, since the timed one is always built; it is
        // created and started on first need, so a real-time action still goes out when the
        // strategy disabled the channel at startup.
        if (channel == null) {
            realTimeReporter = new RealTimeReporter(context);
            realTimeReporter.start();
            channel = realTimeReporter;
        }
        channel.report(body, version);
    }

    public void report(HashMap<String, String> body, String version) {
        timedReporter.report(body, version);
    }

    public void report(HashMap<String, String> body, String version, String actionId, String actionName) {
        ReportChannel channel;
        if(com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().isRealTime(actionId, actionName)) {
            channel = realTimeReporter; // 实时上报
        } else {
            channel = timedReporter; // 定时上报
        }
        if (channel == null) {
            realTimeReporter = new RealTimeReporter(context);
            realTimeReporter.start();
            channel = realTimeReporter;
        }
        channel.report(body, version);
    }
}
