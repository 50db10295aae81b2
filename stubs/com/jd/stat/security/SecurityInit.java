// Stands in for the risk SDK's entry com.jd.stat.security.SecurityInit (not served; plain
// stand-in): init keeps the context and base data; nothing is collected or sent.
package com.jd.stat.security;

import android.content.Context;

public class SecurityInit {

    private static Context context;
    private static TrackBaseData baseData;

    public static void init(Context ctx, TrackBaseData data, boolean debug, boolean privacyMode) {
        context = ctx;
        baseData = data;
    }
}
