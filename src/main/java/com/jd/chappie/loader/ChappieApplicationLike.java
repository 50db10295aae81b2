/*
 * A Tinker application delegate whose constructor records the most recently created instance in a
 * static field. ChappieApplication reaches that instance by reflection to swap in its real
 * Application.
 */
package com.jd.chappie.loader;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class ChappieApplicationLike extends DefaultApplicationLike {

    /**
     * Written only by the constructor; null until a delegate has been created.
     */
    private static ApplicationLike applicationLike;

    public ChappieApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        ChappieApplicationLike.setApplicationLike(this);
    }


    private static void setApplicationLike(ApplicationLike like) {
        applicationLike = like;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }
}
