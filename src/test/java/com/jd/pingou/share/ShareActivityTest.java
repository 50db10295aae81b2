/*
 * Drives ShareActivity, the share panel, under Robolectric with PGApp as the application. Each
 * test builds a launch intent carrying an action number and a ShareInfo, fakes installed target
 * apps through the package manager shadow and taps grid positions. It then reads result codes,
 * result extras, toasts, the clipboard and started intents. Replies from target apps come back
 * either through receiveResult followed by pause and resume, or as a new intent routed from
 * WXEntryActivity. A listener sent in a ShareCallbackListenerParcel receives outcomes that
 * otherwise become result codes, and the poster tests serve PNGs from MockWebServer and poll while
 * the image is composed.
 */
package com.jd.pingou.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.jd.pingou.WebActivity;
import com.jd.pingou.wxapi.WXEntryActivity;
import com.weltetia.common.entity.ShareInfo;
import com.weltetia.common.ui.JDGridView;
import com.weltetia.common.utils.ShareCallbackListenerParcel;
import com.weltetia.common.utils.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class ShareActivityTest {

    /**
     * The URL already has a query, so every shared link is expected as URL plus "&shareChannel="
     * and the channel name.
     */
    private static final String URL = "https://shop.example/p?id=1";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Channels are passed as raw names; the panel drops names it does not know, as "Nope" shows in
     * the first test.
     */
    private static ShareInfo info(String... channels) {
        ShareInfo info = new ShareInfo();
        info.setUrl(URL);
        info.setTitle("Shoes");
        info.setChannels(Arrays.asList(channels));
        return info;
    }

    /**
     * In these tests, action 1 opens the tappable panel, 2 acts on the single channel at setup
     * without a tap, and 4 opens the lottery panel; the screen itself sends 3 when it carries a
     * reply.
     */
    private static Intent intent(int action, ShareInfo info) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("action", action).putExtra("shareInfo", info);
    }

    /**
     * Registering a bare PackageInfo is enough for the channel check to count the app as
     * installed; channels whose app is missing end with "check failed".
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * performItemClick reaches the grid's item listener with the adapter position, and positions
     * count only the channels the panel kept.
     */
    private void tap(ShareActivity activity, int position) {
        JDGridView grid = activity.findViewById(R.id.share_channels);
        grid.performItemClick(null, position, 0);
    }

    /**
     * Advances the main looper clock by one second, so posted and delayed tasks due in that window
     * run before finishing is checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void panelShowsKnownChannelsAndCancelClosesWith15() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent(1, info("Wxfriends", "Nope", "QQfriends", "CopyURL"))).setup().get();
        JDGridView grid = activity.findViewById(R.id.share_channels);
        // Four channels go in but "Nope" is dropped, which leaves three items in four portrait
        // columns.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(4, grid.getNumColumns());

        activity.findViewById(R.id.share_layout_cancel).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(15, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePanelHasFiveColumns() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent(1, info("Wxfriends", "QQfriends"))).setup().get();
        // The "land" qualifier selects the landscape resources, where the same grid has five
        // columns.
        assertEquals(5, ((JDGridView) activity.findViewById(R.id.share_channels)).getNumColumns());
    }

    @Test
    public void directCopyUrlAndMissingAppOrInfo() {
        ShareActivity copy = Robolectric.buildActivity(ShareActivity.class, intent(2, info("CopyURL"))).setup().get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying appends the channel to the URL before it reaches the clipboard, and success
        // shows the share_copy_success toast.
        assertEquals(URL + "&shareChannel=CopyURL", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.share_copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(copy.isFinishing());

        // WeChat is not installed: the channel check fails
        ShareActivity wx = Robolectric.buildActivity(ShareActivity.class, intent(2, info("Wxfriends"))).setup().get();
        assertEquals(14, shadowOf(wx).getResultCode());
        // A failed check reports the channel under selectedChannel and the reason under sharedMsg.
        assertEquals("Wxfriends", shadowOf(wx).getResultIntent().getStringExtra("selectedChannel"));
        assertEquals("check failed", shadowOf(wx).getResultIntent().getStringExtra("sharedMsg"));

        // a URL that is no web address
        ShareInfo bad = info("CopyURL");
        // A non-http scheme leaves nothing to share, so the screen finishes at setup with the
        // share_setting_none toast.
        bad.setUrl("ftp://x");
        ShareActivity none = Robolectric.buildActivity(ShareActivity.class, intent(2, bad)).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(app.getString(R.string.share_setting_none), ShadowToast.getTextOfLatestToast());
    }

    /** A share listener that writes what it hears into got[0]. */
    private static ShareUtil.CallbackListener recorder(final String[] got) {
        // Each callback overwrites got[0], so a test sees only the last callback heard; an array
        // slot is used because the anonymous class can only capture effectively final locals.
        return new ShareUtil.CallbackListener() {
            public void onComplete(String channel) {
                got[0] = "ok " + channel;
            }

            public void onCancel() {
                got[0] = "cancel";
            }

            public void onError(String msg) {
                got[0] = "error " + msg;
            }
        };
    }

    @Test
    public void qqResultReachesListenerOrCaller() {
        install("com.tencent.mobileqq");
        final String[] got = new String[1];
        ShareUtil.CallbackListener listener = recorder(got);
        // The parcel carries the listener into ShareActivity, and the outcome of this share is
        // expected there rather than as a result code.
        Intent start = intent(1, info("QQzone", "QQfriends")).putExtra("parcel", new ShareCallbackListenerParcel(listener, null));
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, start).setup();
        // Position 1 is QQfriends, the second channel given, and it starts the installed package
        // for a result.
        tap(controller.get(), 1);
        Intent qq = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // The request is pinned to the installed package and carries the channel-tagged URL as
        // targetUrl.
        assertEquals(URL + "&shareChannel=QQfriends", qq.getStringExtra("targetUrl"));

        shadowOf(controller.get()).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        // Pause and resume are cycled after receiveResult before anything is checked; by then the
        // listener has heard the tapped channel and the screen is finishing.
        controller.pause().resume();
        idle();
        assertEquals("ok QQfriends", got[0]);
        assertTrue(controller.get().isFinishing());

        // without a listener the caller gets result 13 for a cancel
        controller = Robolectric.buildActivity(ShareActivity.class, intent(1, info("QQzone"))).setup();
        tap(controller.get(), 0);
        qq = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(qq, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertEquals(13, shadowOf(controller.get()).getResultCode());
        // A cancelled share reports its channel under sharedChannel, not under selectedChannel as
        // the failed check does.
        assertEquals("QQzone", shadowOf(controller.get()).getResultIntent().getStringExtra("sharedChannel"));
    }

    @Test
    public void missingAppIsReportedToTheListener() {
        final String[] got = new String[1];
        ShareUtil.CallbackListener listener = recorder(got);
        // WeChat is not installed: the channel check fails
        Robolectric.buildActivity(ShareActivity.class, intent(2, info("Wxfriends"))
                .putExtra("parcel", new ShareCallbackListenerParcel(listener, null))).setup();
        // With a listener present, the failed check arrives as onError with the same "check
        // failed" text that otherwise goes into the result intent.
        assertEquals("error check failed", got[0]);
    }

    @Test
    public void weiboSharesOnceAfterPermission() {
        install("com.sina.weibo");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent(2, info("Sinaweibo"))).setup().get();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A direct Sinaweibo share first asks for both storage permissions with request code 111,
        // before anything is shared.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Both entries are 0, which is PackageManager.PERMISSION_GRANTED, so sharing may proceed.
        activity.onRequestPermissionsResult(111, perms, new int[]{0, 0});
        int shares = 0;
        // Every start is drained and only those aimed at the installed package are counted, so a
        // share started both at setup and after the grant would make the count 2.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if ("com.sina.weibo".equals(next.getPackage())) {
                shares++;
                assertTrue(next.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL + "&shareChannel=Sinaweibo"));
            }
        }
        assertEquals(1, shares);

        // a denial closes the screen
        ShareActivity denied = Robolectric.buildActivity(ShareActivity.class, intent(2, info("Sinaweibo"))).setup().get();
        // Both entries are -1, PackageManager.PERMISSION_DENIED, so nothing is shared and the
        // screen closes once the looper advances.
        denied.onRequestPermissionsResult(111, perms, new int[]{-1, -1});
        idle();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void lotteryRulesAndChannelTapShares() {
        install("com.tencent.mobileqq");
        Intent start = intent(4, info("QQfriends", "CopyURL")).putExtra("ruleContent", "Share to win");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        // In the lottery panel only one of the two channels stays in the grid, and the tap at
        // position 0 below shows it is QQfriends.
        assertEquals(1, ((JDGridView) activity.findViewById(R.id.share_channels)).getAdapter().getCount());

        activity.findViewById(R.id.share_lottery_rule).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // The rules link opens in WebActivity at a fixed rules page, not at the shared URL;
        // ruleContent does not change that address.
        assertEquals("https://share.example/share/rules.html", rules.getStringExtra("url"));

        // Storage permissions are granted before a fresh screen is built, and the tap at position
        // 0 then starts the share for a result directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        tap(activity, 0);
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    /**
     * Encodes a blank w-by-h bitmap as PNG bytes, for MockWebServer to serve as a real image.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void qrPosterIsComposedSavedAndShared() throws Exception {
        install("com.tencent.mobileqq");
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in queue order whatever the path, 300x400 first and then 100x50;
        // both decode, so the poster can be drawn whichever image is fetched first.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(300, 400))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(100, 50))));
        server.start();
        try {
            ShareInfo info = info("QRCode");
            ShareInfo.ShareImageInfo image = new ShareInfo.ShareImageInfo();
            image.productUrl = server.url("/product.png").toString();
            image.logoUrl = server.url("/logo.png").toString();
            image.slogan = "Good";
            image.productTitle = "Red shoes";
            info.setShareImageInfo(image);
            ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent(1, info)).setup().get();
            tap(activity, 0);
            // The share_making_pic toast shows right at the tap, before any download finishes.
            assertEquals(app.getString(R.string.share_making_pic), ShadowToast.getTextOfLatestToast());
            ImageView big = null;
            // The poster is built off the main thread, so this loop polls up to 100 times,
            // sleeping 50 ms and advancing the looper 100 ms each round, until share_big_img is in
            // the view tree.
            for (int i = 0; i < 100 && big == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                big = activity.findViewById(R.id.share_big_img);
            }
            assertNotNull(big);
            assertTrue(((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() > 0);
            // The composed poster is also written to the file at getQrImagePath, and that file has
            // to be non-empty.
            assertTrue(new File(ShareActivity.getQrImagePath()).length() > 0);

            // Once the poster shows, the grid at position 2 starts the installed package, and the
            // share carries the saved file path as imageLocalUrl instead of a link.
            tap(activity, 2);
            Intent qq = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ShareActivity.getQrImagePath(), qq.getStringExtra("imageLocalUrl"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void qrPosterTimesOutAfterSixSeconds() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body is delayed 20 seconds, far past the six-second limit, so only the timeout can
        // end the wait.
        server.enqueue(new MockResponse().setBody("x").setBodyDelay(20, TimeUnit.SECONDS));
        server.start();
        try {
            ShareInfo info = info("QRCode");
            ShareInfo.ShareImageInfo image = new ShareInfo.ShareImageInfo();
            image.productUrl = server.url("/slow.png").toString();
            info.setShareImageInfo(image);
            ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent(1, info)).setup().get();
            tap(activity, 0);
            // 6500 ms of looper time passes the limit, and the share_qr_error toast and the finish
            // both come from the timeout path.
            shadowOf(Looper.getMainLooper()).idleFor(6500, TimeUnit.MILLISECONDS);
            assertEquals(app.getString(R.string.share_qr_error), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void pageShareThroughWeChatReportsItsChannel() {
        install("com.tencent.mm");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Text that is not JSON starts nothing, which the assertNull below checks.
        ShareManager.getInstance().share(page, "{not json");
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // channel is a comma-separated list, and ShareManager starts ShareActivity for a result
        // from the given page with action 1.
        ShareManager.getInstance().share(page, "{\"title\":\"T\",\"content\":\"C\",\"url\":\"" + URL + "\",\"channel\":\"Wxfriends,QQfriends\"}");
        Intent start = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(1, start.getIntExtra("action", 0));

        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, start).setup();
        tap(controller.get(), 0);

        // WeChat answers the share through WXEntryActivity
        Intent answer = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", ShareUtil.urlEncode(URL) + "##Wxfriends");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = null;
        // Keeps the last start with action 3, the reply that WXEntryActivity sends back toward the
        // share screen; result stays null if none arrives.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getIntExtra("action", 0) == 3) {
                result = next;
            }
        }
        assertEquals(11, result.getIntExtra("result", 0));
        // The reply goes to the live panel through newIntent, and after pause and resume the panel
        // finishes with code 11 and the channel from the transaction.
        controller.newIntent(result).pause().resume();
        assertEquals(11, shadowOf(controller.get()).getResultCode());
        assertEquals("Wxfriends", shadowOf(controller.get()).getResultIntent().getStringExtra("sharedChannel"));

        // a result for a share screen that is gone comes too late and is dropped
        ShareActivity late = Robolectric.buildActivity(ShareActivity.class, result).setup().get();
        assertTrue(late.isFinishing());
        // Result code 0 means no result was set, since an activity's default result is
        // RESULT_CANCELED, which is 0.
        assertEquals(0, shadowOf(late).getResultCode());
    }
}
