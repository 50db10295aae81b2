/*
 * Robolectric tests for the service that receives a patch result intent. The test points the SDK
 * at a mock server through metadata and initialises it with a result callback and
 * restart-on-screen-off. It then starts the service with a result under the result_extra key. Part
 * of the work after delivery runs off the main thread, so idleUntil polls until the raw patch file
 * is deleted while draining the main looper. The checks cover one stat report, one callback,
 * deletion of the file, and the process kill on screen off. A later failed result must add neither
 * a callback nor a request.
 */
package com.jd.chappie.tinker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jd.chappie.Chappie;
import com.tencent.tinker.lib.service.PatchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** On a plain host app: the activities belong to the app the SDK is given, as after ChappieApplication's swap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChappieResultServiceTest {

    /**
     * One server per test instance; tearDown shuts it down whether or not the test passed.
     */
    final MockWebServer server = new MockWebServer();
    /**
     * Collects every callback call, so the count can be checked again after the second delivery.
     */
    final List<PatchResult> results = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the service with the result in its intent and runs one start command with start id 1;
     * create must come before startCommand.
     */
    void deliver(PatchResult result) throws Exception {
        Intent intent = new Intent().putExtra("result_extra", result);
        Robolectric.buildService(ChappieResultService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls every 10 ms, at most 500 rounds or about five seconds, until the file is gone, idling
     * the main looper each round so posted work runs. The extra 100 ms and final idle let work
     * queued after the deletion finish before the asserts.
     */
    void idleUntil(File deleted) throws Exception {
        for (int i = 0; i < 500 && deleted.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successIsReportedCalledBackOnceAndRestartsOnScreenOff() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("CHAPPIE_SERVER", server.url("/api").toString());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Chappie.with(com.jd.chappie.ChappieTest.like(app))
                .setAppChannel("google").addIgnoreAppChannel("google")
                .setPatchRestartOnScreenOff(true)
                .setPatchResultCallback(new Chappie.ResultCallBack() {
                    @Override
                    public void onPatchResult(PatchResult patchResult) {
                        results.add(patchResult);
                    }
                }).init();
        // Stores 4 under the patch version key in the chappie preferences. The report below is
        // expected to carry this number as patchVersion, not the result's string.
        app.getSharedPreferences("chappie", 0).edit().putInt("abc123", 4).commit();

        File raw = new File(app.getFilesDir(), "raw.apk");
        FileOutputStream out = new FileOutputStream(raw);
        out.write(1);
        out.close();
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.patchVersion = "abc123";
        result.rawPatchFilePath = raw.getPath();
        // Only one response is queued; the final request count of 1 shows that no second request
        // was made.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        deliver(result);
        idleUntil(raw);

        assertEquals(1, results.size());
        assertEquals("abc123", results.get(0).patchVersion);
        RecordedRequest installed = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(installed.getPath().contains("functionId=avatarHotfixStat"));
        String body = java.net.URLDecoder.decode(installed.getBody().readUtf8(), "UTF-8");
        // The decoded body must name the installed event and carry the stored number 4.
        assertTrue(body.contains("\"name\":\"installed\"") && body.contains("\"patchVersion\":4"));
        assertFalse(raw.exists());

        // The process must still be alive before the broadcast, which ties the kill to screen-off.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // a failed result is not reported, and the callback does not fire a second time
        PatchResult failed = new PatchResult();
        // isSuccess stays at its default of false, and the raw file at this path was already
        // deleted by the first delivery.
        failed.patchVersion = "abc123";
        failed.rawPatchFilePath = raw.getPath();
        deliver(failed);
        // A fixed wait is used instead of polling, because on this path no file disappears to
        // signal that the work is done.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(1, server.getRequestCount());
    }
}
