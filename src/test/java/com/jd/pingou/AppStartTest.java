/*
 * Start-up tests that run the real manifest application under Robolectric. The first test checks
 * which application classes are in place, the device info JSON and the launcher's redirect. The
 * second test follows process lifecycle events by counting exact log messages under the FireEye
 * tag: event 1001 once the lifecycle provider starts, 1002 once an activity is set up, and 1003
 * after the activity is torn down and the main looper has run.
 */
package com.jd.pingou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;

import com.jd.chappie.loader.ChappieApplication;
import com.jd.push.DeviceInfoHelper;
import com.weltetia.jdsdk.JdSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsPGAppAndLauncherOpensWebActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChappieApplication);
        PGApp app = PGApp.getInstance();
        assertSame(app, JdSdk.getInstance().getApplication());

        // getPhoneInfoJson returns a JSON string; the test expects a status of "0" and a data
        // object that carries the partner and the system name.
        JSONObject info = new JSONObject(DeviceInfoHelper.getPhoneInfoJson(app));
        assertEquals("0", info.getString("status"));
        assertEquals("jingdong", info.getJSONObject("data").getString("partner"));
        assertEquals("android", info.getJSONObject("data").getString("systemName"));

        // setup() takes MainActivity through create, start and resume. It must already have queued
        // the WebActivity start and called finish by then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void processLifecycleReportsCreateForegroundAndBackground() {
        // observers of earlier tests' apps stay on the static ProcessLifecycleOwner: count the growth
        int created = events("event 1001");
        // on a device ChappieApplication swaps PGApp in as the activities' application; do that here
        final PGApp app = PGApp.getInstance();
        // The swap comes before the provider and the activity are created, so both of them see
        // PGApp.
        RuntimeEnvironment.application = app;
        // Setting up this provider starts the library's ProcessLifecycleOwner under the given
        // authority; that is what makes the create event appear.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.jd.pingou.lifecycle-trojan");
        assertTrue(events("event 1001") > created);
        assertEquals(0, events("event 1002"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(events("event 1002") > 0);
        assertEquals(0, events("event 1003"));
        controller.pause().stop().destroy();
        // ProcessLifecycleOwner posts its stop dispatch with a delay, so the looper is idled a
        // full second to let that message run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(events("event 1003") > 0);
    }

    /**
     * Counts exact matches only. It returns 0 when the FireEye tag has no logs, and the count
     * includes entries left by earlier tests.
     */
    private static int events(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FireEye")) {
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }
}
