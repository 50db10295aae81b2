package com.jd.pingou.web.javainterface.impl;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.JsBridgeHelper;
import com.jd.push.LoginSdkManager;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Login state for pages: whether the user is logged in, and the jump to a page with the login
 * token of the app.
 */
public class JDAppUnite implements IJavaInterface {
    private final WebUiBinder binder;

    public JDAppUnite(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.jdAppUnite;
    }

    /** "1" when logged in, else "0". */
    @JavascriptInterface
    public String isLogin() {
        return LoginSdkManager.getLoginHelper().hasLogin() ? "1" : "0";
    }

    /**
     * Loads url (or the page its "returnurl" query names) with a jump token; without login the
     * page is told "-1" through pingouWebviewNotification.
     */
    @JavascriptInterface
    public void jumpWithToken(final String url) {
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                JsBridgeHelper.setSyncingUri(binder, uri);
                JsBridgeHelper.jumpToReturnUrl(binder, uri);
            }
        });
    }
}
