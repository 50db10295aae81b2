/*
 * Checks the rules NotificationPrompt uses to ask the user to turn notifications back on. They
 * depend on whether notifications are enabled, the isFirstOpen flag and the notification_time
 * value in PgPreferences. On first open with notifications off, a dialog shows at once, and its
 * button2 opens the app's notification settings. After that, a prompt is scheduled only once the
 * stored time is more than a week old, and it is posted with a delay, so the looper is idled for
 * 11 s. The test also checks that a prompt scheduled this way is dropped if the activity has
 * finished by the time it runs.
 */
package com.jd.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.jd.pingou.PGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class NotificationPromptTest {

    @Test
    public void asksAtFirstOpenThenWeekly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);

        // On the first open the dialog is shown immediately, so no idling of the looper is needed.
        NotificationPrompt.checkNotificationPrompt(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        dialog.findViewById(android.R.id.button2).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The intent must name this package in EXTRA_APP_PACKAGE, so the settings screen opens for
        // this app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The dialog record is reset so the next null check sees only new dialogs.
        ShadowDialog.reset();

        // a day later: not yet
        PgPreferences.getPgPreferences().edit().putLong("notification_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).apply();
        // With the stored time only one day old, no dialog appears even after the looper has run
        // past the delay.
        NotificationPrompt.checkNotificationPrompt(activity);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // eight days later: after 10 s
        PgPreferences.getPgPreferences().edit().putLong("notification_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).apply();
        NotificationPrompt.checkNotificationPrompt(activity);
        // Idling for 11 s goes past the 10 s delay, so the posted prompt has already run before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noPromptWhenNotificationsAreOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationPrompt.checkNotificationPrompt(activity);
        assertNull(ShadowDialog.getLatestDialog());
        // Even when no prompt is shown, the first open is still recorded as done.
        assertEquals(true, PgPreferences.getPgPreferences().getBoolean("isFirstOpen", false));
    }

    @Test
    public void noWeeklyPromptOnAnActivityClosedDuringTheWait() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        // Setting isFirstOpen and an eight-day-old time skips straight to the delayed weekly path.
        PgPreferences.getPgPreferences().edit().putBoolean("isFirstOpen", true)
                .putLong("notification_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).apply();

        NotificationPrompt.checkNotificationPrompt(activity);
        // The activity is finished within the 10 s wait, so the delayed prompt must check the
        // activity's state before showing the dialog.
        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
