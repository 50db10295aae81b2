/*
 * Checks that JDMaInterface holds stored logs back until the protocol is accepted, and then sends
 * them to the mock report address and deletes them. JdmaServer wires the manifest URL, TLS and
 * fresh SDK singletons before each test and restores them afterwards.
 */
package com.weltetia.jdma;

import static org.junit.Assert.assertEquals;

import com.weltetia.jdma.database.LocalDatabase;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JDMaInterfaceTest {

    /**
     * A new JdmaServer is built per test, so singletons and the report URL never carry over.
     */
    private JdmaServer jdma;

    @Before
    public void setUp() throws Exception {
        jdma = new JdmaServer();
    }

    @After
    public void tearDown() throws Exception {
        jdma.close();
    }

    @Test
    public void storedLogsGoOutOnceProtocolIsAccepted() throws Exception {
        // The two rows are stored before init, so they must go out in the same order on the first
        // upload.
        jdma.insert("quick_log", "{\"e\":\"click\",\"n\":1}", "{\"e\":\"view\",\"n\":2}");
        // Only one reply is queued, so a second request would block the mock server and the test
        // would hang.
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        JDMaInterface.acceptProtocol(false);
        JDMaInterface.init(jdma.app, JdmaServer.info());
        JDMaInterface.setDebugMode(true);
        // The 300 ms wait gives an early send time to happen, and the zero count shows init did
        // not upload while the protocol was unaccepted.
        Thread.sleep(300);
        assertEquals(0, jdma.server.getRequestCount());

        JDMaInterface.acceptProtocol(true);
        // Accepting the protocol is what starts the upload; takeRequest waits up to five seconds
        // for it.
        RecordedRequest request = jdma.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/log", request.getPath());
        assertEquals("SITE7", request.getHeader("JD-STD"));
        // This reporter sends plain JSON, unlike the Base64 gzip body of InstantReporter.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("1.2.0", body.getString("appv"));
        JSONArray data = body.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("view", data.getJSONObject(1).getString("e"));
        LocalDatabase db = LocalDatabase.getInstance(jdma.app);
        // Rows are removed after the reply on another thread, so the count is polled up to 50 × 20
        // ms = 1 s before the final assertion.
        for (int i = 0; i < 50 && db.getCount("quick_log") > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, db.getCount("quick_log"));
    }
}
