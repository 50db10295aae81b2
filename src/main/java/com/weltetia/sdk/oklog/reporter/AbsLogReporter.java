/*
 * Subclasses supply the extra fields and the sending step; the level filter can be overridden.
 */
package com.weltetia.sdk.oklog.reporter;

import android.util.Log;

import java.util.HashMap;

/**
 * Base of the remote log reporters. Without a strategy only errors are reportable.
 */
public abstract class AbsLogReporter {

    public abstract HashMap<String, String> getAdditionalData();

    /**
     * ERROR and ASSERT pass; VERBOSE through WARN do not.
     */
    public boolean isReportable(int level) {
        return level >= Log.ERROR;
    }

    public abstract void report(HashMap<String, String> data);
}
