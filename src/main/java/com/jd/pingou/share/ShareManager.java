/*
 * Turns a page's share JSON into a ShareInfo and starts ShareActivity with it. A single named
 * channel shares directly; any other count opens the channel panel. The first share also registers
 * one app-wide receiver. For every later share-result broadcast, that receiver reopens
 * ShareActivity with action 3 and copies the broadcast's result code, transaction and message into
 * it. The singleton holds the receiver, so it is registered at most once per process.
 */
package com.jd.pingou.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.jd.push.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.weltetia.common.entity.ShareInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts ShareActivity for a page's share request and hands WeChat's share results
 * (broadcast "wxsharereceiver" from WXEntryActivity) back to it as action 3.
 */
public class ShareManager {

    /**
     * Request code the calling activity sees in onActivityResult for the share screen.
     */
    public static final int REQUEST_SHARE = 0x5A;

    /** Channels offered when the page names none. */
    private static final List<String> DEFAULT_CHANNELS = Arrays.asList(
            "Wxfriends", "Wxmoments", "QQfriends", "QQzone", "Sinaweibo", "CopyURL");

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ShareManager instance;

    /**
     * Set on the first share and never cleared, so later calls to registerResultReceiver return
     * early.
     */
    private BroadcastReceiver resultReceiver;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * json: {"title","content","url","imageUrl","channel"}; channel is one channel name or a
     * comma-separated list. One channel shares at once (action 2), several show the panel
     * (action 1). Malformed JSON starts nothing.
     */
    public void share(Activity activity, String json) {
        if (activity == null || json == null) {
            return;
        }
        // Only unparseable JSON stops the share; missing keys become empty strings through
        // optString.
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            LogUtils.error("ShareManager", "bad share info: " + e.getMessage());
            return;
        }
        ShareInfo info = new ShareInfo();
        info.setTitle(object.optString("title"));
        info.setSummary(object.optString("content"));
        info.setUrl(object.optString("url"));
        info.setIconUrl(object.optString("imageUrl"));
        List<String> channels = new ArrayList<>();
        // A missing channel splits into one empty piece, which is dropped, so the defaults apply.
        // Example: " Wxfriends, ,QQzone" gives [Wxfriends, QQzone] and action 1; "CopyURL" gives
        // one channel and action 2.
        for (String channel : object.optString("channel").split(",")) {
            if (!TextUtils.isEmpty(channel.trim())) {
                channels.add(channel.trim());
            }
        }
        info.setChannels(channels.isEmpty() ? DEFAULT_CHANNELS : channels);

        // Registered on the application context so the receiver outlives the sharing activity; it
        // has to exist before the result broadcast arrives.
        registerResultReceiver(activity.getApplicationContext());
        Intent intent = new Intent(activity, ShareActivity.class);
        // Chosen from the parsed list, not the defaults: when no channel is named the size is 0
        // and the panel (action 1) opens.
        intent.putExtra("action", channels.size() == 1 ? 2 : 1);
        intent.putExtra("shareInfo", info);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /** Requests WeChat sends to the app; a message to show is opened by WxMessageHandler. */
    public void handleReq(BaseReq req) {
        // Only logs the request type; a null request is ignored.
        if (req != null) {
            LogUtils.debug("ShareManager", "wx request type " + req.getType());
        }
    }

    private synchronized void registerResultReceiver(Context context) {
        if (resultReceiver != null) {
            return;
        }
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                Intent result = new Intent(ctx, ShareActivity.class);
                // NEW_TASK is required to start an activity from the receiver's non-activity
                // context. SINGLE_TOP lets a ShareActivity already on top take the result through
                // onNewIntent instead of stacking a new instance.
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                result.putExtra("action", 3);
                // -1 when the broadcast carries no result extra.
                result.putExtra("result", intent.getIntExtra("result", -1));
                result.putExtra("transaction", intent.getStringExtra("transaction"));
                result.putExtra("msg", intent.getStringExtra("msg"));
                ctx.startActivity(result);
            }
        };
        IntentFilter filter = new IntentFilter("wxsharereceiver");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
    }
}
