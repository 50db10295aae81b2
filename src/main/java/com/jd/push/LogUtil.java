/*
 * Share-screen debug messages go to LogUtils under the caller's tag.
 */
package com.jd.push;

/**
 * Debug log of the share screens; goes through LogUtils.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
