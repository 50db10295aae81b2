/*
 * Contract through which bridged pages reach a native screen: main-thread posting and resume
 * callback registration.
 */
package com.jd.pingou;

import com.jd.push.ResumeCallback;

/**
 * The screen that bridges pages (web or RN) to native UI: runs work on the main thread and tells
 * registered callbacks when it resumes.
 */
public interface UiHost {
    void postOnUiThread(Runnable runnable);

    void registerResumeCallback(ResumeCallback callback);

    void unregisterResumeCallback(ResumeCallback callback);
}
