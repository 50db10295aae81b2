/*
 * Robolectric tests for the login web screen and for the return from a partner app. The first test
 * opens LoginWebActivity on a URL and drives the page through the JavaScript interface registered
 * as "MobileNavi". It then drives the WebViewClient's URL override and expects a return URL that
 * carries a token to finish the screen, log the SDK in and send the login-success broadcast last.
 * The second test resolves a custom-scheme VIEW intent to InterfaceActivity and checks that only
 * the thirdPartyLogin action broadcasts the token.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.LoginSdkManager;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.jd.pingou.PGApp.class)
public class LoginWebActivityTest {

    /**
     * All broadcasts the application has sent so far, oldest first; callers read the last entry or
     * compare sizes, so earlier entries do not affect them.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void pageSetsTitleAndItsReturnLinkLogsIn() {
        LoginWebActivity activity = Robolectric.buildActivity(LoginWebActivity.class,
                new Intent().putExtra("url", "https://plogin.example/risk")).setup().get();
        // The view found by id is a wrapper; getView gives the platform WebView, which is what
        // Robolectric shadows and what the client callbacks take.
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.mywebview)).getView();
        ShadowWebView web = shadowOf(system);
        assertEquals("https://plogin.example/risk", web.getLastLoadedUrl());

        ((LoginWebActivity.JsInterface) web.getJavascriptInterface("MobileNavi")).setTitle("安全验证");
        assertEquals("安全验证", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());

        // The return address is taken from the login URL the SDK builds, and the success query
        // with token TOK1 is appended, so the override sees the returnurl the page would follow.
        String back = LoginSdkManager.buildLoginUrl("https://plogin.example/risk", "T0");
        String returnUrl = Uri.parse(back).getQueryParameter("returnurl")
                + "?typelogin_in=wjlogin&status=true&token=TOK1";
        // true means the client took over the navigation; its login result is posted, so the main
        // looper is run before the effects are checked.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(system, returnUrl));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(LoginSdkManager.getLoginHelper().hasLogin());
        assertEquals("com.jd.pglogin.loginsuccess", broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void partnerAppReturnBroadcastsTheTokenOnlyForThirdPartyLogin() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("jdlogin.openapp.pg.jdmobile://virtual?params={\"token\":\"T9\",\"action\":\"thirdPartyLogin\"}"));
        assertEquals(InterfaceActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(InterfaceActivity.class, view).setup();
        Intent sent = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.jd.pglogin.jdloginreceiver", sent.getAction());
        assertEquals("T9", sent.getStringExtra("thirdToken"));

        // Taking the count first lets the test show that an action other than thirdPartyLogin adds
        // no broadcast at all.
        int before = broadcasts().size();
        Robolectric.buildActivity(InterfaceActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jdlogin.openapp.pg.jdmobile://virtual?token=T9&action=other"))).setup();
        assertEquals(before, broadcasts().size());
        assertFalse(broadcasts().isEmpty());
    }
}
