/*
 * Sends requests through PushNetworkStack's RequestManager to a MockWebServer, and also checks the
 * priority dispatcher and the response validator on their own. Results from the listeners, whether
 * responses or exceptions, go into a shared list in the order they arrive. awaitResult drains that
 * list while idling the main looper, so replies posted back to the main thread are delivered.
 * Canned server responses are used in the order they are queued, one per request.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNetworkStackTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds both successful responses and errors, so each test checks the type of what comes out.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a listener that puts both outcomes into the same list, so a single wait covers
     * success and failure.
     */
    private <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                results.add(response);
            }

            @Override
            public void onError(Exception error) {
                results.add(error);
            }
        };
    }

    /**
     * Waits up to 500 rounds of 10 ms, about 5 s, and idles the main looper each time so that
     * replies posted there get delivered. If nothing arrives in that time, remove(0) throws and
     * the test fails.
     */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    @Test
    public void postsJsonThroughVolleyAndOkHttpAndValidatesTheCode() throws Exception {
        RequestManager manager = PushNetworkStack.PushNetworkStackBuilder
                .create(RuntimeEnvironment.getApplication()).setDebug(false).build().createRequestManager();
        // Two responses are queued: the first, with code 0, answers the POST, and the second, with
        // code 3, answers the GET.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"sum\":5}"));
        server.enqueue(new MockResponse().setBody("{\"code\":3}"));

        manager.addRequest(new JsonObjectRequest(Request.Method.POST, server.url("/api").toString(),
                new JSONObject().put("a", 2).put("b", 3), this.<JSONObject>listener()));
        JSONObject ok = (JSONObject) awaitResult();
        assertEquals(5, ok.getInt("sum"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // The POST body must be the JSON object serialized with its keys in the order they were
        // put: a, then b.
        assertEquals("{\"a\":2,\"b\":3}", recorded.getBody().readUtf8());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));

        manager.addRequest(new JsonObjectRequest(Request.Method.GET, server.url("/api").toString(), null,
                this.<JSONObject>listener()));
        // Code 3 fails validation, so the listener gets an exception instead of the JSON object.
        assertTrue(awaitResult() instanceof Exception);
    }

    @Test
    public void downloadsByPriorityIntoAFile() throws Exception {
        RequestManager manager = new PushNetworkStack(RuntimeEnvironment.getApplication(), false).createRequestManager();
        // The body "patch-bytes" is 11 bytes, which is why the expected result is "p.bin:11".
        server.enqueue(new MockResponse().setBody("patch-bytes"));
        DownloadRequest download = new DownloadRequest(server.url("/files/p.bin").toString());
        download.setDownloadListener(new DownloadListener<File>() {
            @Override
            public void onResponse(File response) {
                results.add(response.getName() + ":" + response.length());
            }

            @Override
            public void onError(Exception error) {
                results.add(error);
            }
        });
        manager.addRequest(download);
        // The file is named after the last path segment of the URL, and its length must equal the
        // body size.
        assertEquals("p.bin:11", awaitResult());
        // Adding a download to the manager is expected to give it a positive sequence number.
        assertTrue(download.getSequence() > 0);
    }

    @Test
    public void higherPriorityDownloadsComeFirstThenBySequence() throws Exception {
        PriorityRequestDispatcher dispatcher = new PriorityRequestDispatcher();
        DownloadRequest low = new DownloadRequest("u1");
        low.setPriority(BaseRequest.RequestPriority.LOW);
        DownloadRequest normal1 = new DownloadRequest("u2");
        DownloadRequest normal2 = new DownloadRequest("u3");
        DownloadRequest high = new DownloadRequest("u4");
        high.setPriority(BaseRequest.RequestPriority.HIGH);
        dispatcher.addRequest(low);
        dispatcher.addRequest(normal1);
        dispatcher.addRequest(normal2);
        dispatcher.addRequest(high);
        // HIGH is taken first, then the two requests with no priority set in the order they were
        // added (u2 before u3), and LOW last.
        assertEquals("u4", dispatcher.takeNext().getUrl());
        assertEquals("u2", dispatcher.takeNext().getUrl());
        assertEquals("u3", dispatcher.takeNext().getUrl());
        assertEquals("u1", dispatcher.takeNext().getUrl());
    }

    @Test
    public void defaultValidatorAcceptsOnlyCodeZeroForJsonObjects() throws Exception {
        ResponseValidator validator = new DefaultResponseValidator();
        assertTrue(validator.isSuccess(new JSONObject("{\"code\":0}")));
        assertTrue(!validator.isSuccess(new JSONObject("{\"code\":1}")));
        // A JSON object with no code field counts as a failure, the same as a non-zero code.
        assertTrue(!validator.isSuccess(new JSONObject("{}")));
        // With FrameworkJsonObject, a non-numeric code such as "x" also fails.
        assertTrue(!validator.isSuccess(new com.jd.framework.json.FrameworkJsonObject("{\"code\":\"x\"}")));
        assertTrue(validator.isSuccess(new com.jd.framework.json.FrameworkJsonObject("{\"code\":0}")));
        // Responses that are not JSON objects, and null, are always accepted as successes.
        assertTrue(validator.isSuccess("text"));
        assertTrue(validator.isSuccess(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void cancelAllRejectsANullTag() {
        RequestManager manager = new PushNetworkStack(RuntimeEnvironment.getApplication(), false).createRequestManager();
        // A cache lookup for a key that was never stored returns null rather than throwing.
        assertNull(manager.getCache().get("none"));
        manager.cancelAll(null);
    }
}
