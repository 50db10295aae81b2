/*
 * Base that keeps the WebUiBinder passed in, for subclasses to use.
 */
package com.jd.push;

public class WebUiHolder {
    protected WebUiBinder webUiBinder;
    public WebUiHolder(WebUiBinder webUiBinder) {
        this.webUiBinder = webUiBinder;
    }
}
