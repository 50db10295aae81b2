/*
 * Turns messages delivered through MixPushMessageReceiver's callbacks into system notifications
 * and tap handling. A message arriving at onPushMessage goes to postNotification. That method
 * cleans the JSON, parses a PushMsgBean and builds an intent for NotificationReceiver carrying
 * ids, echo, device and token. showNotificationWithImage may load an image asynchronously before
 * showNotification posts the notification. A click reported to onClickMessage parses the smaller
 * ThirdMsgBean shape and starts NotificationReceiver directly, so both paths hand it the same
 * extra keys.
 */
package com.jd.pingou.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jd.pingou.R;
import com.jd.push.JsonConverter;
import com.jd.push.LogUtils;
import com.jd.push.lib.MixPushMessageReceiver;
import com.jd.push.lib.utils.CommonUtil;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdpush_new.util.RomUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PushReceiver extends MixPushMessageReceiver
{


    @Override
    public void onToken(Context context, String token, int model)
    {
    }

    @Override
    public void onOtherPushMessage(Context context, String message, int deviceModle)
    {
        LogUtils.error("MyReceiver", "deviceModle" + deviceModle + "  onOtherPushMessage:" + message);
        switch (deviceModle)
        {
            default:

        }
    }

    @Override
    public void onPushMessage(Context context, String message)
    {
        LogUtils.error("MyReceiver", "onPushMessage:" + message);
        postNotification(context, message);
    }

    @Override
    public void onClickMessage(Context context, String message, int deviceModle)
    {
        // 通知栏消息被点击
        String s = message.replace("\\", "");
        // Together with the backslash removal, these replacements turn nested objects sent as
        // quoted JSON strings into plain nested JSON. For example, {"MSG":"{\"TITLE\":\"a\"}"}
        // becomes {"MSG":"{"TITLE":"a"}"}, then {"MSG":{"TITLE":"a"}"}, then
        // {"MSG":{"TITLE":"a"}}.
        s = s.replace("\"{", "{");
        s = s.replace("}\"", "}");
        LogUtils.error("MyReceiver", "-----" + s);
        JsonConverter jsonConverter = new JsonConverter();
        ThirdMsgBean thirdMsgBean = jsonConverter.fromJson(s, ThirdMsgBean.class);
        Intent intent = new Intent(context, NotificationReceiver.class);
        // NEW_TASK is needed whenever the context is not an Activity, as in a receiver callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The url extra is set only for a non-empty url, which matches NotificationReceiver's test
        // for whether to stack the url screen.
        if (thirdMsgBean.getMSG().getEXTRAS() != null && thirdMsgBean.getMSG().getEXTRAS().getUrl() != null && !thirdMsgBean.getMSG().getEXTRAS().getUrl().isEmpty())
        {
            intent.putExtra("url", thirdMsgBean.getMSG().getEXTRAS().getUrl());
        }
        // Defaults to an empty string, so NotificationReceiver always gets a string for echo.
        String echo = "";
        if (thirdMsgBean.getECHO() != null)
        {
            echo = jsonConverter.toJson(thirdMsgBean.getECHO());

        }
        intent.putExtra("msgSeq", thirdMsgBean.getMSGSEQ());
        // The device model and token come from RomUtil and CommonUtil at click time, not from the
        // payload's DEVTYPE.
        intent.putExtra("deviceModel", RomUtil.getDevice());
        intent.putExtra("echo", echo);
        intent.putExtra("msgId", thirdMsgBean.getMSGID());
        intent.putExtra("deviceToken", CommonUtil.getToken(context, RomUtil.getDevice()));
        context.startActivity(intent);

    }

    /**
     * Any exception thrown while cleaning, parsing or building the intent is caught and printed,
     * so a malformed payload simply produces no notification.
     */
    private void postNotification(final Context context, String message)
    {
        try
        {


            String s = message.replace("\\", "");
            s = s.replace("\"{", "{");
            s = s.replace("}\"", "}");
            // Uses the device's default locale and time zone with a year-month-day, 24-hour
            // pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            JsonConverter jsonConverter = new JsonConverter();
            final PushMsgBean pushMsgBean = jsonConverter.fromJson(s, PushMsgBean.class);
            pushMsgBean.setDateStr(sdf.format(date));
            final Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msgSeq", pushMsgBean.getMsgSeq());
            intent.putExtra("deviceModel", RomUtil.getDevice());
            String echo = "";
            if (pushMsgBean.getEcho() != null)
            {
                echo = jsonConverter.toJson(pushMsgBean.getEcho());

            }
            intent.putExtra("echo", echo);
            intent.putExtra("msgId", pushMsgBean.getMsgId());
            intent.putExtra("deviceToken", CommonUtil.getToken(context, RomUtil.getDevice()));

            // Both branches show the notification the same way and differ only in whether the url
            // extra is added.
            if (pushMsgBean.getMsgBody().getEXTRAS() != null && pushMsgBean.getMsgBody().getEXTRAS().getUrl() != null && !pushMsgBean.getMsgBody().getEXTRAS().getUrl().isEmpty())
            {
                intent.putExtra("url", pushMsgBean.getMsgBody().getEXTRAS().getUrl());
                showNotificationWithImage(context, pushMsgBean, intent);

            } else
            {
                showNotificationWithImage(context, pushMsgBean, intent);

            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * When EXTRAS holds a non-empty img, the notification is posted from the loader callback: with
     * the bitmap on success, or without it on failure. A cancelled load posts nothing, and with no
     * image the notification is posted at once.
     */
    private void showNotificationWithImage(final Context context, final PushMsgBean pushMsgBean, final Intent intent)
    {
        if (pushMsgBean.getMsgBody().getEXTRAS() != null && pushMsgBean.getMsgBody().getEXTRAS().getImg() != null && !pushMsgBean.getMsgBody().getEXTRAS().getImg().isEmpty())
        {
            JDImageUtils.loadImage(pushMsgBean.getMsgBody().getEXTRAS().getImg(), new JDImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String s, View view)
                {
                    //加载开始
                }

                @Override
                public void onLoadingFailed(String s, View view, JDFailReason jdFailReason)
                {
                    //加载失败
                    showNotification(context, pushMsgBean, intent, null);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap)
                {
                    //加载成功
                    showNotification(context, pushMsgBean, intent, bitmap);

                }

                @Override
                public void onLoadingCancelled(String s, View view)
                {
                    //加载取消
                }
            });

        } else
        {
            showNotification(context, pushMsgBean, intent, null);

        }
    }

    /**
     * One random int serves as both the PendingIntent request code and the notification id. Each
     * message therefore gets its own entry and its own intent extras rather than replacing the
     * previous one.
     */
    private void showNotification(Context context, PushMsgBean pushMsgBean, Intent intent, Bitmap bitmap)
    {
        String title = pushMsgBean.getMsgBody().getTITLE();
        String content = pushMsgBean.getMsgBody().getALERT();
        Notification notification;
        Random random = new Random();
        int requestCode = random.nextInt();
        // Being immutable, the PendingIntent delivers on tap exactly the extras postNotification
        // put in.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a bitmap the standard title-and-text layout is used. With one, a custom_notify
        // RemoteViews shows title, alert and the image in right_img.
        if (bitmap == null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                // A channel is required from O onward; creating one with an existing id makes no
                // second channel, so this runs for every message.
                NotificationChannel channel = new NotificationChannel("jingdong", "京东渠道", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                manager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(context, "jingdong")
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.pg_logo)
                        .build();
            } else
            {
                // Before O the platform builder is used and the notification is marked ongoing, so
                // it can't be swiped away. Auto-cancel still removes it on tap.
                notification = new Notification.Builder(context)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.pg_logo)
                        .setOngoing(true)
                        .build();
            }
        } else
        {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notify);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.alert, content);
            remoteViews.setImageViewBitmap(R.id.right_img, bitmap);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel channel = new NotificationChannel("jingdong", "京东渠道", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                manager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(context, "jingdong")
                        .setContentIntent(pendingIntent)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.pg_logo)
                        .build();
            } else
            {
                notification = new Notification.Builder(context)
                        .setContentIntent(pendingIntent)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.pg_logo)
                        .setOngoing(true)
                        .build();
            }
        }
        manager.notify(requestCode, notification);

    }

}
