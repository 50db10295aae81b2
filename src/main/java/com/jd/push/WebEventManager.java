/*
 * Eagerly built singleton holding one event listener, read through getListener; the private
 * constructor prevents other instances.
 */
package com.jd.push;

public class WebEventManager {

    private static WebEventManager instance = new WebEventManager();

    private WebEventManager() {

    }

    public static WebEventManager getInstance() {
        return instance;
    }

    private WebEventListener listener;

    public WebEventListener getListener() {
        return listener;
    }
}
