/*
 * Two static helpers that work from the Application: one compares this process's name with the
 * package name, and the other returns the package name for use as a block keyword.
 */
package com.jd.sentry.performance.block.filter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.jd.sentry.Sentry;

import java.util.List;

public class PackageNameUtil {

    /**
     * True when this process is the app's main process (its name is the package name).
     */
    public static boolean isMainProcess(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list are treated the same way.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return application.getPackageName().equals(info.processName);
                }
            }
        }
        // When this process is not found in the list, it is taken to be the main process.
        return true;
    }

    /**
     * Without configured keywords a block counts when the app's own code is on the stuck stack.
     */
    public static String getDefaultKeyword() {
        return Sentry.getApplication().getPackageName();
    }
}
