/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.weltetia.common.jdreactFramework.preload.JDReactModuleEntity;

import java.util.List;

/**
 * Screen of one RN module: takes the module entity and the native modules of the app's package;
 * with no JS engine it shows the module's name in place of its page.
 */
public abstract class JDReactNativeBasePureActivity extends FragmentActivity {
    private JDReactModuleEntity moduleEntity;
    private List<NativeModule> nativeModules;

    public abstract JDReactModuleEntity getReactEntity();

    public abstract boolean isDebug();

    public abstract boolean isHiden();

    public abstract String getRNTitle();

    public abstract boolean launchMpage(String targeturl);

    public abstract void enablePV(boolean enable);

    public abstract boolean launchActivityWithOpenapp(String targeturl);

    public abstract Fragment createMFragement(String url);

    public abstract boolean showLoading();

    public abstract void clearImageMemory();

    public abstract ReactPackage getReactPackage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleEntity = getReactEntity();
        ReactApplicationContext reactContext = new ReactApplicationContext(this);
        nativeModules = getReactPackage().createNativeModules(reactContext);
        getReactPackage().createViewManagers(reactContext);
        TextView page = new TextView(this);
        page.setText(moduleEntity.getModuleName());
        setContentView(page);
    }

    public JDReactModuleEntity getModuleEntity() {
        return moduleEntity;
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }
}
