/*
 * Runs StrategyLogReporter against a MockWebServer whose /strategy and /report URLs are written
 * into the app's manifest meta-data, where JdBaseReporter reads them. Building a reporter posts a
 * strategy request, answered with rt, ret and param; the param JSON chooses which activity events
 * are trailed ("alc") and which levels are reportable ("level"). Later records go to /report and
 * are read through sentRecord. A usable strategy yields activity trail records and explicit
 * reports, while a refused, empty or unparsable one leaves only ERROR reportable and posts nothing
 * more.
 */
package com.weltetia.sdk.oklog.reporter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.jd.amon.sdk.JdBaseReporter;
import com.jd.push.JdBaseReporterConfig;
import com.weltetia.sdk.oklog.OKLog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrategyLogReporterTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        // as on a device, activities get the application the manifest's one hands over to
        app = ActivityThread.currentApplication();
        // Also stored as RuntimeEnvironment.application, so the meta-data set below and the
        // activities built later use the same application.
        RuntimeEnvironment.application = app;
        // The meta-data goes into the shadow package manager's own package info, so
        // getApplicationInfo with GET_META_DATA returns it; a null Bundle is replaced first.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(JdBaseReporter.META_STRATEGY_URL, server.url("/strategy").toString());
        info.metaData.putString(JdBaseReporter.META_REPORT_URL, server.url("/report").toString());
        // Must come before any reporter is built: without a context JdBaseReporter finds no
        // strategy URL and requests nothing.
        JdBaseReporter.ReporterManager.getInstance().init(app, new JdBaseReporterConfig("app1"), false);
        OKLog.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private StrategyLogReporter build(String ret, String param) throws Exception {
        server.enqueue(new MockResponse().setBody(new JSONObject().put("rt", "1").put("ret", ret).put("param", param).toString()));
        StrategyLogReporter reporter = new StrategyLogReporter.Builder().setTypeId("21").setChId("7").build();
        // Confirms that building the reporter sends a strategy request carrying the builder's
        // typeId "21" before the test goes on.
        assertEquals("21", new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getString("typeId"));
        return reporter;
    }

    private JSONObject sentRecord() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/report", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("7", body.getString("chId"));
        // chId must equal the builder's "7", and version is "1.5.8" in every report body.
        assertEquals("1.5.8", body.getString("version"));
        return body.getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void strategyTrailsActivitiesAndSendsReports() throws Exception {
        StrategyLogReporter reporter = build("1", "{\"alc\":\"create,stop\",\"level\":\"e,warn\"}");
        // The level list "e,warn" accepts WARN but not INFO.
        assertTrue(reporter.isReportable(Log.WARN));
        assertFalse(reporter.isReportable(Log.INFO));
        // Two answers: one for the create trail record and one for the explicit report.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));

        Intent intent = new Intent(app, Activity.class).putExtra("sku", "5");
        Robolectric.buildActivity(Activity.class, intent).setup();
        // The first report is the create event, its message ending with the intent extras as "(
        // sku=>5 )"; "stop" is also in alc, but setup() does not stop the activity.
        JSONObject trail = sentRecord();
        assertTrue(trail.getString("msg"), trail.getString("msg").endsWith("[create]( sku=>5 )"));
        assertEquals("INNER", trail.getString("logLevel"));
        assertEquals("ALC", trail.getString("logTag"));

        HashMap<String, String> data = reporter.getAdditionalData();
        data.put("msg", "pay failed");
        reporter.report(data);
        JSONObject record = sentRecord();
        assertEquals("pay failed", record.getString("msg"));
        // currentPage names the activity started above, although the test itself set only msg in
        // the map.
        assertEquals(Activity.class.getName(), record.getString("currentPage"));
    }

    @Test
    public void withoutUsableStrategyNothingIsSent() throws Exception {
        // Three unusable answers: ret "0", an empty param and a param that is not JSON.
        for (String[] answer : new String[][]{{"0", "{\"alc\":\"create\"}"}, {"1", ""}, {"1", "not json"}}) {
            StrategyLogReporter reporter = build(answer[0], answer[1]);
            // Without a usable strategy, ERROR stays reportable and WARN does not.
            assertTrue(reporter.isReportable(Log.ERROR));
            assertFalse(reporter.isReportable(Log.WARN));
            reporter.report(new HashMap<String, String>());
        }
        // The pause gives asynchronous posts time to arrive; the count of 3 is the three strategy
        // requests, so the reports sent nothing.
        Thread.sleep(300);
        assertEquals(3, server.getRequestCount());
        try {
            // A builder without chId throws IllegalArgumentException from build().
            new StrategyLogReporter.Builder().setTypeId("21").build();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
