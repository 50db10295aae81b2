// Stands in for the maker's image tool kit com.weltetia.JdImageToolKit (not served): initialize
// sets up Fresco, the image loader behind the SimpleDraweeViews of the app's layouts.
package com.weltetia;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class JdImageToolKit {

    private final Context context;

    private JdImageToolKit(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void initialize(JdImageToolKit toolKit) {
        if (!Fresco.hasBeenInitialized()) {
            // SoLoader reads the native library folder, which a host without an APK (Robolectric)
            // leaves unset; the app folder stands in for it there.
            if (toolKit.context.getApplicationInfo().nativeLibraryDir == null) {
                toolKit.context.getApplicationInfo().nativeLibraryDir = toolKit.context.getApplicationInfo().dataDir;
            }
            Fresco.initialize(toolKit.context);
        }
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public JdImageToolKit build() {
            return new JdImageToolKit(context);
        }
    }
}
