/*
 * Checks which URLs the WebViewClient installed by WebActivity keeps in the page and which it
 * hands to other screens or apps. navigate calls shouldOverrideUrlLoading on that client directly:
 * false means the page loads the URL itself, and true means the client handled it. When it is
 * handled, the Intent it started is read back from the activity's shadow. DEEP_LINK is an
 * app-scheme link whose params JSON names the page to open.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.pingou.PGApp;
import com.jd.pingou.WebActivity;
import com.jd.pingou.WebActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class UrlInterceptorRegistryTest {
    static final String DEEP_LINK = "openapp.jdpingou://virtual?params="
            + Uri.encode("{\"category\":\"jump\",\"des\":\"m\",\"url\":\"https://shop.example/c\"}");

    private boolean navigate(WebActivity activity, String url) {
        // The wrapper returned by getWebView is unwrapped to the platform WebView, because only
        // that view's shadow can hand back the installed client.
        WebView system = (WebView) activity.getWebView().getWebView().getView();
        WebViewClient client = shadowOf(system).getWebViewClient();
        return client.shouldOverrideUrlLoading(system, url);
    }

    @Test
    public void webLinksStayInThePageOtherSchemesGoToTheirApp() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(navigate(activity, "https://shop.example/b"));
        // A same-site https link starts no activity.
        assertNull(shadow.getNextStartedActivity());
        // A tel: link is handled: the client returns true and sends an ACTION_VIEW Intent carrying
        // the same URI.
        assertTrue(navigate(activity, "tel:10010"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10010", dial.getDataString());
    }

    @Test
    public void deepLinkInThePageOpensItsNativeScreen() {
        WebActivity activity = WebActivityTest.start("https://shop.example/a");
        assertTrue(navigate(activity, DEEP_LINK));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/c", next.getStringExtra("url"));
    }

    @Test
    public void deepLinkAsStartUrlClosesTheWebScreen() {
        // When the deep link is the first URL loaded, the screen is expected to mark jumpOutSuc,
        // finish itself and still start the target page.
        WebActivity activity = WebActivityTest.start(DEEP_LINK);
        assertTrue(activity.getWebEntity().jumpOutSuc);
        assertTrue(activity.isFinishing());
        assertEquals("https://shop.example/c", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
