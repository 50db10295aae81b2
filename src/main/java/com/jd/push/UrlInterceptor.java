/*
 * One hook in the navigation chain that UrlInterceptorRegistry asks in turn.
 */
package com.jd.push;

import com.tencent.smtt.sdk.WebView;

/**
 * Takes over a URL the page is about to load; true means it was handled and the web view must not
 * load it.
 */
public interface UrlInterceptor {
    boolean intercept(WebView view, String url);
}
