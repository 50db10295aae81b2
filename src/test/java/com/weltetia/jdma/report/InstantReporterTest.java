/*
 * Checks that InstantReporter sends a single event at once, as Base64 text of gzipped JSON, and
 * reports through ResultCallback. The callback puts each call into the results queue, so a test
 * polls the reported data first and the outcome second, each with a five-second timeout, because
 * the callbacks come from the reporter's thread. setUp gives the SDK its config and base info and
 * builds the event; JdmaServer supplies the address and the TLS behaviour under test.
 */
package com.weltetia.jdma.report;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.weltetia.jdma.JdmaServer;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.data.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class InstantReporterTest {

    private JdmaServer jdma;
    /**
     * A blocking queue keeps callback calls in arrival order across threads and lets poll wait for
     * them.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * onReportData receives the event as JSON text before the outcome, so every report with data
     * yields two entries.
     */
    private final ResultCallback callback = new ResultCallback() {
        public void onReportData(String data) {
            results.add(data);
        }

        public void onSuccess() {
            results.add("success");
        }

        public void onFailure() {
            results.add("failure");
        }
    };
    private final HashMap<String, String> event = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        jdma = new JdmaServer();
        // Config and base info must be set before reporting; the test at 768 removes the base info
        // to force a failure.
        SdkConfigManager.getInstance().init(jdma.app);
        DatabaseHelper.getInstance(jdma.app).setBaseInfo(JdmaServer.info());
        event.put("e", "pay");
        event.put("sku", "9");
    }

    @After
    public void tearDown() throws Exception {
        jdma.close();
    }

    private JSONObject decodedBody(RecordedRequest request) throws Exception {
        // The body text is Base64, decoded to gzip bytes, which are unzipped and read as UTF-8
        // JSON.
        byte[] gzip = Base64.decode(request.getBody().readUtf8(), Base64.DEFAULT);
        return new JSONObject(Okio.buffer(Okio.source(new GZIPInputStream(new ByteArrayInputStream(gzip)))).readUtf8());
    }

    @Test
    public void oneEventIsSentCompressedAndCallbackTold() throws Exception {
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        InstantReporter.getInstance(jdma.app).reportInstantlyWithCallback(event, callback);
        // The first entry is the reported JSON and the second is the outcome.
        assertEquals("pay", new JSONObject(results.poll(5, TimeUnit.SECONDS)).getString("e"));
        assertEquals("success", results.poll(5, TimeUnit.SECONDS));
        RecordedRequest request = jdma.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/log", request.getPath());
        JSONObject body = decodedBody(request);
        assertEquals("SITE7", body.getString("site_id"));
        assertEquals("9", body.getJSONArray("data").getJSONObject(0).getString("sku"));
    }

    @Test
    public void givenAddressIsUsedInsteadOfSetting() throws Exception {
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        // The given address replaces the report URL set in the manifest, so the path is /ip and
        // not /log.
        InstantReporter.getInstance(jdma.app).reportInstantly(event, jdma.address("/ip"));
        RecordedRequest request = jdma.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ip", request.getPath());
        assertEquals("pay", decodedBody(request).getJSONArray("data").getJSONObject(0).getString("e"));
    }

    @Test
    public void refusalAndMissingInitFail() throws Exception {
        // A reply with c other than "0" counts as failure.
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"3\"}"));
        InstantReporter.getInstance(jdma.app).reportInstantlyWithCallback(event, callback);
        // The reported data entry is discarded so the next poll reads the outcome.
        results.poll(5, TimeUnit.SECONDS);
        assertEquals("failure", results.poll(5, TimeUnit.SECONDS));
        DatabaseHelper.getInstance(jdma.app).setBaseInfo(null);
        InstantReporter.getInstance(jdma.app).reportInstantlyWithCallback(event, callback);
        // Without base info the report ends in failure with no data entry before it.
        assertEquals("failure", results.poll(5, TimeUnit.SECONDS));
        // One request in total shows the report without base info never reached the server.
        assertEquals(1, jdma.server.getRequestCount());
    }

    @Test
    public void tlsSetupFailureFailsOnlyThatReport() throws Exception {
        // No reply is queued for this report because it never reaches the server.
        jdma.failTlsSetup();
        InstantReporter.getInstance(jdma.app).reportInstantlyWithCallback(event, callback);
        // The data entry still arrives first, so the event is built before the connection fails.
        results.poll(5, TimeUnit.SECONDS);
        assertEquals("failure", results.poll(5, TimeUnit.SECONDS));
        // Once the working factory is back, the next report succeeds, so the failure did not end
        // the reporter.
        jdma.tlsWorks();
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        InstantReporter.getInstance(jdma.app).reportInstantlyWithCallback(event, callback);
        results.poll(5, TimeUnit.SECONDS);
        assertEquals("success", results.poll(5, TimeUnit.SECONDS));
    }
}
