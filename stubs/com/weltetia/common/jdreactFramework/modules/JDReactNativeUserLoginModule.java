/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework.modules;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class JDReactNativeUserLoginModule implements NativeModule {
    private final UserLoginListener listener;

    public JDReactNativeUserLoginModule(ReactApplicationContext context, UserLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "JDReactNativeUserLoginModule";
    }

    /** What a page learns of the login: the listener's answer. */
    public boolean isLogin() {
        return listener.isLogin();
    }

    /** The app's side of the module. */
    public interface UserLoginListener {
        boolean isLogin();
    }
}
