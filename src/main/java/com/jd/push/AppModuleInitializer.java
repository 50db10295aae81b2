/*
 * Hands the Application to the security module's getInstance once at startup; the returned
 * instance is not kept here.
 */
package com.jd.push;

import android.app.Application;

import com.jd.sec.SecurityManager;

/**
 * Starts the app's modules that need the Application: the security module (com.jd.sec) keeps the
 * first context it is given.
 */
public class AppModuleInitializer {

    public static void init(Application application) {
        SecurityManager.getInstance(application);
    }
}
