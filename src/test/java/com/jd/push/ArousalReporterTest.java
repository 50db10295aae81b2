/*
 * Checks ArousalReporter against a MockWebServer. pointArousalUrlAt writes the server URL into the
 * app's manifest meta-data and then calls UrlConfig.init, which is where the reporter's URL comes
 * from. The first test checks that a call with empty params sends nothing and that a real call
 * arrives as a multipart POST. The second test checks that the HTTP answer is closed, so its
 * connection goes back to the OkHttp pool.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArousalReporterTest {

    @Test
    public void postsTheWakeUpAsMultipartAndSkipsEmptyParams() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is queued, because only the second report is expected to reach the
        // server.
        server.enqueue(new MockResponse());
        pointArousalUrlAt(server);

        ArousalReporter reporter = new ArousalReporter();
        // Empty params must be dropped before any request is made; the request count of 1 below
        // proves this.
        reporter.reportArousal("", 1, "ignored");
        reporter.reportArousal("from=wx", 2, "opened");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/arousal", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The Content-Length values match the part sizes: "from=wx" is 7 characters and "2" is 1.
        assertTrue(body.contains("name=\"params\"\r\nContent-Length: 7\r\n\r\nfrom=wx"));
        assertTrue(body.contains("name=\"type\"\r\nContent-Length: 1\r\n\r\n2"));
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void theAnswerIsClosedSoItsConnectionReturnsToThePool() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        pointArousalUrlAt(server);

        ArousalReporter reporter = new ArousalReporter();
        reporter.reportArousal("from=wx", 2, "opened");
        server.takeRequest(5, TimeUnit.SECONDS);
        // The client field is private, so it is read through reflection to reach the very pool the
        // reporter uses.
        Field client = ArousalReporter.class.getDeclaredField("client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(reporter)).connectionPool();
        // The connection goes back to the pool only after the reporter's background call closes
        // the body, so the loop polls for up to 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && pool.idleConnectionCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, pool.idleConnectionCount());
        server.shutdown();
    }

    /**
     * The meta-data has to be written before UrlConfig.init, because init is what reads it;
     * calling them in the other order would leave the old URL in place.
     */
    private static void pointArousalUrlAt(MockWebServer server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(UrlConfig.META_AROUSAL_URL, server.url("/arousal").toString());
        UrlConfig.init(app);
    }
}
