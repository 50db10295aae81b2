/*
 * Passes URLs with non-web schemes to other apps through ACTION_VIEW. Web, about, javascript and
 * file URLs, and schemes the app supports itself, return false so other handling continues.
 */
package com.jd.push;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * Keeps the web view on web pages: a link with another scheme (tel:, mailto:, another app's
 * scheme) goes to the app that handles it.
 */
public class NaviInterceptor implements UrlInterceptor {
    private final CommonWebUiBinder binder;

    public NaviInterceptor(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean intercept(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // startsWith covers both http and https; "tel:123" has the scheme "tel", passes none of
        // these checks and is sent out, while an https address stays.
        if (scheme == null || scheme.startsWith("http") || scheme.equals("about")
                || scheme.equals("javascript") || scheme.equals("file")
                || SchemeChecker.isSupported(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            binder.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("NaviInterceptor", "no app for " + scheme);
        }
        return true;
    }
}
