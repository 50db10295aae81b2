/*
 * Both constructors configure the web view the same way in init. It records the original user
 * agent, enables JavaScript and wide-viewport layout, then lets WebViewHelper add the app's user
 * agent, remove interfaces, set up the cache and save view info. The dispatch methods start
 * intents from whatever context the view was created with. destroyWebView tears the view down.
 */
package com.jd.pingou.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.jd.push.WebViewHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's X5 web view: JavaScript on, the app's user agent in front of the original one, the
 * risky system JS interfaces removed and the web cache under the app's files. Without a
 * downloaded X5 core the SDK falls back to the system web view by itself.
 */
public class X5WebView extends WebView {
    private String orgUserAgent;

    public X5WebView(Context context) {
        super(context);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WebSettings settings = getSettings();
        // Read before appendUserAgent runs, so getOrgUserAgent returns the unmodified string;
        // moving this line after that call would store the prefixed one.
        orgUserAgent = settings.getUserAgentString();
        settings.setJavaScriptEnabled(true);
        // Together with overview mode, the page uses its viewport meta width and starts zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        WebViewHelper.appendUserAgent(this);
        WebViewHelper.removeJsInterfaces(this);
        WebViewHelper.configureWebCache(this, context);
        WebViewHelper.saveX5WebViewInfo(this);
    }

    /** The user agent the web view had before the app's prefix was added. */
    public String getOrgUserAgent() {
        return orgUserAgent;
    }

    public void setUseCache(boolean useCache) {
        // LOAD_DEFAULT uses cached content while it is valid; LOAD_NO_CACHE always loads from the
        // network.
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Starts the intent from the page's screen with the given flags; a request code of 0 or more
     * asks for a result. override drops the screen transition.
     */
    public void dispatchIntent(Intent i, int flag, int ret, boolean override) {
        Context context = getContext();
        // A flag of 0 adds nothing.
        if (flag != 0) {
            i.addFlags(flag);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Example: ret 0 calls startActivityForResult with code 0, while ret -1 starts the
            // activity without a result.
            if (ret >= 0) {
                activity.startActivityForResult(i, ret);
            } else {
                activity.startActivity(i);
            }
            // overridePendingTransition must come right after the start call to replace its
            // animation.
            if (override) {
                activity.overridePendingTransition(0, 0);
            }
        } else {
            // A non-activity context cannot receive a result, so ret and override are ignored here
            // and NEW_TASK is required.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public void dispatchIntentLater(final Intent i, final int flag, final int ret, final boolean override) {
        // Posted to the view's message queue, so the intent starts after the current UI work.
        post(new Runnable() {
            @Override
            public void run() {
                dispatchIntent(i, flag, ret, override);
            }
        });
    }

    public void dispatchIntentSimple(Intent i, int flag, int ret) {
        dispatchIntent(i, flag, ret, false);
    }

    public void destroyWebView() {
        // Loading stops before destroy; the view must not be used afterwards.
        stopLoading();
        destroy();
    }
}
