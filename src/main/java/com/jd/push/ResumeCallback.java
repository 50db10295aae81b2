/*
 * Lets a component react, with no arguments, each time its host resumes.
 */
package com.jd.push;

/**
 * Told when the UiHost it is registered with resumes.
 */
public interface ResumeCallback {
    void onHostResume();
}
