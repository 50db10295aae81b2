/*
 * Acts as the tap target of push notifications. It first reports the open through MixPushManager
 * with the ids carried in its intent. It then either brings an existing web screen forward or
 * launches the app fresh, and finishes itself. When the intent carries a non-empty "url", a second
 * web screen holding that url is stacked on top.
 */
package com.jd.pingou.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jd.pingou.PGApp;
import com.jd.pingou.WebActivity;
import com.jd.push.LogUtils;
import com.jd.push.WebActivityHolder;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

import java.util.List;

public class NotificationReceiver extends Activity
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.push.NotificationReceiver");
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // deviceModel falls back to 0 when the extra is absent, and each missing string extra is
        // passed as null.
        MixPushManager.openPushInfo(PGApp.getInstance(), intent.getIntExtra("deviceModel", 0), intent.getStringExtra("msgSeq"), intent.getStringExtra("echo"), intent.getStringExtra("msgId"), intent.getStringExtra("deviceToken"));
        // This screen runs in the app's own process, so the process always runs: the app counts as
        // running when one of its web screens is alive.
        if (WebActivityHolder.getInstance().getWebActivity() != null)
        {
            Intent site = new Intent(this, WebActivity.class);
            site.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//栈里面的一个实例放在栈的顶端
            if (intent.getStringExtra("url") != null && !intent.getStringExtra("url").isEmpty())
            {
                LogUtils.error("NotificationReceiver", "Url不是空的");
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", intent.getStringExtra("url"));
                // startActivities stacks the pair in order, so the url screen sits above the
                // cleared-to-top web screen and Back returns to it.
                startActivities(new Intent[]{site, intent1});
            } else
            {
                LogUtils.error("NotificationReceiver", "Url是空的");
                startActivity(site);
            }
        } else//进程已经死了
        {
            LogUtils.error("NotificationReceiver", "进程是死的");
            // The launcher intent sends a cold start through the app's normal entry screen. The
            // web screen is used instead when the package manager reports no launch intent.
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.jd.pingou");
            if (launchIntentForPackage == null)
            {
                launchIntentForPackage = new Intent(this, WebActivity.class);
            }
            // NEW_TASK with RESET_TASK_IF_NEEDED makes this launch behave like one started from
            // the home screen.
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (intent.getStringExtra("url") != null && !intent.getStringExtra("url").isEmpty())
            {
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", intent.getStringExtra("url"));
                startActivities(new Intent[]{launchIntentForPackage, intent1});
            } else
            {
                startActivity(launchIntentForPackage);
            }
        }
        // Finishing right away keeps this trampoline screen off the back stack.
        finish();
    }

    //进程是否在运行
    public boolean isProcessRunning(Context context, String processName)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists)
        {
            if (appProcess.processName.equals(processName))
            {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
