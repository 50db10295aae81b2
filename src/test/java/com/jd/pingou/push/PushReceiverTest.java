/*
 * Exercises PushReceiver end to end under Robolectric. setUp registers it with MixPushManager, and
 * each test feeds in a payload shaped like a server message, either by broadcast, by a direct
 * onPushMessage call or through HuaweiBridgeActivity. The test then reads the posted notification,
 * or the started activities, from the shadows. Posting goes through background work and
 * main-looper tasks, so tests idle the looper before asserting, and the image test polls. The
 * message helper builds the payload that the tests share.
 */
package com.jd.pingou.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jd.pingou.R;
import com.jd.pingou.WebActivity;
import com.jd.push.lib.MixPushManager;
import com.jd.push.lib.MixPushMessageReceiver;
import com.jd.push.lib.utils.PushMessageUtil;
import com.weltetia.jdpush_new.util.RomUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts with PushReceiver registered as the receiver
        // class that the library delivers to.
        MixPushManager.initConfiguration(app);
        MixPushManager.register(app, PushReceiver.class);
    }

    /** A message as the push server sends it: msgBody as a quoted, escaped JSON string. */
    private static String message(String title, String alert, String url, String img) throws Exception {
        // Example: message("Sale", "Half price today", url, null) makes msgBody the string form of
        // {"TITLE":"Sale","ALERT":"Half price today","EXTRAS":{"url":url}}, so the receiver has to
        // parse JSON twice; img is left out when null.
        JSONObject extras = new JSONObject().put("url", url);
        if (img != null) {
            extras.put("img", img);
        }
        JSONObject body = new JSONObject().put("TITLE", title).put("ALERT", alert).put("EXTRAS", extras);
        // msgSeq, msgId and echo sit beside msgBody; the first test checks that msgSeq and
        // echo.PLANID come back as extras on the click intent.
        return new JSONObject().put("msgBody", body.toString()).put("msgSeq", "77").put("msgId", "m1")
                .put("echo", new JSONObject().put("PLANID", "p9").put("MSGTYPE", 3)).toString();
    }

    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Requires exactly one notification, so a duplicate post fails here instead of passing
        // silently on get(0).
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessagePostsNotificationThatOpensItsUrl() throws Exception {
        // Delivery goes through the library's broadcast path rather than a direct call, so the
        // test also proves that the receiver registered in setUp gets the message.
        PushMessageUtil.sendMsgBroadcast(app, RomUtil.DEVICE_DEFAULT, MixPushMessageReceiver.TYPE_MESSAGE,
                message("Sale", "Half price today", "https://shop.example/a", null));
        // Draining the main looper runs the queued broadcast and anything the receiver posts back
        // to the main thread before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = onlyNotification();
        assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, which is what a tap on the
        // notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), open.getComponent().getClassName());
        assertEquals("https://shop.example/a", open.getStringExtra("url"));
        assertEquals("77", open.getStringExtra("msgSeq"));
        // echo travels as a JSON string extra, so it is parsed again to reach PLANID.
        assertEquals("p9", new JSONObject(open.getStringExtra("echo")).getString("PLANID"));
    }

    @Test
    public void messageWithImageUsesCustomView() throws Exception {
        // A real 8x8 PNG is served, so the receiver's image download decodes to a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            new PushReceiver().onPushMessage(app, message("New", "Look", "", server.url("/i.png").toString()));
            // The image is fetched off the main thread, so this loop polls up to 100 times at 50
            // ms each (about five seconds), idling the looper each round until a notification
            // exists.
            for (int i = 0; i < 100 && shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification notification = onlyNotification();
            // With an image the content view uses the custom_notify layout, and the empty url
            // given to message yields no url extra on the click intent.
            assertEquals(R.layout.custom_notify, notification.contentView.getLayoutId());
            assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void vendorClickAndHuaweiBridgeOpenNotificationReceiver() throws Exception {
        // The vendor-click payload uses upper-case MSGSEQ, MSGID and MSG keys, and MSG is itself a
        // JSON string holding TITLE and EXTRAS.url.
        String third = new JSONObject().put("MSGSEQ", "5").put("MSGID", "t1")
                .put("MSG", new JSONObject().put("TITLE", "T").put("EXTRAS", new JSONObject().put("url", "https://shop.example/b")).toString())
                .toString();
        Robolectric.buildActivity(HuaweiBridgeActivity.class, new Intent().putExtra("msg", third)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The bridge starts NotificationReceiver through the application, so its start is read
        // from the application's shadow, not the activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationReceiver.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example/b", started.getStringExtra("url"));
        assertEquals("5", started.getStringExtra("msgSeq"));

        // the notification screen starts the app and then the page of the message
        Robolectric.buildActivity(NotificationReceiver.class, started).setup();
        List<String> pages = new ArrayList<>();
        // Drains every start queued after NotificationReceiver runs, recording each short class
        // name with its url, so the count below also catches unexpected starts.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            pages.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("url"));
        }
        assertTrue(pages.toString(), pages.contains(".WebActivity https://shop.example/b"));
        // The size check allows exactly two starts, so a repeated page launch fails; the message
        // argument prints the list when either assertion fails.
        assertEquals(pages.toString(), 2, pages.size());
    }
}
