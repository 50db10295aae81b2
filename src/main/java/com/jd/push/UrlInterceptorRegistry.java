/*
 * Keeps an ordered, duplicate-free list of interceptors and answers both override and intercept
 * checks from it.
 */
package com.jd.push;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder's navigation handler: asks its interceptors in the order they were registered, the
 * first that handles a URL ends the round.
 */
public class UrlInterceptorRegistry implements NavigationHandler {
    private final CommonWebUiBinder binder;
    private final List<UrlInterceptor> interceptors = new ArrayList<>();

    public UrlInterceptorRegistry(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onNaviRequest(UrlInterceptor navigateInterceptor) {
        // Null and already registered interceptors are skipped, so each is asked at most once per
        // URL.
        if (navigateInterceptor != null && !interceptors.contains(navigateInterceptor)) {
            interceptors.add(navigateInterceptor);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Override and direct intercept checks follow one rule.
        return shouldInterceptUrl(view, url);
    }

    @Override
    public boolean shouldInterceptUrl(WebView view, String url) {
        for (UrlInterceptor interceptor : interceptors) {
            if (interceptor.intercept(view, url)) {
                LogUtils.debug("UrlInterceptorRegistry", "intercepted " + url);
                return true;
            }
        }
        // With no interceptors, or none taking the URL, false lets the web view load it itself.
        return false;
    }
}
