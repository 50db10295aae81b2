// Stand-in for the SDK's screen helper (com.weltetia.sdk.utils.DPIUtil): screen size in pixels and
// sizes of the 720-pixel-wide design scaled to the screen width.
package com.weltetia.sdk.utils;

import android.content.Context;

public class DPIUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidthByDesignValue720(Context context, int designValue) {
        return getWidth(context) * designValue / 720;
    }
}
