/*
 * Exposes one JavaScript call that plays the default notification ringtone through the binder's
 * activity and reports in its return value whether a ringtone was found.
 */
package com.jd.pingou.web.javainterface.impl;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.webkit.JavascriptInterface;

import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.push.WebJsConstants;
import com.jd.push.WebUiBinder;

/**
 * Plays the device's notification sound for the page.
 */
public class AndroidSound implements IJavaInterface {
    private final WebUiBinder binder;

    public AndroidSound(WebUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getName() {
        return WebJsConstants.JsInterfaceNames.androidSound;
    }

    /** "0" when the sound plays, "-1" when the device has none. */
    @JavascriptInterface
    public String playSound() {
        // Looked up on every call, so a changed notification sound is picked up. getRingtone
        // yields null when nothing can be loaded for the URI, which gives "-1".
        Ringtone ringtone = RingtoneManager.getRingtone(binder.getActivity(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone == null) {
            return "-1";
        }
        ringtone.play();
        return "0";
    }
}
