package com.jd.chappie.loader;

import android.util.Log;

/**
 * Called by name from {@link ChappieApplication#onCreate()} after the real application's onCreate.
 */
public final class ExtraIniter {

    static void onCreate() {
        Log.i("Chappie.ExtraIniter", "real application created: " + ChappieApplicationLike.getApplicationLike());
    }
}
