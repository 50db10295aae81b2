/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework.modules;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.weltetia.jdreact.plugin.cookie.JDReactNativeCookieListener;

public class JDReactCookieModule implements NativeModule {
    private final JDReactNativeCookieListener listener;

    public JDReactCookieModule(ReactApplicationContext context, JDReactNativeCookieListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "JDReactCookieModule";
    }
}
