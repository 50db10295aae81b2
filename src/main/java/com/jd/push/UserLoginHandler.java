/*
 * Reports the login state to the React Native login module, asking the login SDK's helper on every
 * call, with no caching.
 */
package com.jd.push;

import com.weltetia.common.jdreactFramework.modules.JDReactNativeUserLoginModule;

/**
 * The app's answer to the RN login module: the login state of the login SDK.
 */
public class UserLoginHandler implements JDReactNativeUserLoginModule.UserLoginListener {
    @Override
    public boolean isLogin() {
        return LoginSdkManager.getLoginHelper().hasLogin();
    }
}
