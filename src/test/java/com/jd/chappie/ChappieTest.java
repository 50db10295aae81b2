/*
 * Robolectric tests of the Chappie hotfix SDK against a MockWebServer: each test points the
 * manifest's CHAPPIE_SERVER entry at the mock server, then checks the requests the SDK sends, the
 * files and preferences it writes, and the rollback callback. Responses are queued before the call
 * that triggers them and are handed out in request order.
 */
package com.jd.chappie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.chappie.loader.ChappieApplicationLike;
import com.jd.chappie.patch.AppClient;
import com.jd.chappie.patch.BackgroundListener;
import com.jd.chappie.server.ServerClient;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** On a plain host app: the activities belong to the app the SDK is given, as after ChappieApplication's swap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChappieTest {

    /**
     * Bytes served as the patch download; their MD5 goes into the patch info so the download
     * passes the checksum.
     */
    static final byte[] PATCH = "tinker patch bytes".getBytes();
    final MockWebServer server = new MockWebServer();
    final List<String> rollbacks = new ArrayList<>();
    Application app;
    ChappieApplicationLike like;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // 128 is PackageManager.GET_META_DATA; the bundle may be null on a bare test app.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), 128).metaData;
        // The possibly new bundle is written back into the shadow package info so later meta-data
        // reads see it.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta = meta == null ? new Bundle() : meta;
        // Set in every test because each test starts a fresh server.
        meta.putString("CHAPPIE_SERVER", server.url("/client.action").toString());
        like = like(app);
    }

    /** The delegate as ChappieApplication's loader leaves it when there is no patch yet. */
    public static ChappieApplicationLike like(Application app) {
        Intent loadResult = new Intent();
        // A load result saying no patch info exists, as before any patch is installed.
        ShareIntentUtil.setIntentReturnCode(loadResult, ShareConstants.ERROR_LOAD_PATCH_INFO_NOT_EXIST);
        return new ChappieApplicationLike(app, 7, false, 0, 0, loadResult);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static String md5(byte[] bytes) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the digest back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    String patchInfo(String modules) {
        // One androidHotfix package at data version 9 holding the given module list.
        return "{\"code\":0,\"data\":{\"packages\":[{\"type\":\"androidHotfix\",\"dataVersion\":9,\"modules\":" + modules + "}]}}";
    }

    String module() throws Exception {
        // One module, version 3, downloaded from the mock server and checked against the MD5 of
        // PATCH.
        return "[{\"downloadUrl\":\"" + server.url("/p/3.apk") + "\",\"md5\":\"" + md5(PATCH) + "\",\"version\":3}]";
    }

    Chappie.Builder builder(String channel) {
        // google is an ignored channel, so a builder on that channel initialises without fetching
        // patch info.
        return Chappie.with(like).setAppKey("key").setAppSecret("secret").setUserId("pin1")
                .setAppChannel(channel).addIgnoreAppChannel("google")
                .setPatchRollbackOnScreenOff(true)
                .setPatchRollBackCallback(new Chappie.RollbackCallBack() {
                    @Override
                    public void onPatchRollback() {
                        rollbacks.add("rollback");
                    }
                });
    }

    RecordedRequest next() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void initFetchesDownloadsChecksAndReportsThePatch() throws Exception {
        // Queued in the order the SDK calls: patch info, then the download, then the statistic
        // report.
        server.enqueue(new MockResponse().setBody(patchInfo(module())));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(PATCH)));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        builder("jingdong").init();
        assertEquals(like, Chappie.getApplicationLike());
        assertTrue(Tinker.isTinkerInstalled());

        RecordedRequest fetch = next();
        assertTrue(fetch.getPath().startsWith("/client.action?functionId=avatarHotfixPackages&"));
        // The form body is URL-decoded and its five-character prefix before the JSON is cut off.
        JSONObject body = new JSONObject(URLDecoder.decode(fetch.getBody().readUtf8(), "UTF-8").substring(5));
        assertEquals("key", body.getString("appKey"));
        // No patch yet, so the request carries data version 0.
        assertEquals(0, body.getJSONArray("types").getJSONObject(0).getInt("dataVersion"));
        assertTrue(fetch.getPath().contains("&partner=jingdong"));
        assertEquals("/p/3.apk", next().getPath());
        RecordedRequest downloaded = next();
        assertTrue(downloaded.getPath().contains("functionId=avatarHotfixStat"));
        assertTrue(downloaded.getBody().readUtf8().contains("downloaded"));

        // The saved patch is named after module version 3.
        File patch = new File(app.getFilesDir(), "chappie/3.jdpatch");
        assertTrue(patch.exists());
        assertEquals(3, AppClient.getSavedVersion(md5(PATCH)));
        assertEquals(9, AppClient.getDataVersion());

        // the server fails next time: the cached patch info is applied again, without a download
        server.enqueue(new MockResponse().setResponseCode(500));
        new ServerClient().fetchPatch();
        // Three requests from init plus the failed fetch, so the cached info led to no new
        // download.
        assertEquals(4, server.getRequestCount());
        assertTrue(patch.exists());
    }

    @Test
    public void ignoredChannelAndMissingApplicationLikeFetchNothing() throws Exception {
        Chappie.with(null).setAppKey("key").init();
        builder("google").init();
        // Gives any background work time to send a request before the count is checked.
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noModuleRollsBackWhenTheAppIsInTheBackground() throws Exception {
        builder("google").init();
        // Marks a patch as loaded so an empty module list calls for a rollback.
        Tinker.with(app).setTinkerLoaded(true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        server.enqueue(new MockResponse().setBody(patchInfo("[]")));
        new ServerClient().fetchPatch();
        // The activity is still in the foreground, so the rollback waits.
        assertEquals(0, rollbacks.size());
        screen.pause().stop();
        // Pausing and stopping the only activity puts the app in the background, which triggers
        // the rollback and kills the process.
        assertEquals(1, rollbacks.size());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Reset so the loaded flag does not leak into other tests.
        Tinker.with(app).setTinkerLoaded(false);
    }

    @Test
    public void failedEventsAreKeptAndResent() throws Exception {
        builder("google").init();
        server.enqueue(new MockResponse().setResponseCode(500));
        BackgroundListener.reportInstalled(5);
        // The 500 leaves the event cached in preferences under its version key.
        assertEquals("installed", app.getSharedPreferences("chappie_reporter", Context.MODE_PRIVATE).getString("5", ""));

        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        BackgroundListener.resendCachedEvents();
        // Consumes the earlier failed request; the resent one comes next.
        next();
        RecordedRequest resent = next();
        assertTrue(resent.getBody().readUtf8().contains("installed"));
        // A successful resend removes the cached entry.
        assertFalse(app.getSharedPreferences("chappie_reporter", Context.MODE_PRIVATE).contains("5"));
    }
}
