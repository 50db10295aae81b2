/*
 * Two page calls on the screen's binder. getPhoneBasicInfo builds the device JSON on the calling
 * JavaScript thread and posts only the callback delivery to the UI thread. close posts the
 * finishing of the screen.
 */
package com.jd.pingou.web.javainterface.impl;

import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.DeviceInfoHelper;
import com.jd.push.JsBridgeHelper;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * General page calls: the device description and closing the page.
 */
public class WebJavaScript implements IJavaInterface {
    private final WebUiBinder binder;

    public WebJavaScript(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.jdAndroid;
    }

    /** Answers the page's callback with the device description JSON. */
    @JavascriptInterface
    public void getPhoneBasicInfo(final String callbackName) {
        // Built before posting, so the device lookups run on the calling thread rather than the UI
        // thread.
        final String json = DeviceInfoHelper.getPhoneInfoJson(binder.getActivity());
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                JsBridgeHelper.sendJsonToJs(binder, callbackName, json);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                // Finishes the screen on the UI thread after the current JavaScript call has
                // returned.
                binder.finishActivity();
            }
        });
    }
}
