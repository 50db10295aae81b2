/*
 * Intercepts web navigation to links whose scheme SchemeChecker supports. It launches them through
 * ActivityLauncher with the link as the intent data. Other URLs are left to the web view.
 */
package com.jd.push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * Hands the app's own deep links (openapp.jdpingou scheme) to ActivityLauncher, which opens the
 * native screen they name.
 */
public class NativeUrlInterceptor implements UrlInterceptor {
    private final CommonWebUiBinder binder;

    public NativeUrlInterceptor(CommonWebUiBinder binder) {
        this.binder = binder;
    }

    /**
     * True when the URL is a deep link of the app; it has then been dispatched.
     */
    public boolean isNativeUrl(String url) {
        // Null or empty URLs are never treated as app links.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!SchemeChecker.isSupported(uri.getScheme())) {
            return false;
        }
        ActivityLauncher.launch(binder.getActivity(), new Intent().setData(uri), null);
        return true;
    }

    @Override
    public boolean intercept(WebView view, String url) {
        // Checking and launching are one step, so any call with an app link starts the launch, not
        // only a test of the URL.
        return isNativeUrl(url);
    }
}
