/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework.preload;

import android.os.Bundle;

public class JDReactModuleEntity {
    private final String bundleName;
    private final String moduleName;
    private final Bundle launchOptions;

    public JDReactModuleEntity(String bundleName, String moduleName, Bundle launchOptions) {
        this.bundleName = bundleName;
        this.moduleName = moduleName;
        this.launchOptions = launchOptions;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
