/*
 * Robolectric test that starts PGApp as the application, so its onCreate sets up the react
 * framework, and then opens JDReactActivity with a module name and a bundle name. It checks the
 * activity's module entity and the order of its native modules. It also checks that the framework
 * helper's callback reports this activity as current and supplies an OkHttp setting and a
 * two-element location. Finally, it checks that resume callbacks and UI-thread posts reach the
 * main looper.
 */
package com.jd.jdreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.jd.push.ResumeCallback;
import com.weltetia.common.jdreactFramework.JDReactHelper;
import com.weltetia.jdreact.plugin.network.OKHttpJDReactHttpSetting;

import com.jd.pingou.PGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class JDReactActivityTest {

    @Test
    public void hostsTheModuleWithTheAppsNativeModulesAndIsTheFrameworksCurrentActivity() {
        // PGApp.onCreate has set up the framework with the app's callback
        JDReactHelper helper = JDReactHelper.newInstance();
        // The module name and bundle name go in as extras and are read back from the activity's
        // module entity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JDReactActivity.class)
                .putExtra("moduleName", "JDReactPinGouHome").putExtra("bundleName", "home");
        // setup runs create, start and resume, so the activity is current before the asserts.
        ActivityController<JDReactActivity> controller = Robolectric.buildActivity(JDReactActivity.class, intent).setup();
        JDReactActivity activity = controller.get();

        assertEquals("JDReactPinGouHome", activity.getModuleEntity().getModuleName());
        assertEquals("home", activity.getModuleEntity().getBundleName());
        List<String> names = new ArrayList<>();
        for (NativeModule module : activity.getNativeModules()) {
            names.add(module.getName());
        }
        // The string form of the list is compared, so order matters as well as the names.
        assertEquals("[JDReactNativeBridgeModule, JDReactCookieModule, JDReactNativeUserLoginModule]", names.toString());
        assertSame(activity, helper.getJDReactHelperCallback().getCurrentMyActivity());
        assertTrue(helper.getJDReactHelperCallback().getJDreactHttpSetting() instanceof OKHttpJDReactHttpSetting);
        assertEquals(2, helper.getJDReactHelperCallback().getLocation().length);

        // Slot 0 counts resume callbacks. Slot 1 becomes 1 if the posted runnable runs on the main
        // looper and -1 on any other thread, and stays 0 if it never runs.
        final int[] calls = new int[2];
        activity.registerResumeCallback(new ResumeCallback() {
            @Override
            public void onHostResume() {
                calls[0]++;
            }
        });
        // The callback is registered after setup's first resume, so only this one resume is
        // expected to count.
        controller.pause().resume();
        activity.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                calls[1] = Looper.myLooper() == Looper.getMainLooper() ? 1 : -1;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
