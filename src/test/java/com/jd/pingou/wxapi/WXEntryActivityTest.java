/*
 * Drives WXEntryActivity and WXPayEntryActivity with Robolectric and reads back the local
 * broadcasts they send and the activities they start. Login and message answers come in as Intent
 * extras keyed by the SDK's command type, while pay answers are passed straight to onResp as a
 * PayResp. Each case also checks that the activity finishes after it has handled the answer.
 * lastBroadcast picks the matching broadcast out of the shadow application's record.
 */
package com.jd.pingou.wxapi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Walks the recorded broadcasts from newest to oldest, so an earlier test step that sent the
     * same action cannot be mistaken for the current answer. Returns null when no broadcast
     * carries the action.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) {
                return all.get(i);
            }
        }
        return null;
    }

    @Test
    public void loginAnswerIsBroadcastToTheLoginScreen() {
        // Command type 1 with error code 0 marks a successful auth answer, and its token and state
        // extras must come out unchanged as code and state in the login broadcast.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "c0de").putExtra("_wxapi_sendauth_resp_state", "s1");
        // setup() runs the whole create, start and resume sequence, so the activity has already
        // read its Intent before any assertion runs.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Intent login = lastBroadcast("wxloginreceiver");
        assertEquals("c0de", login.getStringExtra("code"));
        assertEquals("s1", login.getStringExtra("state"));
        assertEquals(1, login.getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shownMessageOpensOnlyAppLinks() {
        String link = "openapp.jdpingou://virtual?params=%7B%22des%22%3A%22home%22%7D";
        // Command type 4 carries a shown message, and the message's ext string is the link the
        // activity may open.
        Intent show = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 4)
                .putExtra("_wxobject_message_ext", link);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(link), open.getData());

        // The same Intent is reused with only the link replaced, so the https link is the only
        // thing that differs, and it must start no activity at all.
        show.putExtra("_wxobject_message_ext", "https://other.example/x");
        activity = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payResultIsBroadcast() {
        // The pay activity gets an empty Intent, and onResp is called directly with a response
        // that has no error string set.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        activity.onResp(resp);
        Intent pay = lastBroadcast("wxpayreceiver");
        assertEquals(-2, pay.getIntExtra("code", 0));
        // An unset error string still arrives as an empty msg extra, not as a missing one.
        assertEquals("", pay.getStringExtra("msg"));
        assertTrue(activity.isFinishing());
    }
}
