/*
 * Callback pair that receives either a WebEvent or a single string key.
 */
package com.jd.push;

public interface WebBaseListener {
    void onEvent(WebEvent event);

    void onMessage(String key);
}
