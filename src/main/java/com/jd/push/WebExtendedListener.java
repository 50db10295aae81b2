package com.jd.push;

/**
 * Extends WebEventListener2 with one further callback, onExtended.
 */
public interface WebExtendedListener extends WebEventListener2 {

    void onExtended();

}
