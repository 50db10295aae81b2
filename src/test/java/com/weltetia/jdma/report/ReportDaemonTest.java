/*
 * Exercises the report daemons end to end: rows are put into local tables through JdmaServer, and
 * a StatisticReportDaemon's reportFromDb posts them to the mock web server as a JSON body whose
 * "data" array holds one object per row. The server's answer decides both the returned status and
 * whether the sent rows are deleted. setUp turns the report switch on and sets base info before
 * every test, since the switch-off and null-base-info cases show that either one stops any
 * request. The shared listener turns each callback into a label in events, so a test can check
 * which callbacks fired and how often. The QuickReporter test instead steps Robolectric's system
 * clock and reads batches as they arrive, to check when each one is sent.
 */
package com.weltetia.jdma.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltetia.jdma.JdmaServer;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.data.DatabaseHelper;
import com.weltetia.jdma.database.LocalDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ReportDaemonTest {

    private JdmaServer jdma;
    private LocalDatabase db;
    /**
     * Filled by the listener below in call order, e.g. onReportSuccess(3) adds "success3"; tests
     * compare its toString(), such as "[pending]".
     */
    private final List<String> events = new ArrayList<>();
    private final DaemonListener listener = new DaemonListener() {
        public void onReportSuccess(int deletedCount) {
            events.add("success" + deletedCount);
        }

        public void onReportFailure(int status) {
            events.add("failure" + status);
        }

        public void onPendingData() {
            events.add("pending");
        }
    };

    @Before
    public void setUp() throws Exception {
        jdma = new JdmaServer();
        SdkConfigManager.getInstance().init(jdma.app);
        // Must be 1 for anything to be sent: nothingToSendOrSwitchOffSendsNothing shows that 0, or
        // null base info, gives NODATA without a request.
        SdkConfigManager.getInstance().getGlobalConfig().setReportSwitch(1);
        DatabaseHelper.getInstance(jdma.app).setBaseInfo(JdmaServer.info());
        db = LocalDatabase.getInstance(jdma.app);
    }

    @After
    public void tearDown() throws Exception {
        jdma.close();
    }

    /**
     * Waits up to 5 seconds for the next request the mock server recorded, parses its body as JSON
     * and returns the array under "data"; each call consumes one request, so calls match sends in
     * order.
     */
    private JSONArray sentData() throws Exception {
        RecordedRequest request = jdma.server.takeRequest(5, TimeUnit.SECONDS);
        return new JSONObject(request.getBody().readUtf8()).getJSONArray("data");
    }

    @Test
    public void acceptedBatchDeletesRowsAndCachedRecords() throws Exception {
        jdma.insert("cached_record", "{\"k\":\"cached\"}");
        jdma.insert("quick_log", "{\"k\":1}", "{\"k\":2}", "{\"k\":3}");
        // The answer {"c":"0"} counts as accepted: the daemon returns SUCCESS and deletes what it
        // sent from both tables.
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        ReportDaemon daemon = new StatisticReportDaemon(jdma.app, 1, listener);
        assertEquals(ReportDaemon.REPORT_STATUS_SUCCESS, daemon.reportFromDb());
        JSONArray data = sentData();
        // 4 = 1 cached_record row + 3 quick_log rows; the cached row comes first (index 0) and
        // quick_log's k=3 comes last (index 3).
        assertEquals(4, data.length());
        assertEquals("cached", data.getJSONObject(0).getString("k"));
        assertEquals(3, data.getJSONObject(3).getInt("k"));
        assertEquals(0, db.getCount("quick_log"));
        assertEquals(0, db.getCount("cached_record"));
        // Only onPendingData fired; neither success nor failure reached the listener in this run.
        assertEquals("[pending]", events.toString());
    }

    @Test
    public void refusedOrFailedBatchKeepsRows() throws Exception {
        jdma.insert("statistic", "{\"k\":1}", "{\"k\":2}");
        // Queued answers are served in order: the first call gets {"c":"1"}, which reportFromDb
        // turns into NODATA rather than FAILED, and the second gets HTTP 500, which gives FAILED.
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"1\"}"));
        jdma.server.enqueue(new MockResponse().setResponseCode(500));
        ReportDaemon daemon = new StatisticReportDaemon(jdma.app, 0, listener);
        assertEquals(ReportDaemon.REPORT_STATUS_NODATA, daemon.reportFromDb());
        assertEquals(ReportDaemon.REPORT_STATUS_FAILED, daemon.reportFromDb());
        // Both calls reached the server, yet neither deleted anything, so both rows remain.
        assertEquals(2, jdma.server.getRequestCount());
        assertEquals(2, db.getCount("statistic"));
    }

    @Test
    public void tlsSetupFailureKeepsRowsAndTheNextBatchGoesOverHttps() throws Exception {
        jdma.insert("statistic", "{\"k\":1}");
        ReportDaemon daemon = new StatisticReportDaemon(jdma.app, 0, listener);
        // With TLS setup made to fail, the call returns FAILED and the row stays for the next try.
        jdma.failTlsSetup();
        assertEquals(ReportDaemon.REPORT_STATUS_FAILED, daemon.reportFromDb());
        assertEquals(1, db.getCount("statistic"));
        // Once TLS works again, the same daemon sends the kept row and the accepted answer deletes
        // it.
        jdma.tlsWorks();
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        assertEquals(ReportDaemon.REPORT_STATUS_SUCCESS, daemon.reportFromDb());
        assertEquals(0, db.getCount("statistic"));
    }

    @Test
    public void nothingToSendOrSwitchOffSendsNothing() throws Exception {
        ReportDaemon daemon = new StatisticReportDaemon(jdma.app, 1, listener);
        // Empty tables give NODATA without any request.
        assertEquals(ReportDaemon.REPORT_STATUS_NODATA, daemon.reportFromDb());
        jdma.insert("quick_log", "{\"k\":1}");
        // A row now exists, but switch 0 still gives NODATA; below, null base info with the switch
        // back at 1 gives NODATA too.
        SdkConfigManager.getInstance().getGlobalConfig().setReportSwitch(0);
        assertEquals(ReportDaemon.REPORT_STATUS_NODATA, daemon.reportFromDb());
        DatabaseHelper.getInstance(jdma.app).setBaseInfo(null);
        SdkConfigManager.getInstance().getGlobalConfig().setReportSwitch(1);
        assertEquals(ReportDaemon.REPORT_STATUS_NODATA, daemon.reportFromDb());
        // None of the three calls reached the server.
        assertEquals(0, jdma.server.getRequestCount());
    }

    /** Moves the clock in steps until a batch arrives; returns the time moved. */
    private long advanceUntilBatch(long stepMillis, int expectedRows) throws Exception {
        // Each pass first waits 50 ms of real time for a request, then moves the Robolectric clock
        // by stepMillis, so the returned value is a multiple of the step: with step 100, a batch
        // seen on the third poll returns 200. A batch due mid-step is seen only after the step
        // that passes its time. After 120000 ms of simulated time with no request it fails.
        for (long advanced = 0; advanced <= 120000; advanced += stepMillis) {
            RecordedRequest request = jdma.server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null) {
                // Checks the batch size before returning, so a wrong split of rows fails here.
                assertEquals(expectedRows, new JSONObject(request.getBody().readUtf8()).getJSONArray("data").length());
                return advanced;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
        }
        throw new AssertionError("no batch");
    }

    /**
     * Inserts count quick_log rows with k = 0..count-1 and passes the same count to
     * addQuickLogCount, so the reporter's count matches the table.
     */
    private void addRows(QuickReporter quick, int count) {
        for (int i = 0; i < count; i++) {
            jdma.insert("quick_log", "{\"k\":" + i + "}");
        }
        quick.addQuickLogCount(count);
    }

    @Test
    public void quickReporterSchedulesByThresholdIntervalAndRetry() throws Exception {
        QuickReporter quick = new QuickReporter(jdma.app);
        addRows(quick, 25);
        // Answers are consumed in order: the 20-row batch is accepted and the 5-row batch refused
        // with 503, then three accepted answers cover the retried 5 rows, the 3-row batch and the
        // 20-row batch.
        jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        jdma.server.enqueue(new MockResponse().setResponseCode(503));
        for (int i = 0; i < 3; i++) {
            jdma.server.enqueue(new MockResponse().setBody("{\"c\":\"0\"}"));
        }
        quick.start();
        // first run at once, one batch of threshold (20) rows; the 5 left follow in 100 ms
        assertEquals(20, sentData().length());
        assertTrue(advanceUntilBatch(100, 5) < 1000);
        // that batch failed: retried after 60 s
        assertTrue(advanceUntilBatch(2000, 5) >= 58000);
        // below the threshold: 30 s after the last run; at the threshold: 100 ms
        addRows(quick, 3);
        // Asks the reporter to schedule again after the new rows; 3 rows are under the threshold
        // of 20.
        quick.scheduleReport();
        long waited = advanceUntilBatch(2000, 3);
        // waited is the failure message, so a failure shows the measured time; 28000..58000
        // brackets the 30 s delay at 2000 ms steps and stays below the 60 s retry delay.
        assertTrue(waited + "", waited >= 28000 && waited < 58000);
        addRows(quick, 20);
        quick.scheduleReport();
        assertTrue(advanceUntilBatch(100, 20) < 1000);
        quick.destroy();
    }
}
