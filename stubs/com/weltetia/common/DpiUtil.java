// Stand-in for the maker's common SDK helper com.weltetia.common.DpiUtil (screen size and dp conversion).
package com.weltetia.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DpiUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
