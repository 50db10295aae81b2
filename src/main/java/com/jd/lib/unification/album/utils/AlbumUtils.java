/*
 * Static helpers for the album: a tap debounce, duration text and a stored preference about video
 * replacement.
 */
package com.jd.lib.unification.album.utils;

import android.content.Context;
import android.os.SystemClock;

import com.jd.lib.un.utils.PreferenceUtils;

import java.util.Locale;

public class AlbumUtils {

    private static final String KEY_VIDEO_REPLACE = "uni_album_video_replace_no_remind";
    private static final long DOUBLE_CLICK_MS = 500;
    /**
     * Time of the last accepted tap. Rejected taps do not move it, so taps at 0, 300 and 600 ms
     * give false, true, false.
     */
    private static long lastClickTime;

    /**
     * True for a second tap within half a second of the last one.
     */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot open or close the
        // window.
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        if (gap >= 0 && gap < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String parseTime(long durationMs) {
        // Negative input counts as zero. Example: 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms
        // gives "1:05".
        long seconds = Math.max(0, durationMs) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    /**
     * True once the user asked not to be asked again before a recorded video replaces the
     * selected one.
     */
    public static boolean getVideoReplaceReminders(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_VIDEO_REPLACE, false);
    }

    public static void setVideoReplaceReminders(Context context, boolean noRemind) {
        PreferenceUtils.putBoolean(context, KEY_VIDEO_REPLACE, noRemind);
    }
}
