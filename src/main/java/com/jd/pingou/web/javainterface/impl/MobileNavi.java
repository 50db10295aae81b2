/*
 * Forwards each title bar item JSON from the page to the web view's navigator holder on the UI
 * thread.
 */
package com.jd.pingou.web.javainterface.impl;

import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Title bar items set by the page, e.g. {"type":"custom","display":"show","title":"…","jump":"…"}.
 */
public class MobileNavi implements IJavaInterface {
    private final WebUiBinder binder;

    public MobileNavi(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.mobileNavi;
    }

    @JavascriptInterface
    public void configNavigationBar(final String itemJson) {
        // The string is passed on unparsed; addItemFromString decides how malformed or repeated
        // items are handled.
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                binder.getWebView().getNavigatorHolder().addItemFromString(itemJson);
            }
        });
    }
}
