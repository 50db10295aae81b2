/*
 * Gives pages the login state and a token jump. isLogin answers synchronously from the login
 * helper. jumpWithToken moves to the UI thread, records the target URI as the one to resume after
 * login, and lets JsBridgeHelper load it with a token. When the user is not logged in, the
 * callback opens LoginActivity under REQUEST_LOGIN, and the screen's activity-result handling
 * picks the recorded URI up again.
 */
package com.jd.pingou.web.javainterface.impl;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.wjloginclient.LoginActivity;
import com.jd.push.JsBridgeHelper;
import com.jd.push.LoginSdkManager;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Login state for pages: whether the user is logged in, and the jump to a page with the login
 * token of the app.
 */
public class JDAppUnite implements IJavaInterface {
    /** Request code of the login screen that a jump without login opens. */
    public static final int REQUEST_LOGIN = 39;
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
     * page is told "-1" through pingouWebviewNotification and the login screen opens; the jump goes
     * on after login success (see WebActivityResultHandler).
     */
    @JavascriptInterface
    public void jumpWithToken(final String url) {
        // JavaScript interface calls arrive on a WebView background thread, so the URI work and
        // the activity start are posted through the binder's activity.
        binder.getActivity().post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                // Recorded before jumpWithToken so the target is already known if the jump has to
                // wait for login.
                JsBridgeHelper.setSyncingUri(binder, uri);
                JsBridgeHelper.jumpWithToken(binder, uri, new JsBridgeHelper.JumpCallback() {
                    @Override
                    public void onNotLoggedIn() {
                        // Only opens the login screen; the jump is not retried here.
                        binder.getActivity().startActivityForResult(
                                new Intent(binder.getActivity(), LoginActivity.class), REQUEST_LOGIN);
                    }

                    @Override
                    public void onFailure() {
                        // the page stays as it is
                    }
                });
            }
        });
    }
}
