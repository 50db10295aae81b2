/*
 * Tests for InterfaceActivity, the screen that takes deep links and jump extras, opens the
 * requested screen, finishes, and sends a success or failure report. A MockWebServer stands in for
 * the report endpoint. Before each test, its URL is written into the app's manifest meta-data so
 * that reports reach it, and the server is shut down after each test.
 */
package com.jd.pingou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jd.push.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class InterfaceActivityTest {
    /**
     * Two empty responses are queued, so a second report would also get an answer; the failure
     * test then checks that no second request arrives.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void reportToThisMachine() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is changed in the package manager's mutable package info before any
        // activity is built, because the report URL is read from there.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(UrlConfig.META_AROUSAL_URL, server.url("/arousal").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Setting the class explicitly means link intents with no component still open
     * InterfaceActivity.
     */
    private static InterfaceActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), InterfaceActivity.class);
        return Robolectric.buildActivity(InterfaceActivity.class, intent).setup().get();
    }

    private static Intent link(String des) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdpingou://virtual?params=" + Uri.encode(
                "{\"category\":\"jump\",\"des\":\"" + des + "\",\"url\":\"https://shop.example/c\"}")));
    }

    @Test
    public void linkOpensItsScreenAndReportsSuccess() throws Exception {
        // Resolving the bare link checks that the manifest's intent filter sends this URI to
        // InterfaceActivity.
        assertEquals(InterfaceActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link("m"), 0).activityInfo.name);
        InterfaceActivity activity = open(link("m"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/c", next.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        // The report may be sent off the main thread, so the test waits up to five seconds.
        // takeRequest returns null on timeout, and getBody then throws, which fails the test.
        String report = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(report, report.contains("success") && report.contains("\"des\":\"m\""));
    }

    @Test
    public void jumpExtrasOpenTheirScreenLikeALink() {
        // The extras jumpDes and param_url stand in for the des and url of a link and must lead to
        // the same WebActivity start with that url.
        InterfaceActivity activity = open(new Intent().putExtra("jumpDes", "m").putExtra("param_url", "https://shop.example/e"));
        assertEquals("https://shop.example/e", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void unknownTargetClosesTheScreenAndReportsOneFailure() throws Exception {
        InterfaceActivity activity = open(link("nowhere"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        String body = report.getBody().readUtf8();
        assertTrue(body, body.contains("fail") && body.contains("nowhere"));
        // A one-second wait that returns null shows the failure was reported only once.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }
}
