/*
 * Installs HookedSocketImplFactory as the process-wide socket factory, built on the implementation
 * class that NetworkInitializer supplies; it returns whether that worked.
 */
package com.jd.sentry.performance.network.timing.socket;

import com.jd.sentry.performance.network.NetworkInitializer;

import java.net.Socket;
import java.net.SocketImpl;

/**
 * Socket hook of Android 6.0 and older, where no factory is set: the public setter installs it.
 */
public class SocketImplHook {

    public static boolean install() {
        try {
            Class<? extends SocketImpl> implClass = NetworkInitializer.getSocketImplClass();
            if (implClass == null) {
                return false;
            }
            // Socket.setSocketImplFactory can succeed only once per process and throws if a
            // factory is already set. That case, like any other failure, returns false.
            Socket.setSocketImplFactory(new HookedSocketImplFactory(implClass));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
