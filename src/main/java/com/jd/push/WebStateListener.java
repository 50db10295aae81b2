/*
 * Implementers must also supply every WebBaseListener callback, since this interface extends it.
 */
package com.jd.push;

/**
 * Adds ready and mode notifications to the base event and message callbacks.
 */
public interface WebStateListener extends WebBaseListener{

    void onReady();

    void onMode(int mode);

}
