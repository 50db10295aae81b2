/*
 * Picks the activity to start in three steps: the start.activity property, then the package's
 * launch intent, then the first activity in the manifest. It turns start.extras into string extras
 * and replaces RuntimeEnvironment.application before building the activity. If the started
 * activity finished after starting another one, it follows that single hop. It then prints the
 * visible view tree and draws the decor view to a PNG when the view has a size.
 */
package com.jd.pingou;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): does the Android system's part under Robolectric. Robolectric creates the
 * Application that the manifest names; this starts the launcher activity, or -Dstart.activity with
 * -Dstart.extras=k=v,k2=v2, and prints the resumed screen, writing target/screen.png where it can draw it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent();
        // An empty value, the default when the property is not set, means the activity is chosen
        // automatically below.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            if (launch != null) {
                name = launch.getComponent().getClassName();
            } else {
                ActivityInfo[] activities = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
                // When there is nothing to start, the run prints a notice and returns without
                // failing.
                if (activities == null || activities.length == 0) {
                    System.out.println("no activity in the manifest yet");
                    return;
                }
                name = activities[0].name;
            }
        }
        // Each comma-separated pair is split at its first '=' and its value is stored as a string.
        // For example, "a=1,b=x=y,c,=v" gives a→"1" and b→"x=y", while "c" (no '=') and "=v"
        // (empty key) are skipped. An empty property splits to one empty string and adds nothing.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // as on a device, activities get the application that the manifest's one swapped in (ChappieApplication)
        RuntimeEnvironment.application = ActivityThread.currentApplication();
        System.out.println("Running application: " + RuntimeEnvironment.application.getClass().getName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted during startup, such as a redirecting start, before the activity's
        // state is read.
        ShadowLooper.idleMainLooper();
        Activity shown = activity;
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed: the next activity is built with the exact intent that was
        // started. If that activity redirects again, it is shown as it stands.
        if (activity.isFinishing() && next != null) {
            System.out.println(cls.getName() + " started " + next.getComponent().getClassName() + " and finished");
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Activity: " + shown.getClass().getName());
        System.out.println("Title: " + shown.getTitle());
        View root = shown.getWindow().getDecorView();
        print(root, "  ");
        // A zero width or height means the decor view was never laid out; the PNG is skipped
        // because a bitmap needs a positive size.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // target/ is resolved against the working directory and created when it is missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getPath());
        }
    }

    /**
     * Prints one line per view, indented two more spaces for each level. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids with no resource entry make the lookup throw, so the raw number is printed
            // instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
