/*
 * Prompts the user to turn on app notifications, at most about once a week.
 * checkNotificationPrompt keeps two values in the "pg" preferences: a flag showing that the first
 * check has happened, and the time the weekly clock last started. It asks NotificationUtil whether
 * notifications are enabled. showNotificationDialog builds the dialog: its left button opens the
 * notification settings and its right button only closes it.
 */
package com.jd.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.jd.pingou.R;
import com.weltetia.common.ui.JDDialog;
import com.weltetia.common.ui.JDDialogFactory;
import com.weltetia.jdpush_new.util.NotificationUtil;

public class NotificationPrompt {

    private static final String TAG = NotificationPrompt.class.toString();

    /**
     * 检查通知提醒，如果没有打开通知会提醒用户打开通知
     *
     * @param activity 作为dialog弹框容器的Activity
     */
    public static void checkNotificationPrompt(final Activity activity) {
        if (activity == null)
            return;

        try {
            SharedPreferences sp = PgPreferences.getPgPreferences();
            if (sp == null)
                return;

            // The first check prompts at once if notifications are off. It starts the week clock
            // whether or not it prompted.
            boolean openedBefore = sp.getBoolean("isFirstOpen", false);

            if (!openedBefore) {
                sp.edit().putBoolean("isFirstOpen", true).apply();

                boolean isOpen = NotificationUtil.isNotificationOpen(activity);
                if (!isOpen) {
                    showNotificationDialog(activity);
                }
                sp.edit().putLong("notification_time", System.currentTimeMillis()).apply();
            } else {
                boolean isOpen = NotificationUtil.isNotificationOpen(activity);
                if (!isOpen) {
                    long cur = System.currentTimeMillis();
                    // With no stored time, the current time is both the default and the stored
                    // value, so the clock starts now. A stored time 8 days old passes the 7-day
                    // limit and triggers a prompt.
                    long notificationTime = sp.getLong("notification_time", cur);
                    Log.e(TAG, "lastTime: " + notificationTime + " curtime: " + cur);
                    if (cur == notificationTime)
                        sp.edit().putLong("notification_time", cur).apply();

                    if (cur - notificationTime >= DateUtils.WEEK_IN_MILLIS) {
                        // new Handler() binds to the calling thread's Looper, so this method must
                        // run on a thread that has one, such as the main thread. The clock resets
                        // when the prompt is scheduled, not when it is shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been closed during the 10 s wait.
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    showNotificationDialog(activity);
                                }
                            }
                        }, 10000);
                        sp.edit().putLong("notification_time", cur).apply();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so the caller carries on without a prompt.
            Log.e(TAG, e.toString());
        }
    }


    /**
     * 提示打开通知的dialog
     */
    private static void showNotificationDialog(final Activity activity) {
        final JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(activity, activity.getString(R.string.notification_tips), "去设置", "取消");
        dialog.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.toOpenNotification(activity);
                dialog.dismiss();
            }
        });
        dialog.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
