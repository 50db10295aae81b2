/*
 * Tells whether a thread id belongs to the main looper's thread.
 */
package com.jd.sentry.util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread(long threadId) {
        return Looper.getMainLooper().getThread().getId() == threadId;
    }
}
