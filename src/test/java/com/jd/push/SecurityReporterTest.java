/*
 * Checks that the security reporter logs its activation once per install and logs each event. logs
 * counts Robolectric's captured lines under the "FireEye" tag that start with a given prefix. The
 * test relies on app start having already run init, which also stored the fire_eye_reported flag
 * in the pg_global preferences.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jd.pingou.PGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurityReporterTest {

    private static int logs(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FireEye")) {
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void activationIsReportedOncePerInstallThenEventsGoOut() {
        // PGApp's start ran init: the activation went out and was remembered
        assertEquals(1, logs("activation"));
        assertTrue(PGApp.getInstance().getSharedPreferences("pg_global", Context.MODE_PRIVATE)
                .getBoolean("fire_eye_reported", false));

        // The flag is already true, so this second init must not log another activation.
        SecurityReporter.init();
        assertEquals(1, logs("activation"));
        // The count is taken before the call, so events logged during app start do not affect the
        // comparison.
        int events = logs("event 1002");
        SecurityReporter.reportEvent("1002");
        assertEquals(events + 1, logs("event 1002"));
    }
}
