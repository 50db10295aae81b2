/*
 * Finds the current process name once by matching this pid against the system's list of running
 * app processes, then caches it for every later call.
 */
package com.weltetia.jdma.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    /**
     * Cached result; it is null until the first lookup, and after that the context argument is no
     * longer read.
     */
    private static String processName;

    /** Name of the running process; the package name when the system does not list it. */
    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        String name = null;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    name = info.processName;
                    break;
                }
            }
        }
        // Falls back when the manager, its list or a matching entry is missing.
        processName = name != null ? name : context.getPackageName();
        return processName;
    }
}
