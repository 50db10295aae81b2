/*
 * Sends log calls through the com.jd.push and com.jd.lib.un.utils LogUtils facades and checks, via
 * Robolectric's ShadowLog, what reaches logcat for a debuggable and for a release app. init sets
 * or clears the debuggable flag before OKLog.init, so the debug state that OKLogConfig reports
 * follows that flag. One test drives a LogDispatcher with two appenders directly, without logcat.
 */
package com.weltetia.sdk.oklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jd.push.LogUtils;
import com.weltetia.sdk.oklog.logger.LogAppender;
import com.weltetia.sdk.oklog.logger.LogDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OKLogTest {

    /**
     * Renders each entry as "priority:message\n", so a debug line "order 42" becomes "3:order
     * 42\n", since Log.DEBUG is 3.
     */
    private static String logcat(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.type).append(':').append(item.msg).append('\n');
        }
        return out.toString();
    }

    private static void init(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        // Sets or clears only the FLAG_DEBUGGABLE bit and keeps the other flags.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        OKLog.init(app);
    }

    @Test
    public void facadeGoesThroughDispatcherToLogcat() {
        init(true);
        LogUtils.debug("Pay", "order 42");
        // An empty message writes nothing: only two entries exist for "Pay".
        LogUtils.verbose("Pay", "");
        LogUtils.errorWithThrowable("Pay", "failed", new IllegalStateException("no net"));
        String log = logcat("Pay");
        // The error line is the message, " : " and the throwable's toString; startsWith allows
        // text after that.
        assertTrue(log, log.startsWith(Log.DEBUG + ":order 42\n" + Log.ERROR + ":failed : java.lang.IllegalStateException: no net"));
        assertEquals(2, ShadowLog.getLogsForTag("Pay").size());
        assertTrue(OKLogConfig.isDebug());
        assertEquals(RuntimeEnvironment.getApplication(), OKLogConfig.CXT);
    }

    @Test
    public void releaseBuildFollowsSystemLevelPerTag() {
        init(false);
        // In a release build the per-tag system level decides: "Main" keeps INFO but drops DEBUG,
        // and "Quiet", set to ERROR, drops WARN.
        ShadowLog.setLoggable("Quiet", Log.ERROR);
        LogUtils.debug("Main", "d");
        LogUtils.info("Main", "i");
        LogUtils.warn("Quiet", "w");
        LogUtils.error("Quiet", "e");
        assertEquals(Log.INFO + ":i\n", logcat("Main"));
        assertEquals(Log.ERROR + ":e\n", logcat("Quiet"));
    }

    @Test
    public void dispatcherAsksEachAppender() {
        final List<String> got = new ArrayList<>();
        LogDispatcher dispatcher = new LogDispatcher();
        for (final String only : new String[]{"A", "B"}) {
            dispatcher.addAppender(new LogAppender() {
                public boolean isLoggable(int level, String tag) {
                    return only.equals(tag) && level >= Log.INFO;
                }

                public void log(int level, String tag, String msg, Throwable t) {
                    got.add(only + level + msg);
                }
            });
        }
        // Traced: i on A is INFO (4) and only A's appender accepts it, giving "A4x, 1, null" with
        // the arguments joined by ", "; d is DEBUG, below INFO, so neither logs it; w on B is WARN
        // (5) with the int array printed as "[1, 2]"; logJson with "[1" logs "Invalid Json" at
        // ERROR (6).
        dispatcher.i("A", "x", 1, null);
        dispatcher.d("A", "low");
        dispatcher.w("B", new int[]{1, 2});
        dispatcher.logJson("B", "[1");
        assertEquals("[A4x, 1, null, B5[1, 2], B6Invalid Json]", got.toString());
    }

    @Test
    public void unificationFacadeWritesPlaceholderForNull() {
        // A null message is logged as "message : " with nothing after it.
        com.jd.lib.un.utils.LogUtils.debug("Un", null);
        com.jd.lib.un.utils.LogUtils.error("Un", "boom");
        assertEquals(Log.DEBUG + ":message : \n" + Log.ERROR + ":boom\n", logcat("Un"));
    }
}
