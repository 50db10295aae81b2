/*
 * Runs the monitoring SDK end to end against a single MockWebServer shared by every test. Its
 * dispatcher answers /strategy by chId, queues each /report body into REPORTS and answers any
 * other path with "hello". startOnce starts the server once, replays the timed app-start steps,
 * initializes Sentry and waits until the strategies have switched the monitors on. Each test then
 * triggers one kind of monitoring (network, WebView, screen start, frames or main-thread blocks).
 * report and record claim the matching upload by chId and leave other uploads in SEEN, so tests do
 * not depend on the order they run in.
 */
package com.jd.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.amon.sdk.JdBaseReporter;
import com.jd.push.AccountConfig;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.FrameTrace;
import com.jd.sentry.performance.activity.core.trace.SingleFrameTrace;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.block.BlockDetector;
import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;
import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;
import com.jd.sentry.performance.startup.StartUpManager;
import com.jd.sentry.strategy.BlockDetectStrategy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the SDK as PGApp starts it, against a report/strategy server on this machine (in a plain
 * Application, so that the rest of the app's start does not decide the outcome).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SentryTest {

    /**
     * This field is static so it lasts across the tests of this class. Null means setup has not
     * yet finished successfully.
     */
    private static MockWebServer server;
    /**
     * Filled on the server's dispatcher thread and drained by report on the test thread.
     */
    private static final LinkedBlockingQueue<JSONObject> REPORTS = new LinkedBlockingQueue<>();
    /**
     * Holds reports taken off the queue but not yet claimed by a test. All access is under this
     * list's own lock.
     */
    private static final List<JSONObject> SEEN = new ArrayList<>();

    /** Points the reporter at the server (Robolectric gives each test a fresh package manager). */
    private static void settings(MockWebServer server) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh ApplicationInfo may have no metadata Bundle. One is then created and stored on
        // the info, so both URLs have somewhere to go.
        Bundle meta = info.metaData != null ? info.metaData : (info.metaData = new Bundle());
        meta.putString(JdBaseReporter.META_REPORT_URL, server.url("/report").toString());
        meta.putString(JdBaseReporter.META_STRATEGY_URL, server.url("/strategy").toString());
    }

    /** As PGApp builds it: the reporter takes this identity at each build. */
    private static SentryConfig build() {
        return SentryConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setAppId("app-1")
                .setIsDebug(false)
                .setUuid("uuid-1")
                .setAccountIdConfig(new AccountConfig.AccountIdProvider() {
                    @Override
                    public String getAccountId() {
                        // The tests expect this fixed account id to appear as accountId in
                        // uploaded reports.
                        return "pin-1";
                    }
                })
                .build();
    }

    @Before
    public void startOnce() throws Exception {
        // Later tests reuse the running server but must write its URLs again into each test's
        // fresh metadata.
        if (server != null) {
            settings(server);
            return;
        }
        // This local shadows the static field. The static is assigned only at the end, after every
        // check has passed, so a failed setup leaves it null and the next test tries again.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (path.startsWith("/strategy")) {
                        // The strategy request body is JSON carrying a chId. chId 2 gets a
                        // threshold of 100 and the keyword com.jd.sentry, which the block test
                        // below relies on. chId 14 gets counterThreshold 3, and every other chId
                        // gets an empty object.
                        String chId = new JSONObject(request.getBody().readUtf8()).getString("chId");
                        String param = "2".equals(chId) ? "{\"threshold\":100,\"keywords\":[\"com.jd.sentry\"]}"
                                : "14".equals(chId) ? "{\"counterThreshold\":3}" : "{}";
                        // param is sent as a JSON string inside the reply, not as a nested object.
                        return new MockResponse().setBody(new JSONObject().put("ret", "1").put("param", param).toString());
                    }
                    if (path.startsWith("/report")) {
                        REPORTS.add(new JSONObject(request.getBody().readUtf8()));
                        return new MockResponse().setBody("{}");
                    }
                    // "hello" is 5 bytes. The network tests expect bytesRecieved "5" and a
                    // contentType of "text/plain" with the charset dropped.
                    return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody("hello");
                } catch (Exception e) {
                    // A body that does not parse gets a 500 answer instead of an exception on the
                    // dispatcher thread.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        settings(server);
        // The two timed start methods are replayed only when StartUpManager holds no steps yet, so
        // steps already recorded are not added twice.
        if (StartUpManager.getInstance().getSteps().isEmpty()) {
            attachBaseContext();
            onCreate();
        }
        Sentry.initialize(build());
        // The app (PGApp) may have initialized first, asking the placeholder server: ask this one.
        SentryConfig active = Sentry.getSentryConfig();
        // All four strategies are registered again so they are fetched from this server.
        for (BlockDetectStrategy strategy : new BlockDetectStrategy[]{active.getNetworkStrategy(),
                active.getBlockDetectStrategy(), active.getActivityStrategy(), active.getStartUpStrategy()}) {
            JdBaseReporter.ReporterManager.getInstance().registerStrategy(strategy);
        }
        // Strategies arrive asynchronously. This loop checks up to 100 times at 30 ms, about three
        // seconds, for the activity and start-up flags. The network and block flags are then
        // asserted without waiting.
        for (int i = 0; i < 100 && !(active.isEnableActivityInstrument() && active.isEnableStartUpTime()); i++) {
            Thread.sleep(30);
        }
        assertTrue(active.isEnableNetworkInstrument() && active.isEnableBlockDetect());
        SentryTest.server = server;
    }

    /** Timed as PGApp's two methods are. */
    private static void attachBaseContext() {
        // Each start/end pair wraps a 20 ms sleep, so every replayed step has a measurable length.
        SentryTimeWatcher.recordMethodTimeStart();
        SystemClock.sleep(20);
        SentryTimeWatcher.recordMethodTimeEnd();
    }

    private static void onCreate() {
        SentryTimeWatcher.recordMethodTimeStart();
        SystemClock.sleep(20);
        SentryTimeWatcher.recordMethodTimeEnd();
    }

    /** Next report of module chId (records of other modules are kept for their tests). */
    private static JSONObject report(String chId) throws Exception {
        return report(chId, null);
    }

    private static JSONObject report(String chId, String type) throws Exception {
        // A single five-second deadline covers all the polls of one call.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The lock is held from the scan through the poll, so checking SEEN and adding to it
            // happen as one step.
            synchronized (SEEN) {
                for (Iterator<JSONObject> it = SEEN.iterator(); it.hasNext(); ) {
                    JSONObject r = it.next();
                    // Only the first record of a report's data array is matched: its chId always,
                    // and its type when one is given.
                    JSONObject first = r.getJSONArray("data").getJSONObject(0);
                    if (chId.equals(first.getString("chId")) && (type == null || type.equals(first.optString("type")))) {
                        it.remove();
                        return r;
                    }
                }
                // The wait is whatever time remains, but never below 1 ms. A timeout returns null
                // and fails with the unclaimed reports listed.
                JSONObject r = REPORTS.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                assertNotNull("no report for chId " + chId + " in " + SEEN, r);
                SEEN.add(r);
            }
        }
    }

    private static JSONObject record(String chId) throws Exception {
        return report(chId).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void okHttpCallThroughInstrumentedBuilderIsReportedWithIdentity() throws Exception {
        // The result is discarded. Building is what gives the reporter the identity that this
        // report is expected to carry.
        build();
        // The builder is wrapped, so calls made by the built client are expected to be reported
        // under chId 6.
        OkHttpClient client = ((OkHttpClient.Builder) ShooterOkhttp3Instrumentation.builderInit(new OkHttpClient.Builder())).build();
        try (Response response = client.newCall(new Request.Builder().url(server.url("/api?q=1")).build()).execute()) {
            assertEquals("hello", response.body().string());
        }
        JSONObject report = report("6");
        assertEquals("pin-1", report.getString("accountId"));
        assertEquals("uuid-1", report.getString("uuid"));
        JSONObject data = report.getJSONArray("data").getJSONObject(0);
        // The request was made to /api?q=1, but the reported url is expected to end at /api,
        // without the query.
        assertTrue(data.getString("url").endsWith("/api"));
        assertEquals("200", data.getString("statusCode"));
        assertEquals("5", data.getString("bytesRecieved"));
        assertEquals("text/plain", data.getString("contentType"));
        assertEquals("OkHttp", data.getString("libType"));
    }

    @Test
    public void urlConnectionIsReportedAndAFailedOneAsError() throws Exception {
        URLConnection raw = server.url("/file").url().openConnection();
        HttpURLConnection conn = (HttpURLConnection) ShooterUrlConnectionInstrumentation.openConnection(raw);
        InputStream in = conn.getInputStream();
        // The stream is read to its end and closed before the record is awaited.
        while (in.read() >= 0) {
        }
        in.close();
        JSONObject data = record("6");
        assertEquals("URLConnection", data.getString("libType"));
        assertEquals("GET", data.getString("requestMethodType"));
        assertEquals("200", data.getString("statusCode"));
        assertEquals("5", data.getString("bytesRecieved"));

        HttpURLConnection bad = (HttpURLConnection) ShooterUrlConnectionInstrumentation.openConnection(
                new URL("http://127.0.0.1:1/x").openConnection());
        try {
            bad.getInputStream();
        } catch (java.io.IOException expected) {
        }
        JSONObject error = record("6");
        assertEquals("1", error.getString("errorTag"));
        assertTrue(error.getString("errorMessage").contains("ConnectException"));
    }

    @Test
    public void webViewPageLoadAndPageErrorAreReported() throws Exception {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        ShooterWebviewInstrumentation.setWebViewClient(view, new WebViewClient());
        // This is the client installed through the instrumentation. Its page callbacks are the
        // ones expected to produce chId 11 records.
        WebViewClient client = view.getWebViewClient();
        client.onPageStarted(view, "https://m.example/page", (Bitmap) null);
        client.onPageFinished(view, "https://m.example/page");
        JSONObject page = record("11");
        assertEquals("https://m.example/page", page.getString("url"));
        assertEquals("200", page.getString("statusCode"));

        client.onPageStarted(view, "https://m.example/gone", null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://m.example/gone");
        assertEquals(String.valueOf(WebViewClient.ERROR_HOST_LOOKUP), record("11").getString("errorCode"));
        // An empty map means the entries kept per page are removed both when a page finishes and
        // when it fails.
        assertTrue(ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.isEmpty());
    }

    public static class TracedActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The start time is recorded before super.onCreate, so the screen's start-up time
            // covers its whole creation.
            StartUpTrace.recordActivityOnCreateStart(getClass().getName());
            super.onCreate(savedInstanceState);
            // The layout is inflated inside a WrapContentViewLayout, and that layout becomes the
            // first child of the content view.
            WrapContentViewLayout.wrapContentView(this, android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void screenStartUpIsReportedAtItsFirstDrawOnly() throws Exception {
        SystemClock.sleep(50);
        Activity activity = Robolectric.buildActivity(TracedActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WrapContentViewLayout root = (WrapContentViewLayout) content.getChildAt(0);
        assertNotNull(root.findViewById(android.R.id.text1));
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        // Drawing a second time must not add another start-up report. report("14", "1") claims the
        // one from the first draw.
        root.draw(canvas);
        JSONObject startUp = report("14", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("1", startUp.getString("type"));
        assertEquals(TracedActivity.class.getName(), startUp.getString("scene"));
        assertTrue(Long.parseLong(startUp.getString("value")) >= 0);

        // The app start record (chId 1) is expected to say first boot, with startOrder ending in
        // "|||" followed by this activity's name.
        JSONObject app = record("1");
        assertEquals("timeinfo", app.getString("dataType"));
        assertEquals("true", app.getString("mIsFirstBoot"));
        assertTrue(app.getString("startOrder").endsWith("|||" + TracedActivity.class.getName()));
    }

    @Test
    public void longestFrameOfEachWindowIsReported() throws Exception {
        SingleFrameTrace trace = SingleFrameTrace.getInstance();
        trace.reset();
        // Of the frame times 0, 12, 40 and 20, the longest, 40, is expected as singleFrame.
        trace.recordFrameTime(0);
        trace.recordFrameTime(12);
        trace.recordFrameTime(40);
        trace.recordFrameTime(20);
        JSONObject frame = report("14", "2").getJSONArray("data").getJSONObject(0);
        assertEquals("40", frame.getString("singleFrame"));
    }

    @Test
    public void framesOfTwoSecondsGiveFpsAndDroppedFrameLevels() throws Exception {
        FrameTrace trace = FrameTrace.getInstance();
        trace.start();
        trace.setScene("scene");
        // Times are in nanoseconds, starting at one second.
        long t = 1000000000L;
        trace.doFrame(t);
        // 5 x 100 ms + 75 x 20 ms: the last frame fills the two-second window
        for (int i = 0; i < 80; i++) {
            t += (i < 5 ? 100 : 20) * 1000000L;
            trace.onDraw();
            trace.doFrame(t);
        }
        trace.stop();
        JSONObject fps = report("14", "3").getJSONArray("data").getJSONObject(0);
        // 80 frames over the 2000 ms window gives 40 fps. The five 100 ms frames are expected to
        // count as "normal" dropped frames, and none as "frozen".
        assertEquals("40", fps.getString("value"));
        assertEquals("5", fps.getString("normal"));
        assertEquals("0", fps.getString("frozen"));
    }

    @Test
    public void mainThreadBlockWithKeywordIsPooledAndSentInABatch() throws Exception {
        BlockDetector detector = BlockDetector.getInstance();
        // Five dispatches each hold the test's thread for 250 ms, above the 100 threshold. The
        // final short one stays under it, and exactly the five long ones are expected together in
        // one report.
        for (int i = 0; i < 5; i++) {
            detector.println(">>>>> Dispatching to Handler");
            Thread.sleep(250);
            detector.println("<<<<< Finished to Handler");
        }
        detector.println(">>>>> Dispatching short");
        detector.println("<<<<< Finished short");
        JSONObject report = report("2");
        assertEquals(5, report.getJSONArray("data").length());
        JSONObject block = report.getJSONArray("data").getJSONObject(0);
        assertTrue(block.getLong("blockTime") >= 100);
        // The keyword is com.jd.sentry, and the stack is expected to contain this test class
        // because the test's own sleep is what blocked.
        assertTrue(block.getString("stack").contains("SentryTest"));
        assertFalse(block.getString("stack").isEmpty());
    }
}
