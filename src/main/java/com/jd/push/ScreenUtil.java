/*
 * Caches the default display and its screen size for the process, and converts between dp and px
 * using the display density. getScreenWidth loads the size once under a class lock. loadScreenSize
 * goes through getDisplay, which caches the Display it gets from the application context.
 */
package com.jd.push;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.jd.pingou.PGApp;

public class ScreenUtil {
    
    private static volatile Point screenSize = null;
    private static Display display;
    
    public static int getScreenWidth() {
        return getScreenWidth(PGApp.getInstance());
    }

    public static int getScreenWidth(Context context) {
        // Double-checked: because screenSize is volatile, the fast path can skip the lock once the
        // size is set. The inner check stops two threads from both loading it.
        if (screenSize == null) {
            synchronized (ScreenUtil.class) {
                if (screenSize == null) {
                    loadScreenSize(context);
                }
            }
        }

        return screenSize.x;
    }

    public static void loadScreenSize(Context context) {
        Display display = getDisplay(context);

        // Filled before it is shared, so a reader never sees an empty size.
        Point size = new Point();
        display.getSize(size);
        screenSize = size;
    }
    
    public static Display getDisplay(Context context) {
        // Cached on the first call; contexts passed in later calls are ignored.
        if (display == null) {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }
        
        return display;
    }
    
    /**
     * dp与px转换
     *
     * return int
     */
    public static int dpToPx(float dpValue) {
        return dpToPx(PGApp.getInstance(), dpValue);
    }

    /**
     * dp与px转换
     *
     * return int
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value for positive inputs: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp与px转换
     * return int
     */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 100 px at density 3 is 33.33 + 0.5, which truncates to 33 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
