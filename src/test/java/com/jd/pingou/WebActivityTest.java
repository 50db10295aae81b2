/*
 * Tests for WebActivity that reach the platform WebView's Robolectric shadow to check the loaded
 * URL, the registered JavaScript interfaces, the back handling, the callbacks of its
 * WebViewClient, the pay bridge's answer and the retry view shown after a load error. The start
 * and page helpers are public and static so other tests can reuse them.
 */
package com.jd.pingou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jd.pingou.web.javainterface.impl.JDPaySDK;
import com.jd.push.WebActivityHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class WebActivityTest {

    /**
     * A null url leaves out the extra, so the activity falls back to its default page. The main
     * looper is idled so that loading work posted during setup has run before the test reads any
     * state.
     */
    public static WebActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Unwraps the activity's wrapper twice to reach the platform WebView, since only its shadow
     * records interfaces, back calls and loads.
     */
    public static ShadowWebView page(WebActivity activity) {
        return shadowOf((android.webkit.WebView) activity.getWebView().getWebView().getView());
    }

    @Test
    public void loadsItsUrlWithTheJsInterfacesAndBecomesTheBridge() {
        WebActivity activity = start("https://shop.example/item?id=7");
        ShadowWebView page = page(activity);
        assertEquals("https://shop.example/item?id=7", activity.getWebView().getUrl());
        // Every one of these names must have an object registered through addJavascriptInterface.
        for (String name : new String[]{"JdAndroid", "JDClient", "shareHelper", "JDPaySdk", "androidSound",
                "androidUploadImg", "MobileNavi", "JSControlHelper", "JDAppUnite"}) {
            assertNotNull(name, page.getJavascriptInterface(name));
        }
        assertSame(activity, WebActivityHolder.getInstance().getBridge());
        assertTrue(activity.getWebView().getWebView().getSettings().getUserAgentString()
                .startsWith("jdpingou;android;1.2.0;"));
    }

    @Test
    public void withoutUrlShowsTheHomePage() {
        assertEquals("https://shop.example/index.shtml", start(null).getWebView().getUrl());
    }

    @Test
    public void backGoesBackInThePageHistoryBeforeTheTitleBackCloses() {
        WebActivity activity = start("https://shop.example/a");
        ShadowWebView page = page(activity);
        // While the page can go back, a back press must call goBack exactly once and keep the
        // activity open. Once it cannot, the title back button finishes the activity.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageUrlIsTakenWhenAPageFinishesNotWhenALinkIsFollowed() {
        WebActivity activity = start("https://shop.example/a");
        android.webkit.WebView system = (android.webkit.WebView) activity.getWebView().getWebView().getView();
        // The client callbacks are called directly. Following a link leaves the entity's url at
        // the old page, and only onPageFinished replaces it.
        shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "https://shop.example/b");
        assertEquals("https://shop.example/a", activity.getWebEntity().url);
        shadowOf(system).getWebViewClient().onPageFinished(system, "https://shop.example/b");
        assertEquals("https://shop.example/b", activity.getWebEntity().url);
    }

    @Test
    public void payAnswersUnpaidThroughThePageCallback() {
        WebActivity activity = start("https://shop.example/pay");
        ShadowWebView page = page(activity);
        ((JDPaySDK) page.getJavascriptInterface("JDPaySdk")).pay("{\"orderId\":\"42\",\"callbackName\":\"onPay\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPay('{\"status\":\"-1\",\"data\":\"42\",\"msg\":\"unpaid\"}');",
                page.getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsRetryWhichReloadsThePage() {
        WebActivity activity = start("https://shop.example/a");
        android.webkit.WebView system = (android.webkit.WebView) activity.getWebView().getWebView().getView();
        shadowOf(system).getWebViewClient().onReceivedError(system, -2, "offline", "https://shop.example/a");
        View error = activity.getWebView().findViewWithTag("loadErrorView");
        assertEquals(View.VISIBLE, error.getVisibility());
        // Loading a blank page first changes the last loaded URL, so the final assertion proves
        // the retry loaded the page's URL again.
        system.loadUrl("about:blank");
        error.findViewById(R.id.load_error_view_btn).performClick();
        // The retry may be posted with a delay, so the looper is idled for up to a second before
        // the view is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("https://shop.example/a", page(activity).getLastLoadedUrl());
    }
}
