/*
 * Reports a fixed event code through SecurityReporter at three process lifecycle points: once on
 * creation, on each move to the foreground (ON_START) and on each move to the background
 * (ON_STOP).
 */
package com.jd.pingou;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.jd.push.SecurityReporter;

public class AppLifeCycleListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        SecurityReporter.reportEvent("1001");
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onToForeground() {
        SecurityReporter.reportEvent("1002");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onToBackground() {
        SecurityReporter.reportEvent("1003");
    }

}
