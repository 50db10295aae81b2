/*
 * Robolectric tests for the loader application that starts first and hands over to the application
 * named in manifest metadata. The first test looks at the application the test runner itself
 * started, then points the patch client at a local mock server through metadata and checks the
 * fetch request. The other two tests build their own ChappieApplication on the host's base context
 * after host() has rewritten that package's metadata. Each write replaces the whole metadata
 * bundle, so every test sees only the keys it sets.
 */
package com.jd.chappie.loader;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jd.chappie.Chappie;
import com.jd.chappie.server.ServerClient;
import com.jd.pingou.PGApp;
import com.jd.push.ChannelUtil;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChappieApplicationTest {

    /**
     * Stores the instance whose onCreate ran in a static field, so a test can compare it with the
     * application the loader exposes. The field is never reset between tests.
     */
    public static class RealApp extends Application {
        static RealApp created;

        @Override
        public void onCreate() {
            super.onCreate();
            created = this;
        }
    }

    /**
     * Replaces the host package's metadata with a fresh bundle holding only the
     * CHAPPIE_APPLICATION key, or with an empty bundle when the name is null. It returns the
     * host's base context for a new loader to attach to.
     */
    private Context host(String realApplication) {
        Application host = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        if (realApplication != null) {
            meta.putString("CHAPPIE_APPLICATION", realApplication);
        }
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = meta;
        return host.getBaseContext();
    }

    @Test
    public void appStartRunsPGAppWhoseChappieSettingsReachThePatchServer() throws Exception {
        // The runner has started ChappieApplication as the process application, and the SDK's
        // application holder already wraps a PGApp, so the swap happened during start-up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChappieApplication);
        assertTrue(Chappie.getApplicationLike().getApplication() instanceof PGApp);

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the same reply whatever its path, so the assertions below
                // depend only on what was sent.
                return new MockResponse().setBody("{\"code\":1}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The patch server address comes from metadata, here the mock server's /api path.
        meta.putString("CHAPPIE_SERVER", server.url("/api").toString());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        new ServerClient().fetchPatch();
        // Waits up to five seconds because the fetch may be sent off the test thread; a null
        // result fails on the next line.
        RecordedRequest fetch = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(fetch.getPath().contains("functionId=avatarHotfixPackages&"));
        assertTrue(fetch.getPath().contains("&partner=" + ChannelUtil.getPartner() + "&"));
        // The body is form-encoded, so it is URL-decoded before the JSON appKey field is looked
        // for.
        assertTrue(URLDecoder.decode(fetch.getBody().readUtf8(), "UTF-8").contains("\"appKey\":\"YOUR_APP_ID\""));
        server.shutdown();
    }

    @Test
    public void createsAndSwapsInTheRealApplication() {
        Context base = host(RealApp.class.getName());
        ChappieApplication app = new ChappieApplication();
        // attachBaseContext reads the metadata name and creates the real application; onCreate
        // must follow, or RealApp.created is never set.
        app.attachBaseContext(base);
        app.onCreate();
        assertSame(RealApp.created, ChappieApplicationLike.getApplicationLike().getApplication());
        // The real application is attached to the same base context the loader received, not to a
        // wrapper around it.
        assertSame(base, RealApp.created.getBaseContext());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToStartWithoutTheRealApplicationName() {
        Context base = host(null);
        new ChappieApplication().attachBaseContext(base);
    }
}
