/*
 * Registers this app's native modules with React Native. They are a bridge module, a cookie module
 * wired to a cookie listener, and a user-login module wired to a login handler, with no custom
 * view managers.
 */
package com.jd.jdreact;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.jd.push.UserLoginHandler;
import com.weltetia.common.jdreactFramework.modules.JDReactCookieModule;
import com.weltetia.common.jdreactFramework.modules.JDReactNativeUserLoginModule;
import com.weltetia.jdreact.plugin.cookie.JDReactNativeCookieListener;

import java.util.ArrayList;
import java.util.List;

class JDReactModulePackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// A new list and new module instances are built on each call, in the order added.
		List<NativeModule> modules = new ArrayList<>();

		/**在此添加原生模块*/
		modules.add(new JDReactNativeBridgeModule(reactContext));
		modules.add(new JDReactCookieModule(reactContext, new JDReactNativeCookieListener()));
		modules.add(new JDReactNativeUserLoginModule(reactContext, new UserLoginHandler()));
		return modules;
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// An empty list registers no custom views.
		return new ArrayList<>();
	}
}
