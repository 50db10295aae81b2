/*
 * Keeps one static listener slot, initially null, typed by an empty nested interface.
 */
package com.jd.chappie.tinker.patch;

public final class TinkerHolder {
    interface Listener {
    }

    private static Listener listener = null;

    public static void reset() {

    }
}
