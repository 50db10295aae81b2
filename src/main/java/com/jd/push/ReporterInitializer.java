/*
 * init points UrlConfig at this context and start opens the report database; neither call depends
 * on the other.
 */
package com.jd.push;

import android.content.Context;

/**
 * Prepares what the channels of a {@link ReportManager} use: the upload address and the database.
 */
public final class ReporterInitializer {

    private final Context context;
    private final ReportManager manager;

    public ReporterInitializer(Context context, ReportManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void init() {
        UrlConfig.init(context);
    }

    public void start() {
        // Opening the writable database creates the report table on first run, before any insert
        // or query.
        ReportDatabase.getInstance(context).getWritableDatabase();
        Logger.debug("report manager started: " + manager);
    }
}
