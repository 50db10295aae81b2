/*
 * Strategy for the WebView module; it has only the on/off switch.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;

public class WebViewStrategy extends BlockDetectStrategy {

    public WebViewStrategy() {
        super(Configuration.MODULE_WEBVIEW, Configuration.ITEM_WEBVIEW);
    }
}
