/*
 * Screen contract: run work on its main thread and attach or detach components.
 */
package com.jd.pingou;

import com.jd.push.ActivityComponent;

/**
 * A screen that runs work on its main thread and hosts components attached to it.
 */
public interface ActivityHost {
    void post(Runnable runnable);

    void onAttach(ActivityComponent component);

    void onDetach(ActivityComponent component);
}
