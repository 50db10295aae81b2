/*
 * Collects URL interceptors and answers the web view's override and intercept queries for a URL.
 */
package com.jd.push;

import com.tencent.smtt.sdk.WebView;

public interface NavigationHandler {
    void onNaviRequest(UrlInterceptor navigateInterceptor);
    boolean shouldOverrideUrl(WebView view, String url);
    boolean shouldInterceptUrl(WebView view, String url);
}
