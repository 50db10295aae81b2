/*
 * Turns the two comma-separated strategy strings into flags; parseParams must run after alc and
 * level are set, and only then do the activity booleans and isReportable reflect them.
 */
package com.weltetia.sdk.oklog.reporter.impl;

import android.text.TextUtils;
import android.util.Log;

/**
 * Strategy handed out by the server. alc lists the activity events to trail, comma-separated
 * (create, start, resume, pause, stop, sIS, destroy); level lists the reportable log levels
 * (v, d, i, w, e or their full names).
 */
public class LogStrategyParam {

    public String alc;
    public String level;
    public boolean create, destroy, pause, resume, sIS, start, stop;
    /**
     * Indexed by Log priority; a size of ASSERT + 1 = 8 covers 0 to 7, though only VERBOSE through
     * ERROR can be set.
     */
    private boolean[] levels = new boolean[Log.ASSERT + 1];

    public void parseParams() {
        if (!TextUtils.isEmpty(alc)) {
            for (String item : alc.split(",")) {
                String name = item.trim();
                // |= keeps a flag once set, so repeated parseParams calls only add events.
                create |= "create".equals(name);
                destroy |= "destroy".equals(name);
                pause |= "pause".equals(name);
                resume |= "resume".equals(name);
                sIS |= "sIS".equals(name);
                start |= "start".equals(name);
                stop |= "stop".equals(name);
            }
        }
        if (!TextUtils.isEmpty(level)) {
            for (String item : level.split(",")) {
                String name = item.trim().toLowerCase();
                // Only the first letter counts: "Warn" becomes "warn", 'w' sits at index 3 of
                // "vdiwe", and VERBOSE 2 + 3 = 5 is WARN.
                int index = name.isEmpty() ? -1 : "vdiwe".indexOf(name.charAt(0));
                if (index >= 0) {
                    levels[Log.VERBOSE + index] = true;
                }
            }
        }
    }

    public boolean isReportable(int level) {
        return level >= 0 && level < levels.length && levels[level];
    }
}
