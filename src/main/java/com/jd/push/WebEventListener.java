/*
 * Callback that receives a named web event, its string parameters and the binder.
 */
package com.jd.push;

public interface WebEventListener {
     void onEvent(WebUiBinder webUiBinder, String eventName, String params);
}
