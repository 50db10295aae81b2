/*
 * Dispatches lifecycle events directly to AppLifeCycleListener's three handlers without
 * reflection. callMethods matches the event to one handler, and when a logger is supplied it must
 * approve each call by handler name first.
 */
package com.jd.pingou;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AppLifeCycleListener_LifecycleAdapter implements GeneratedAdapter {
    final AppLifeCycleListener listener;

    AppLifeCycleListener_LifecycleAdapter(AppLifeCycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {

        // A null logger means no call tracking, so every matching event runs its handler directly.
        boolean hasLogger = logger != null;
        // Calls made for ON_ANY are ignored because none of the listener's handlers observe
        // ON_ANY.
        if(!onAny) {
            if(event == Lifecycle.Event.ON_CREATE) {
                if(!hasLogger || logger.approveCall("onCreate", 1)) {
                    listener.onCreate();
                }
            } else if(event == Lifecycle.Event.ON_START) {
                if(!hasLogger || logger.approveCall("onToForeground", 1)) {
                    this.listener.onToForeground();
                }
            } else if(event == Lifecycle.Event.ON_STOP && (!hasLogger || logger.approveCall("onToBackground", 1))) {
                this.listener.onToBackground();
            }
        }
    }
}
