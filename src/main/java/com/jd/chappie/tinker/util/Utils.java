package com.jd.chappie.tinker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class Utils {

    /**
     * Registers itself for the screen-off broadcast and calls the listener once when it comes.
     */
    public static class ScreenState {

        public interface OnScreenOffListener {
            void onScreenOff();
        }

        public ScreenState(final Context context, final OnScreenOffListener listener) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (!Intent.ACTION_SCREEN_OFF.equals(intent == null ? null : intent.getAction())) {
                        return;
                    }
                    context.unregisterReceiver(this);
                    if (listener != null) {
                        listener.onScreenOff();
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
