/*
 * Stand-in for React Native (com.facebook.react), which is not rebuilt here: only the types the
 * app's RN host uses, no JS engine.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Extends ContextWrapper directly, whereas React Native's class extends ReactContext.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
