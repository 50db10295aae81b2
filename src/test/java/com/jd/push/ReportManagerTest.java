/*
 * Checks how the report manager uploads batches to a MockWebServer and what it keeps in
 * ReportDatabase when an upload fails. setUp writes the server's /report URL into the app's
 * metadata, and nextBatch reads each posted body back as a JSON array. The first test follows one
 * failed batch through three steps: immediate upload, a 500 answer that leaves a stored row, and a
 * second ReportManager whose start sends and deletes that row. These steps share the database, so
 * they must run in the order written. The second test puts a malformed row ahead of a valid one
 * and calls DataUploader directly.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jd.amon.sdk.JdBaseReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The metadata must be set before any ReportManager exists, because the tests expect every
        // upload to reach this server's /report path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(JdBaseReporter.META_REPORT_URL, server.url("/report").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static HashMap<String, String> event(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", name);
        return map;
    }

    private JSONArray nextBatch() throws Exception {
        // The wait is at most five seconds. On timeout takeRequest returns null, and the getPath
        // call then fails the test instead of leaving it hanging.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/report", request.getPath());
        return new JSONArray(request.getBody().readUtf8());
    }

    @Test
    public void realTimeBatchUploadsAtOnceAndAFailedOneIsUploadedByTheTimedChannel() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"realTime\":\"1\"}"));
        // The strategy is set to realTime "1" locally, and the server's first answer says the
        // same. With this, report() is expected to upload at once.
        JdBaseReporter.ReportCore.getInstance().getStrategy().update("{\"realTime\":\"1\"}");
        ReportManager manager = new ReportManager(app);

        manager.report(event("open"), "2.0", "a1", "open");
        JSONArray sent = nextBatch();
        assertEquals(1, sent.length());
        assertEquals("open", sent.getJSONObject(0).getString("event"));
        // sdkVersion is expected to be the second argument of report, "2.0", copied into the sent
        // record.
        assertEquals("2.0", sent.getJSONObject(0).getString("sdkVersion"));

        // the server fails: the batch is kept in the database
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.report(event("pay"), "2.0", "a2", "pay");
        assertEquals("pay", nextBatch().getJSONObject(0).getString("event"));
        // The failed upload is handled off the test thread. This loop checks up to 100 times at 20
        // ms, about two seconds in all, until the row shows up.
        for (int i = 0; i < 100 && ReportDatabase.getInstance(app).query(10L).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, ReportDatabase.getInstance(app).query(10L).size());

        // the timed channel of a new manager uploads the stored rows at its start and deletes them
        server.enqueue(new MockResponse().setBody("{}"));
        // Constructing the manager is enough: its timed channel is expected to send the stored
        // rows when it starts, without any report call.
        new ReportManager(app);
        JSONArray stored = nextBatch();
        assertEquals("pay", stored.getJSONObject(0).getString("event"));
        // The same polling as above, now waiting for the delete that follows the "{}" answer.
        for (int i = 0; i < 100 && !ReportDatabase.getInstance(app).query(10L).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ReportDatabase.getInstance(app).query(10L).isEmpty());
    }

    @Test
    public void aCorruptStoredRowIsDeletedWithTheRowsAfterIt() throws Exception {
        ReportDatabase db = ReportDatabase.getInstance(app);
        ArrayList<String> rows = new ArrayList<>();
        // This row lacks its closing brace, so it cannot be parsed as JSON.
        rows.add("{\"event\":\"a\"");
        rows.add("{\"event\":\"b\"}");
        db.insert(rows);
        // Both callbacks are empty and there is no waiting. The assertion below therefore needs
        // upload to have deleted the rows before it returns.
        DataUploader.upload(app, new DataUploader.UploadListener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailed() {
            }
        });
        // Both rows are expected to be gone: the corrupt one and the valid one inserted after it.
        assertTrue(db.query(10L).isEmpty());
    }
}
