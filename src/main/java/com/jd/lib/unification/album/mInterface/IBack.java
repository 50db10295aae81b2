/*
 * Callback a preview uses to report that it is closing.
 */
package com.jd.lib.unification.album.mInterface;

/**
 * Closes the preview; the code tells where the close came from.
 */
public interface IBack {
    void onCooActivityBack(String backCode);
}
