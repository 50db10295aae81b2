/*
 * Shows a slide-in share panel and sends a share to WeChat, QQ, Weibo, the clipboard or a
 * generated QR-code poster, then reports the outcome to its caller. onCreate reads the intent
 * extras, checks the ShareInfo and picks a flow by action: the normal panel, the lottery panel, or
 * a direct share through a single channel. A channel click sets selectedChannel and starts
 * doShare, shareLotteryChannel or shareImageToChannel; WeChat and Weibo shares wait in
 * pendingShare until storage permission is granted and the thumbnail in imageData fits its size
 * limit. QR posters are loaded from a path, downloaded whole, or composed from downloaded product
 * and logo bitmaps, all under a 6-second timeout. Results reach notifyShareResult through
 * onResponse or QQShareListener, and onResume hands them to dealResult.
 */
package com.jd.pingou.share;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.pingou.BaseActivity;
import com.jd.pingou.PGApp;
import com.jd.pingou.R;
import com.jd.pingou.WebActivity;
import com.jd.pingou.permission.PermissionHelper;
import com.jd.push.LogUtil;
import com.jd.push.ShareResult;
import com.jd.push.ShareResultHandler;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.entity.ShareInfo;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.ui.JDGridView;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.common.utils.QQUtil;
import com.weltetia.common.utils.ShareCallbackListenerParcel;
import com.weltetia.common.utils.ShareUtil;
import com.weltetia.common.utils.WeiboUtil;
import com.weltetia.common.utils.WeixinUtil;
import com.weltetia.jdsdk.network.toolbox.FileService;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;
import com.weltetia.sdk.jdtoast.ToastUtils;
import com.weltetia.sdk.utils.DPIUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements ShareResultHandler.Callback so a result handler can report back through onResponse,
 * and EasyPermissions.PermissionCallbacks so the storage permission request started by
 * checkStoragePermission resumes or ends the share.
 */
public class ShareActivity extends BaseActivity implements ShareResultHandler.Callback, EasyPermissions.PermissionCallbacks {
    /**
     * Flow chosen by the caller. onCreate shows the panel for 1 and the lottery panel for 4,
     * shares through the only channel for 2, returns early for 3 and finishes for any other value.
     */
    private int action;
    private RelativeLayout container;
    private ShareInfo shareInfo;
    /**
     * Thumbnail JPEG bytes handed to the WeChat and Weibo calls. The caller can supply them, and
     * compressThumb, useDefaultIcon or downloadIcon replace them; isImageTooLarge checks them
     * against 32768 or 131072 bytes.
     */
    private byte[] imageData;
    private List<Map<String, Object>> channels;

    /**
     * Result code sent back to the caller. It starts from the intent extra (0 when absent); 11, 12
     * and 13 come from notifyShareResult, 14 from onCheckFailed, and finish sends 15 only while it
     * is still 0.
     */
    private int result;
    private String sharedMsg;
    private int ruleType;
    private long activityId;
    private String bizId;
    private String sourceType;
    private String ruleContent;

    /**
     * Channel key the user picked or the single direct channel, such as "Wxfriends" or "QRCode".
     * Empty means nothing has been picked, which lets a tap on the backdrop or onResume close the
     * activity.
     */
    private String selectedChannel = "";
    private String sharedUrl;
    private String sharedChannel;

    /**
     * Set when a share actually starts. dealResult ignores results more than 30 s after it, and
     * onResume uses it for a 5 s grace period before closing an empty screen.
     */
    private long startTime;
    /**
     * Lets finish ignore repeat calls that come within 250 ms of each other.
     */
    private long lastFinishTime;

    private ShareUtil.CallbackListener callbackListener;
    private ShareUtil.ClickCallbackListener clickCallbackListener;

    private BaseActivity activity;

    private String qrImagePath;
    /**
     * Full-size QR poster: decoded from a path, downloaded, or drawn by captureView, and always
     * scaled to at most 960 px wide. The preview shows it, compressThumb reduces it to imageData,
     * and getShareBitmap passes it on to WeChat.
     */
    private Bitmap bigImage;

    /**
     * Posted for 6000 ms whenever a poster has to be downloaded or composed. If it runs first it
     * sets qrTimedOut, so late downloads are dropped by onQrImageReady and tryComposeQr; both of
     * those remove it once the image is ready.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            qrTimedOut = true;
            ToastUtils.showToastY(activity, R.string.share_qr_error);
            finish();
        }
    };

    /**
     * Reset to false by doShare before each QR attempt and set only by timeoutRunnable.
     */
    private boolean qrTimedOut;
    private Bitmap logoBitmap;
    private Bitmap productBitmap;

    private boolean handled = false;

    private QQShareListener qqListener = new QQShareListener();

    /**
     * Share call waiting for storage permission and, through runPendingShare, for a thumbnail that
     * fits. It is set by doShare and shareLotteryChannel and run by runPendingShare,
     * useDefaultIcon or the icon download.
     */
    private Runnable pendingShare;

    /**
     * Path where saveQrImage writes the poster; the file name here and in saveQrImage must stay
     * the same. Returns an empty string when FileService has no image directory, and
     * shareImageToChannel treats that as an error.
     */
    public static final String getQrImagePath() {
        FileService.Directory dir = FileService.getDirectory(FileService.IMAGE_DIR);
        return dir != null ? (dir.getPath() + "/share_qrcode_image.png") : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.share.ShareActivity");
        super.onCreate(savedInstanceState);

        translucentStatusBar = true;

        overridePendingTransition(R.anim.nothing, R.anim.nothing);

        // A non-null bundle means the activity is being recreated, so the current intent may carry
        // a share result that the Weibo handler must process, with this activity as its callback.
        if (savedInstanceState != null) {
            try {
                WeiboUtil.getWBShareApi().handleResultIntent(this.getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = getIntent();
        // A null intent leaves no extras to work from, so the activity closes with a "nothing to
        // share" toast.
        if (intent == null) {
            ToastUtils.showToastY(this, R.string.share_setting_none);
            finish();
            return;
        }
        activity = this;
        parseIntent(intent);

        LogUtil.log("ShareActivity", "oncreate: " + this);

        // Action 3 stops here, with no view and no validation. container stays null, so onResume
        // then closes the activity, first delivering the result when the intent's result extra is
        // non-zero.
        if (action == 3) {
            return;
        }
        if(shareInfo == null || (shareInfo.getShareImageInfo() == null && (TextUtils.isEmpty(shareInfo.getUrl())
                        || !shareInfo.getUrl().startsWith("http")))){
            ToastUtils.showToastY(activity, R.string.share_setting_none);
            finish();
            return;
        }

        ShareUtil.init(activity);

        WrapContentViewLayout.wrapContentView(this, R.layout.share_activity);
        container = (RelativeLayout)findViewById(R.id.share_activity);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop closes the activity unless a QR poster is being made.
                // showQrImageLayout clears selectedChannel, so once the preview is shown a
                // backdrop tap closes again.
                if (TextUtils.isEmpty(selectedChannel) || !"QRCode".equals(selectedChannel)) {
                    finish();
                }
            }
        });

        // The QR channel stays in the list only if the caller asked for "QRCode" and image info
        // has a product or logo URL. For example, a channel list with QRCode but image info that
        // only has directUrl gives qrImageAvailable false, and packChannels receives that flag.
        boolean qrImageWorkable = shareInfo.getChannelsList() != null && shareInfo.getChannelsList().contains("QRCode");
        boolean qrImageNeedMake = shareInfo.getShareImageInfo() != null
                && (!TextUtils.isEmpty(shareInfo.getShareImageInfo().productUrl) || !TextUtils.isEmpty(shareInfo.getShareImageInfo().logoUrl));
        boolean qrImageAvailable = shareInfo.getShareImageInfo() != null && qrImageNeedMake && qrImageWorkable;

        // channels holds one map per visible channel, with the keys "channel", "image" and "text"
        // read by ChannelAdapter and onChannelClicked. The third argument is true only for the
        // lottery flow.
        channels = ShareUtil.packChannels(shareInfo.getChannelsList(), qrImageAvailable, action == 4);
        // Must run before any flow below, because they all read the defaults, the rewritten URL
        // and the transaction it sets.
        prepareShareInfo();

        // The two panel flows need at least one channel; otherwise they close with the "nothing to
        // share" toast.
        if (action == 1) {
            if (channels.size() == 0) {
                ToastUtils.showToastY(activity, R.string.share_setting_none);
                finish();
                return;
            }
            prepareDirect();
            showPanel();
        } else if (action == 4) {
            if (channels.size() == 0) {
                ToastUtils.showToastY(activity, R.string.share_setting_none);
                finish();
                return;
            }
            showLotteryPanel();
        } else if (action == 2) {
            // A direct share needs exactly one channel, because channel 0 becomes selectedChannel
            // with no user choice.
            if (channels.size() != 1) {
                ToastUtils.showToastY(activity, R.string.share_setting_none);
                finish();
                return;
            }
            selectedChannel = channels.get(0).get("channel").toString();
            prepareDirect();
            trackShare("Share_SendDirect", shareInfo.getUrl(), selectedChannel);
            // QRCode, or no image info at all, goes through the normal doShare dispatch; other
            // channels with image info share the finished image directly through shareDirect.
            if("QRCode".equalsIgnoreCase(selectedChannel)|| shareInfo.getShareImageInfo() == null){
                doShare();
            } else {
                shareDirect();
            }
        } else {
            finish();
        }

        UnStatusBarTintUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent, read by the Weibo handler below, returns
        // the intent that just arrived rather than the one that started the activity.
        setIntent(intent);

        try {
            WeiboUtil.getWBShareApi().handleResultIntent(this.getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handled) {
            return;
        }
        LogUtil.log("ShareActivity", "onResume: " + result);
        LogUtil.log("ShareActivity", "onResume: " + this);
        // Any result other than 0 is delivered and the activity closes, except a success (11) when
        // the share carries a CPS URL: that case falls through to the check below. For example, a
        // cancel (13) delivers and finishes at once.
        if (result != 0 && (result != 11 || shareInfo == null || TextUtils.isEmpty(shareInfo.getCpsUrl()))) {
            dealResult();
            finish();
        } else if (this.container == null || this.container.getChildCount() == 0 && (TextUtils.isEmpty(selectedChannel) || System.currentTimeMillis() > startTime + 5000)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log("ShareActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("ShareActivity", "onDestroy");
    }

    @Override
    public void finish() {
        // Repeat calls within 250 ms do nothing. Otherwise the panel is first animated out when
        // exactly one is shown; dismissPanel then ends the activity itself after the animation.
        if (lastFinishTime + 250L > System.currentTimeMillis())
            return;
        lastFinishTime = System.currentTimeMillis();
        // With no single panel to animate, the activity closes at once, and a result still at 0 is
        // sent as 15 with an empty intent.
        if (!dismissPanel(true)) {
            if (result == 0)
                setResult(15, new Intent());
            super.finish();
        }
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Tencent SDK with qqListener, so a QQ or QZone share result
        // reaches QQShareListener and then notifyShareResult.
        if (QQUtil.getTencentInstance() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void onResponse(ShareResult baseResponse) {
        // Maps the handler's codes to this activity's result codes: 0 becomes 11 (success), 1
        // becomes 13 (cancel), 2 becomes 12 (failure); any other code is ignored.
        switch (baseResponse.code) {
            case 2:
                notifyShareResult(12, baseResponse.transaction, baseResponse.message);
                break;
            case 0:
                notifyShareResult(11, baseResponse.transaction, baseResponse.message);
                break;
            case 1:
                notifyShareResult(13, baseResponse.transaction, baseResponse.message);
                break;
            default:
                break;
        }
    }

    /**
     * Records a share outcome and logs it, but does not deliver it. The caller or listener is
     * informed later, when onResume calls dealResult.
     */
    public void notifyShareResult(int result, String transaction, String msg) {
        this.result = result;
        LogUtil.log("ShareActivity", "setSharedResult: " + this.result);
        sharedMsg = msg;
        // Overwrites sharedUrl and sharedChannel with whatever the transaction carries, so a
        // result reports the channel that actually shared rather than only selectedChannel.
        parseTransaction(transaction);
        reportShareResult();
    }

    /**
     * Copies the launch extras into fields. Missing numeric extras become 0 and missing string or
     * object extras leave the field null, which later code such as the shareInfo check in onCreate
     * relies on.
     */
    private void parseIntent(Intent intent) {
        action = intent.getIntExtra("action", 0);
        result = intent.getIntExtra("result", 0);
        LogUtil.log("ShareActivity", "initData: " + result);
        ruleType = intent.getIntExtra("ruleType", 0);
        activityId = intent.getLongExtra("activityId", 0L);

        if (intent.hasExtra("bizId")) {
            bizId = intent.getStringExtra("bizId");
        }
        if (intent.hasExtra("sourceType")) {
            sourceType = intent.getStringExtra("sourceType");
        }
        if (intent.hasExtra("ruleContent")) {
            ruleContent = intent.getStringExtra("ruleContent");
        }
        if (intent.hasExtra("transaction")) {
            parseTransaction(intent.getStringExtra("transaction"));
        }
        if (intent.hasExtra("msg")) {
            sharedMsg = intent.getStringExtra("msg");
        }
        if (intent.hasExtra("shareInfo")) {
            shareInfo = ((ShareInfo) intent.getParcelableExtra("shareInfo"));
        }
        if (intent.hasExtra("bytes")) {
            imageData = intent.getByteArrayExtra("bytes");
        }
        // The listeners come wrapped in a parcel. A missing parcel leaves callbackListener null,
        // and dealResult then falls back to setResult.
        if (intent.hasExtra("parcel")) {
            ShareCallbackListenerParcel parcel = (ShareCallbackListenerParcel) intent.getParcelableExtra("parcel");
            if (parcel != null) {
                callbackListener = parcel.getCallbackListener();
                clickCallbackListener = parcel.getClickCallbackListener();
            }
        }
    }

    /**
     * Takes the URL from slot 0, URL-decoded, and the channel from slot 1. The QQ paths build the
     * transaction as the encoded URL, then "##" and the channel name.
     */
    private void parseTransaction(String transaction) {
        String[] arr = ShareUtil.splitTransaction(transaction);
        sharedUrl = ShareUtil.urlDecode(arr[0]);
        sharedChannel = arr[1];
    }

    private void reportShareResult() {
        // The tracking label is the channel plus a suffix: "_1_0" without a CPS URL, or "_2_" and
        // sourceType with one. For example, "Wxfriends_1_0", or "QQzone_2_x" when sourceType is
        // "x".
        String mta = selectedChannel;
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.getCpsUrl()))
            mta += "_1_0";
        else
            mta += "_2_" + sourceType;
        LogUtil.log("ShareActivity", "setResultMta: " + result);
        if (result == 11) {
            trackShare("Share_ShareSuccess", sharedUrl, mta);
        } else if (result == 13) {
            trackShare("Share_ShareCancel", sharedUrl, mta);
        } else if (result == 12) {
            trackShare("Share_ShareFail", sharedUrl, mta);
        }
    }

    /**
     * Requires callbackListener to be non-null, which dealResult checks first. 11 calls onComplete
     * with the channel that shared, 13 calls onCancel, 12 and 14 call onError with sharedMsg, and
     * any other code calls nothing.
     */
    private void dispatchCallback() {
        if (result == 11) {
            callbackListener.onComplete(sharedChannel);
        } else if (result == 13) {
            callbackListener.onCancel();
        } else if (result == 12 || result == 14) {
            callbackListener.onError(sharedMsg);
        }
    }

    private void dealResult() {
        LogUtil.log("ShareActivity", "dealResult: " + this);
        // Results are dropped unless a share started within the last 30 s. With startTime still 0,
        // because no share ever started, the sum is far in the past, so nothing is delivered.
        if (startTime + 30000L < System.currentTimeMillis()) {
            return;
        }
        // A listener passed in through the parcel takes priority; when it is present, setResult
        // below is skipped.
        if (callbackListener != null) {
            dispatchCallback();
            return;
        }

        // Without a listener, the outcome goes back as the activity result, with the result code
        // and these three extras.
        Intent dataIntent = new Intent();
        dataIntent.putExtra("selectedChannel", selectedChannel);
        dataIntent.putExtra("sharedChannel", sharedChannel);
        dataIntent.putExtra("sharedMsg", sharedMsg);

        setResult(result, dataIntent);
    }

    /**
     * Fills empty texts so every channel has something to send: the title defaults to the app
     * name, the summary to a default string, and both WeChat texts to the summary. These defaults
     * are filled in on the ShareInfo object itself.
     */
    private void prepareShareInfo() {
        if (TextUtils.isEmpty(shareInfo.getTitle())) {
            shareInfo.setTitle(getString(R.string.app_name));
        }
        if (TextUtils.isEmpty(shareInfo.getSummary())) {
            shareInfo.setSummary(getString(R.string.share_defaut_summary));
        }
        if (TextUtils.isEmpty(shareInfo.getWxcontent())) {
            shareInfo.setWxcontent(shareInfo.getSummary());
        }
        if (TextUtils.isEmpty(shareInfo.getWxMomentsContent())) {
            shareInfo.setWxMomentsContent(shareInfo.getSummary());
        }

        if (!TextUtils.isEmpty(shareInfo.getUrl())) {
            // Swap the short link for the share link
            shareInfo.setUrl(shareInfo.getUrl().replace("short-link.example/Ceo4yH", "share.example/NvQBpa"));
        }

        // The transaction is the encoded URL after the rewrite above, so results report the link
        // that was actually shared.
        shareInfo.setTransaction(ShareUtil.urlEncode(shareInfo.getUrl()));
    }

    private void prepareDirect() {
    }

    private void showPanel() {

        addLayoutWithAnimation(R.layout.share_layout);

        findViewById(R.id.share_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackShare("Share_Cancel", "", "1_0");
                finish();
            }
        });

        JDGridView channelsView = (JDGridView)findViewById(R.id.share_channels);
        // Five columns when the screen is wider than tall, otherwise four.
        channelsView.setNumColumns(DPIUtil.getWidth(PGApp.getInstance()) > DPIUtil.getHeight(PGApp.getInstance()) ? 5 : 4);
        channelsView.setAdapter(new ChannelAdapter());
        channelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The panel is dismissed and the channel recorded before doShare runs, because
                // doShare branches on selectedChannel.
                onChannelClicked(i, "Share_", "1_0");
                doShare();
            }
        });

        trackShare("Share_SharePanelPop", shareInfo.getUrl(), "1_0");
    }

    private void showQrImageDelayed() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                showQrImageLayout();
            }
        }, 250);
    }

    private void showQrImageLayout() {
        if (bigImage != null) {
            // Clearing the channel lets a backdrop tap close the preview, because the container's
            // click listener finishes only when no QRCode choice is pending.
            selectedChannel = "";
            addLayoutWithAnimation(R.layout.share_layout_image);
            // Consumes taps on the preview so they do not fall through to the container listener,
            // which would close the activity.
            findViewById(R.id.share_layout_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Returning true consumes every touch on the scroll view, so it cannot be scrolled or
            // tapped.
            findViewById(R.id.share_scroll).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ((ImageView)findViewById(R.id.share_big_img)).setImageBitmap(bigImage);
            // The preview offers only these three channels, replacing the earlier list. The
            // ChannelAdapter created below reads this new list, and so does onChannelClicked.
            channels = ShareUtil.packChannels(Arrays.asList(new String[]{"Wxfriends",
                    "Wxmoments", "QQfriends"}), false, false);
            JDGridView channelsView = (JDGridView)findViewById(R.id.share_channels);
            channelsView.setAdapter(new ChannelAdapter());
            channelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onChannelClicked(i, "ShareQRCode_", "1_0");
                    shareImageToChannel();
                }
            });
        }
    }

    private void showLotteryPanel() {

        addLayoutWithAnimation(R.layout.share_layout_lottery);

        findViewById(R.id.share_lottery_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebActivity.class);
                // Opens the rules page in WebActivity on the host from the share_host string, then
                // closes the share screen.
                intent.putExtra("url", "https://" + getString(R.string.share_host) + "/share/rules.html");
                activity.startActivity(intent);
                trackShare("Share_GiftRule", shareInfo.getUrl(), sourceType);
                finish();
            }
        });

        findViewById(R.id.share_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackShare("Share_Cancel", "", "2_" + sourceType);
                finish();
            }
        });

        JDGridView channelsView = (JDGridView)findViewById(R.id.share_channels);
        channelsView.setNumColumns(DPIUtil.getWidth(PGApp.getInstance()) > DPIUtil.getHeight(PGApp.getInstance()) ? 5 : 4);
        channelsView.setAdapter(new ChannelAdapter());
        channelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Lottery clicks use the label suffix "2_" plus sourceType and go to
                // shareLotteryChannel instead of doShare.
                onChannelClicked(i, "Share_", "2_" + sourceType);
                shareLotteryChannel();
            }
        });

        if (!TextUtils.isEmpty(ruleContent)) {
            ((TextView)findViewById(R.id.share_lottery_content)).setText(ruleContent);
        }

        trackShare("Share_SharePanelPop", shareInfo.getUrl(), "2_" + sourceType);
    }

    private void addLayoutWithAnimation(int layout) {
        // Slides the view up from one full view height below its place to its place over 200 ms.
        // setFillAfter keeps the final position once the animation ends.
        TranslateAnimation inAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        inAnim.setFillAfter(true);
        inAnim.setDuration(200L);

        View child = getLayoutInflater().inflate(layout, null);
        container.addView(child);
        child.startAnimation(inAnim);
    }

    // Slides the panel out; returns false when there is no single panel to dismiss
    private boolean dismissPanel(final boolean finishAfter) {
        // Animates only when exactly one panel is attached. With none, after onChannelClicked has
        // already removed it, finish closes the activity directly.
        if (container == null || container.getChildCount() != 1) {
            return false;
        }
        TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F);
        outAnim.setFillAfter(true);
        outAnim.setDuration(200L);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the panel only once the slide-out is over, so the animation stays
                // visible.
                container.removeAllViews();

                if (finishAfter) {
                    if (result == 0)
                        setResult(15, new Intent());
                    // Calls the parent finish directly: the animation ends about 200 ms after the
                    // overridden finish ran, so a second call to that override would fall inside
                    // its 250 ms guard and be ignored.
                    ShareActivity.super.finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts the animation in a posted runnable, after the current work on the main thread,
        // and only if the first child is still attached then.
        post(new Runnable() {
            @Override
            public void run() {
                if(container!=null && container.getChildAt(0) !=null ) {
                    container.getChildAt(0).startAnimation(outAnim);
                }
            }
        });
        return true;
    }

    /**
     * Slides the panel away without ending the activity, selects the clicked channel, and notifies
     * the click listener with it. Out-of-range indexes leave selectedChannel as it was.
     */
    private void onChannelClicked(int index, String prefix, String mtaSuffix) {

        dismissPanel(false);

        if (channels.size() > index) {
            selectedChannel = channels.get(index).get("channel").toString();
        }

        if (clickCallbackListener != null) {
            clickCallbackListener.onClick(selectedChannel);
        }

        // Only the main panel adds a mini-program marker for WeChat friends: "_1" without an mpId
        // and "_2" with one, giving for example "1_0_2".
        if ("Wxfriends".equals(selectedChannel) && "Share_".equals(prefix)) {
            mtaSuffix += "_" + (TextUtils.isEmpty(shareInfo.getMpId()) ? "1" : "2");
        }
        trackShare(prefix + selectedChannel, shareInfo.getUrl(), mtaSuffix);
    }

    /**
     * Starts a share on selectedChannel. startTime is set first so dealResult and onResume measure
     * their windows from this moment. A missing app turns into result 14 through onCheckFailed,
     * and an unknown channel simply closes the activity.
     */
    private void doShare() {
        LogUtil.log("ShareActivity", "doshare: " + this);
        startTime = System.currentTimeMillis();
        // WeChat shares wait in pendingShare until storage permission is granted; the boolean
        // chooses friends (true) or moments (false).
        if ("Wxfriends".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        WeixinUtil.doWXShare(shareInfo, true, imageData);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("Wxmoments".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        WeixinUtil.doWXShare(shareInfo, false, imageData);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("QQfriends".equals(selectedChannel)) {
            // QQ shares start immediately. The transaction is stored on qqListener first so the
            // eventual result can be matched to this link and channel.
            if (QQUtil.check()) {
                qqListener.transaction = shareInfo.getTransaction() + "##QQfriends";
                QQUtil.shareToQQ(activity, shareInfo, qqListener);
            } else {
                onCheckFailed();
            }
        } else if ("QQzone".equals(selectedChannel)) {
            if (QQUtil.check()) {
                qqListener.transaction = shareInfo.getTransaction() + "##QQzone";
                QQUtil.shareToQZone(activity, shareInfo, qqListener);
            } else {
                onCheckFailed();
            }
        } else if ("Sinaweibo".equals(selectedChannel)) {
            if (WeiboUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        WeiboUtil.doWBShare(activity, shareInfo, imageData);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("CopyURL".equals(selectedChannel)) {
            // Copies the share URL built for the "CopyURL" channel, shows a confirmation toast and
            // closes; no result code is set here, so finish reports 15.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", ShareUtil.getShareUrl(shareInfo.getUrl(), "CopyURL"));
            cm.setPrimaryClip(mClipData);
            ToastUtils.showToastY(activity, R.string.share_copy_success);
            finish();
        } else if ("QRCode".equals(selectedChannel)) {
            // A poster needs at least one of a product URL, product path, direct URL or direct
            // path; otherwise the activity closes with the "nothing to share" toast.
            if (shareInfo.getShareImageInfo() == null ||
                    (TextUtils.isEmpty(shareInfo.getShareImageInfo().productUrl) && TextUtils.isEmpty(shareInfo.getShareImageInfo().productPath)
                    && TextUtils.isEmpty(shareInfo.getShareImageInfo().directUrl) && TextUtils.isEmpty(shareInfo.getShareImageInfo().directPath))) {
                ToastUtils.showToastY(activity, R.string.share_setting_none);
                finish();
            } else {
                qrTimedOut = false;
                // A finished image on disk is used directly, with no timeout and no download.
                if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().directPath)) {
                    qrImagePath = shareInfo.getShareImageInfo().directPath;
                    loadQrFromPath();
                } else {
                    ToastUtils.showToastY(activity, R.string.share_making_pic);
                    // From here on the image is fetched or composed, so a 6-second timeout is
                    // posted. onQrImageReady or tryComposeQr removes it when the image is ready.
                    postDelayed(this.timeoutRunnable, 6000);

                    boolean hasDirectUrl = !TextUtils.isEmpty(shareInfo.getShareImageInfo().directUrl);
                    if (hasDirectUrl) {
                        downloadImage(ShareUtil.urlDecode(shareInfo.getShareImageInfo().directUrl), 3);
                    } else {
                        // A local product file is decoded right away and tryComposeQr is
                        // attempted. If a logo URL exists, that attempt returns early and the logo
                        // download below finishes the job.
                        if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().productPath)) {
                            productBitmap = decodeBitmapFile(shareInfo.getShareImageInfo().productPath, 960.0F);
                            tryComposeQr();
                        } else {
                            downloadImage(ShareUtil.urlDecode(shareInfo.getShareImageInfo().productUrl), 2);
                        }
                        // An empty logo URL makes downloadImage return without a request, and
                        // tryComposeQr then needs only the product bitmap.
                        downloadImage(ShareUtil.urlDecode(shareInfo.getShareImageInfo().logoUrl), 1);
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Shares the finished poster to selectedChannel. It needs qrImagePath, a decodable bigImage
     * and a thumbnail in imageData within the size limit; otherwise it shows the poster error
     * toast and closes.
     */
    private void shareImageToChannel() {
        if (TextUtils.isEmpty(qrImagePath)) {
            ToastUtils.showToastY(activity, R.string.share_qr_error);
            finish();
            return;
        }
        if (bigImage == null) {
            bigImage = decodeBitmapFile(qrImagePath, 960.0F);
        }
        // If decoding fails, or compressThumb produced nothing or too much, the share is not
        // attempted.
        if (bigImage == null || isImageTooLarge()) {
            ToastUtils.showToastY(activity, R.string.share_qr_error);
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        if ("Wxfriends".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                // WeChat receives both the thumbnail bytes and a full bitmap re-decoded from JPEG
                // by getShareBitmap.
                WeixinUtil.doWXShare(shareInfo, true, imageData, getShareBitmap());
            } else {
                onCheckFailed();
            }
        } else if ("Wxmoments".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                WeixinUtil.doWXShare(shareInfo, false, imageData, getShareBitmap());
            } else {
                onCheckFailed();
            }
        } else if ("QQfriends".equals(selectedChannel)) {
            if (QQUtil.check()) {
                qqListener.transaction = (shareInfo.getTransaction() + "##QQfriends");
                // QQ receives the saved file path rather than a bitmap, so saveQrImage or
                // directPath must have set qrImagePath first.
                QQUtil.shareToQQ(activity, shareInfo, qrImagePath, qqListener);
            } else {
                onCheckFailed();
            }
        } else {
            finish();
        }
    }

    /**
     * The lottery flow routes all four supported channels, QQ included, through the storage
     * permission check. QQ therefore waits for permission here, whereas doShare starts it at once.
     */
    private void shareLotteryChannel() {
        startTime = System.currentTimeMillis();
        if ("Wxfriends".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        WeixinUtil.doWXShare(shareInfo, true, imageData);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("Wxmoments".equals(selectedChannel)) {
            if (WeixinUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        WeixinUtil.doWXShare(shareInfo, false, imageData);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("QQfriends".equals(selectedChannel)) {
            if (QQUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        qqListener.transaction = (shareInfo.getTransaction() + "##QQfriends");
                        QQUtil.shareToQQ(activity, shareInfo, qqListener);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        } else if ("QQzone".equals(selectedChannel)) {
            if (QQUtil.check()) {
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        qqListener.transaction = (shareInfo.getTransaction() + "##QQzone");
                        QQUtil.shareToQZone(activity, shareInfo, qqListener);
                    }
                };
                checkStoragePermission();
            } else {
                onCheckFailed();
            }
        }
    }

    /**
     * When permission is missing a request with code 111 is sent, and onPermissionsGranted or
     * onPermissionsDenied continue the flow. When permission is already held, the pending share
     * runs at once.
     */
    private void checkStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!PermissionHelper.hasPermissions(this, perms)) {
            PermissionHelper.requestPermissions(this, getResources().getString(R.string.permission_dialog_msg_app_necessary_setting, "存储空间"),
                    111, perms);
        } else {
            runPendingShare();
        }
    }

    /**
     * Runs the pending share if the thumbnail fits. Otherwise it replaces imageData first: with
     * the default icon when the share has no icon URL, or with a downloaded icon, which then runs
     * the share itself.
     */
    private void runPendingShare() {
        if (pendingShare != null) {
            if (!isImageTooLarge()) {
                pendingShare.run();
            } else if (TextUtils.isEmpty(shareInfo.getIconUrl())) {
                useDefaultIcon();
            } else{
                downloadIcon();
            }
        }
    }

    /**
     * The "shareFromHb" event uses its own drawable, and any other or missing event uses the
     * default icon. The drawable is compressed to at most 32768 bytes before the pending share
     * runs.
     */
    private void useDefaultIcon() {
        int defaultIconResId;
        String eventFrom = shareInfo.getEventFrom() != null ? shareInfo.getEventFrom() : "";
        if (eventFrom.equals("shareFromHb")) {
            defaultIconResId = R.drawable.share_wx_hb;
        } else {
            defaultIconResId = R.drawable.share_default_icon;
        }
        Drawable d = ContextCompat.getDrawable(activity, defaultIconResId);
        if (d != null) {
            // Assumes the resource is a bitmap drawable. With a null drawable, nothing is shared
            // and the activity stays open.
            imageData = compressToJpeg(((BitmapDrawable) d).getBitmap(), 32768);
            pendingShare.run();
        }
    }

    /**
     * Fetches the share icon as a thumbnail and runs the pending share with it. A network error or
     * an image that cannot be decoded falls back to useDefaultIcon.
     */
    private void downloadIcon() {
        HttpGroup.OnCommonListener listener = new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpsettingparams) {
            }

            @Override
            public void onError(HttpError error) {
                useDefaultIcon();
            }

            @Override
            public void onEnd(HttpResponse response) {
                // Normal icons are decoded to at most 240 px width and 32768 bytes; when isWxMp
                // holds the limits rise to 480 px and 131072 bytes, matching isImageTooLarge.
                float maxWidth = 240.0F;
                int maxSize = 32768;
                if (isWxMp()) {
                    maxWidth = 480.0F;
                    maxSize = 131072;
                }
                Bitmap backUp = decodeResponse(response, maxWidth);
                if (backUp == null) {
                    useDefaultIcon();
                    return;
                }
                // JPEG has no alpha, so the icon is first drawn onto opaque white. Without this,
                // transparent areas would come out black.
                Bitmap converted = Bitmap.createBitmap(backUp.getWidth(), backUp.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(converted);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(backUp, 0.0F, 0.0F, null);
                imageData = compressToJpeg(converted, maxSize);
                if (pendingShare != null) {
                    pendingShare.run();
                }
            }
        };
        // When isWxMp holds and a dedicated icon URL exists, that URL is used; otherwise the
        // normal icon URL.
        String iconUrl = (isWxMp() && (!TextUtils.isEmpty(shareInfo.getMpIconUrl()))) ? shareInfo.getMpIconUrl() : shareInfo.getIconUrl();
        HttpSetting setting = new HttpSetting();
        setting.setUrl(iconUrl);
        setting.setConnectTimeout(5000);
        setting.setAttempts(1);
        setting.setCacheMode(0);
        setting.setType(5000);
        setting.setListener(listener);
        setting.setNeedShareImage(false);
        HttpGroupUtils.getHttpGroupaAsynPool(5000).add(setting);
    }

    /**
     * Used when the target app check fails: the result becomes 14 with a fixed message, it is
     * delivered through dealResult, and then the activity closes.
     */
    private void onCheckFailed() {
        result = 14;
        sharedMsg = "check failed";
        dealResult();
        finish();
    }

    /**
     * Direct image share for action 2. Only the two WeChat channels and QQ friends are handled,
     * and callers must ensure image info is present.
     */
    private void shareDirect() {
        if (selectedChannel.equalsIgnoreCase("Wxfriends")
                || selectedChannel.equalsIgnoreCase("Wxmoments")
                || selectedChannel.equalsIgnoreCase("QQfriends")) {
            // A local file is decoded, shrunk into the thumbnail and shared at once. A URL is
            // downloaded under the 6 s timeout, and onQrImageReady shares it because the channel
            // is not QRCode.
            if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().directPath)) {
                qrImagePath = shareInfo.getShareImageInfo().directPath;
                bigImage = decodeBitmapFile(qrImagePath, 960.0F);
                compressThumb();
                shareImageToChannel();
            } else {
                if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().directUrl)) {
                    startTime = System.currentTimeMillis();
                    ToastUtils.showToastY(activity, R.string.share_making_pic);
                    postDelayed(this.timeoutRunnable, 6000);
                    downloadImage(ShareUtil.urlDecode(shareInfo.getShareImageInfo().directUrl), 3);
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Fetches an image asynchronously and stores it by target: 3 is the finished poster, 2 the
     * product picture, 1 the logo. An empty URL does nothing, and a failed decode is dropped
     * silently, leaving timeoutRunnable to report the error.
     */
    private void downloadImage(final String url, final int target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpGroup.OnEndListener listener = new HttpGroup.OnEndListener() {
            @Override
            public void onEnd(HttpResponse response) {
                Bitmap bitmap = decodeResponse(response, 960.0F);
                if (bitmap == null || bitmap.getByteCount() < 1) {
                    return;
                }
                // A finished poster needs no composing. Product and logo pictures go to
                // tryComposeQr, which waits until every needed part has arrived.
                if (target == 3) {
                    bigImage = bitmap;
                    onQrImageReady();
                } else {
                    switch (target) {
                        case 2:
                            productBitmap = bitmap;
                            break;
                        case 1:
                            logoBitmap = bitmap;
                            break;
                        default:
                            break;
                    }
                    tryComposeQr();
                }
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setUrl(url);
        setting.setConnectTimeout(5000);
        setting.setAttempts(1);
        setting.setCacheMode(0);
        setting.setType(5000);
        setting.setListener(listener);
        setting.setNeedShareImage(false);
        HttpGroupUtils.getHttpGroupaAsynPool(5000).add(setting);
    }

    /**
     * The network layer may return either a saved file or bytes in memory; a saved file takes
     * priority. Returns null when neither is present or decoding fails.
     */
    private Bitmap decodeResponse(HttpResponse response, float maxWidth) {
        Bitmap bmp = null;
        File saveFile = response.getSaveFile();
        if (saveFile != null) {
            return decodeBitmapFile(saveFile.getPath(), maxWidth);
        }
        byte[] bytes = response.getInputData();
        if(bytes != null) {
             bmp = decodeBitmapBytes(bytes, maxWidth);
        }

        return bmp;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes at a reduced
     * sample size. For example, a 2000 px wide file with maxWidth 960 gets ceil(2.08) = 3, while a
     * 500 px file gets 1.
     */
    private Bitmap decodeBitmapFile(String path, float maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ((int) Math.ceil(options.outWidth / maxWidth));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same two-pass decode as decodeBitmapFile, applied to an in-memory byte array.
     */
    private Bitmap decodeBitmapBytes(byte[] data, float maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = ((int) Math.ceil(options.outWidth / maxWidth));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Sends bigImage through JPEG, capped at 10485760 bytes, and decodes it back to at most 960 px
     * width, so WeChat receives an opaque, re-encoded copy.
     */
    private Bitmap getShareBitmap() {
        byte[] b = compressToJpeg(bigImage, 10485760);
        return decodeBitmapBytes(b, 960.0F);
    }

    /**
     * Shrinks proportionally only when the bitmap is wider than maxWidth. For example, 1920×1080
     * with maxWidth 960 gives scale 0.5 and 960×540; narrower bitmaps are returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap src, float maxWidth) {
        if (src.getWidth() > maxWidth) {
            float scale = maxWidth / src.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    // Lowers the JPEG quality step by step until the data fits maxLength
    private byte[] compressToJpeg(Bitmap bitmap, int maxLength) {
        byte[] ret = new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Tries qualities 95, 85 and so on down to 5, ten attempts at most. If even quality 5 is
        // over maxLength, that last result is returned anyway, so callers check the size again
        // (isImageTooLarge).
        for (int i = 95; (ret.length == 0 || ret.length > maxLength) && i > 0; i -= 10) {
            baos.reset();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, i, baos);
            ret = baos.toByteArray();
        }
        return ret;
    }

    /**
     * Continues once a downloaded poster is ready, unless the timeout already fired. It removes
     * the timeout, saves the poster to disk and builds the thumbnail, then either shares right
     * away (direct flow) or shows the preview (QRCode).
     */
    private void onQrImageReady() {
        if (qrTimedOut || bigImage == null) {
            return;
        }
        getMainHandler().removeCallbacks(this.timeoutRunnable);
        // Saving is required because QQ shares by file path. On failure the error toast and close
        // are delayed by 1.5 s.
        if (!saveQrImage()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastY(activity, R.string.share_qr_error);
                    finish();
                }
            }, 1500);
            return;
        }
        compressThumb();
        if (!"QRCode".equalsIgnoreCase(selectedChannel)) {
            shareImageToChannel();
        } else {
            showQrImageDelayed();
        }
    }

    /**
     * Called after each download, and once directly for a local product file; it composes the
     * poster only when the last needed part is in. That means QRCode is selected, the product
     * bitmap exists and, if a logo URL was given, the logo bitmap exists too.
     */
    private void tryComposeQr() {
        if ((shareInfo == null) ||
                (TextUtils.isEmpty(selectedChannel))
                || (!"QRCode".equals(selectedChannel))
                || ((!TextUtils.isEmpty(shareInfo.getShareImageInfo().logoUrl)) && (logoBitmap == null))
                || (productBitmap == null)) {
            return;
        }
        if (qrTimedOut) {
            return;
        }
        // From here the poster will be built, so the timeout is cancelled before the synchronous
        // layout and capture.
        getMainHandler().removeCallbacks(timeoutRunnable);
        View shareView = createShareView();
        // A null view means QR code generation failed; either that or a failed capture or save
        // leads to the error toast after 1.5 s.
        if (shareView == null || !captureView(shareView)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastY(activity, R.string.share_qr_error);
                    finish();
                }
            }, 1500);
            return;
        }
        compressThumb();
        showQrImageDelayed();
    }

    /**
     * Builds an off-screen poster one screen wide: a header with the logos and an optional slogan,
     * the product picture at full width, the optional title and description, the QR code for the
     * share URL, and two hint lines. Needs productBitmap and returns null when the QR code cannot
     * be created.
     */
    private View createShareView() {
        LinearLayout content = new LinearLayout(activity);
        // All sizes below are 720-design units converted by designToPx. Text sizes are in raw
        // pixels, so they scale the same way.
        content.setLayoutParams(new ViewGroup.LayoutParams(DPIUtil.getWidth(PGApp.getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        RelativeLayout topLayout = new RelativeLayout(activity);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(DPIUtil.getWidth(PGApp.getInstance()), designToPx(144)));
        topLayout.setPadding(designToPx(40), designToPx(50), designToPx(40), designToPx(40));
        content.addView(topLayout);

        ImageView imageView = new ImageView(activity);
        imageView.setId(R.id.img_1);
        topLayout.addView(imageView);

        // A missing logo, or one at least 4.26 times as wide as it is tall, gets only the long
        // built-in logo. For example, a 500×100 logo (ratio 5) goes here, while a 300×100 logo
        // gets the short logo, a divider and the downloaded logo.
        if (logoBitmap == null || (float) logoBitmap.getWidth() / logoBitmap.getHeight() >= 4.26D) {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(designToPx(290), designToPx(54)));
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.share_qr_logo_long));
        } else {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(designToPx(146), designToPx(54)));
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.share_qr_logo_short));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(designToPx(10), designToPx(10));
            params.leftMargin = designToPx(14);
            params.rightMargin = designToPx(14);
            params.topMargin = designToPx(22);
            // The divider goes to the right of the short logo.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.img_1);

            TextView line = new TextView(activity);
            line.setId(R.id.id_image);
            line.setLayoutParams(params);
            line.setBackgroundResource(R.drawable.button_b_02);
            topLayout.addView(line);

            // Keeps the logo's aspect ratio at a height of designToPx(54). For a 300×100 logo the
            // width is three times designToPx(54), using integer arithmetic.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(designToPx(54) * logoBitmap.getWidth() / logoBitmap.getHeight(), designToPx(54));
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.id_image);

            imageView = new ImageView(activity);
            imageView.setLayoutParams(params2);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(logoBitmap);
            topLayout.addView(imageView);
        }
        if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().slogan)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, designToPx(42));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.topMargin = designToPx(12);

            TextView slogan = new TextView(activity);
            slogan.setLayoutParams(params);
            slogan.setSingleLine(true);
            slogan.setMaxWidth(designToPx(200));
            slogan.setText(shareInfo.getShareImageInfo().slogan);
            slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, designToPx(28));
            // -6316129 further down is opaque gray #9F9F9F.
            slogan.setTextColor(Color.BLACK);
            slogan.setGravity(Gravity.CENTER_VERTICAL);
            slogan.setBackgroundResource(R.drawable.share_qr_slogan_bg);
            slogan.setPadding(designToPx(23), 0, designToPx(10), 0);
            topLayout.addView(slogan);
        }

        imageView = new ImageView(activity);
        // The product image spans the screen width with its height scaled to match. For example, a
        // 1080 px screen and a 960×1280 picture give 1080×1440.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                DPIUtil.getWidth(PGApp.getInstance()),
                DPIUtil.getWidth(PGApp.getInstance()) * productBitmap.getHeight() / productBitmap.getWidth()));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(productBitmap);
        content.addView(imageView);

        if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().productTitle)) {
            TextView title = new TextView(activity);
            title.setLayoutParams(new LinearLayout.LayoutParams(DPIUtil.getWidth(PGApp.getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setText(shareInfo.getShareImageInfo().productTitle);
            title.setPadding(designToPx(40), designToPx(20), designToPx(40), 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, designToPx(32));
            title.setTextColor(Color.BLACK);
            title.setLineSpacing(0, 1.3F);
            title.setMaxLines(5);
            title.setEllipsize(TextUtils.TruncateAt.END);
            content.addView(title);
        }
        if (!TextUtils.isEmpty(shareInfo.getShareImageInfo().productDesc)) {
            TextView desc = new TextView(activity);
            desc.setLayoutParams(new LinearLayout.LayoutParams(DPIUtil.getWidth(PGApp.getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT));
            desc.setText(shareInfo.getShareImageInfo().productDesc);
            desc.setPadding(designToPx(40), designToPx(20), designToPx(40), 0);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, designToPx(30));
            desc.setTextColor(-6316129);
            desc.setLineSpacing(0, 1.3F);
            desc.setMaxLines(10);
            desc.setEllipsize(TextUtils.TruncateAt.END);
            content.addView(desc);
        }

        // The encoded link uses the "QRCode" channel variant of the share URL, and a failed encode
        // makes the whole poster unusable.
        Bitmap qrImage = ShareUtil.createQRCode(ShareUtil.getShareUrl(shareInfo.getUrl(), "QRCode"));
        if (qrImage == null)
            return null;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(designToPx(256), designToPx(256));
        params.topMargin = designToPx(12);
        params.bottomMargin = designToPx(6);
        params.gravity = Gravity.CENTER;

        imageView = new ImageView(activity);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(qrImage);
        content.addView(imageView);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        TextView tips = new TextView(activity);
        tips.setLayoutParams(params);
        tips.setText(getString(R.string.share_look_detail));
        tips.setPadding(0, designToPx(5), 0, 0);
        tips.setGravity(Gravity.CENTER);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, designToPx(26));
        tips.setTextColor(-6316129);
        content.addView(tips);

        tips = new TextView(activity);
        tips.setLayoutParams(params);
        tips.setText(getString(R.string.share_download_app));
        tips.setPadding(0, designToPx(5), 0, designToPx(50));
        tips.setGravity(Gravity.CENTER);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, designToPx(26));
        tips.setTextColor(-6316129);
        content.addView(tips);

        return content;
    }

    /**
     * Converts a length given for a 720-unit-wide design into pixels for the current screen width.
     */
    private int designToPx(int p) {
        return DPIUtil.getWidthByDesignValue720(PGApp.getInstance(), p);
    }

    /**
     * The file name must match the one in getQrImagePath, since qrImagePath is taken from
     * there. The image is stored as JPEG data capped at 10 MiB (10485760 bytes).
     */
    private boolean saveQrImage() {
        if (bigImage == null) {
            return false;
        }
        byte[] b = compressToJpeg(bigImage, 10485760);
        // qrImagePath is set before the save result is known, so it points at the fixed file even
        // when the write fails.
        qrImagePath = getQrImagePath();
        return FileService.saveToSDCard(FileService.getDirectory(FileService.IMAGE_DIR), "share_qrcode_image.png", b);
    }

    /**
     * Renders the view without attaching it to a window: it is measured with no size limit, laid
     * out at its measured size and drawn into an opaque RGB_565 bitmap, then scaled and saved.
     */
    private boolean captureView(View content) {
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(content.getMeasuredWidth(), content.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        content.draw(canvas);

        // The source bitmaps are released right after drawing, so composing again needs new
        // downloads or decodes.
        if (logoBitmap != null) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        if (productBitmap != null) {
            productBitmap.recycle();
            productBitmap = null;
        }

        // The capture is one screen wide, so it is reduced to 960 px on wider screens before it is
        // saved and previewed.
        bigImage = scaleBitmap(bitmap, 960.0F);
        return saveQrImage();
    }

    /**
     * Builds the share thumbnail from bigImage: at most 240 px wide and compressed toward 32768
     * bytes. Does nothing when bigImage is null.
     */
    private void compressThumb() {
        if (bigImage != null) {
            imageData = compressToJpeg(scaleBitmap(bigImage, 240.0F), 32768);
        }
    }

    private boolean isWxMp() {
        return ("Wxfriends".equals(selectedChannel)) && (!TextUtils.isEmpty(shareInfo.getMpId()));
    }

    /**
     * Missing or empty thumbnail data also counts as too large, which sends runPendingShare to the
     * icon fallback. The limit is 131072 bytes when isWxMp holds and 32768 bytes otherwise.
     */
    private boolean isImageTooLarge() {
        if ((imageData == null) || (imageData.length == 0)) {
            return true;
        }
        if (isWxMp()) {
            return imageData.length > 131072;
        }
        return (imageData.length > 32768);
    }

    /**
     * Shows the preview for a poster already on disk, with no timeout; a failed decode leaves
     * bigImage null, and showQrImageLayout then shows nothing.
     */
    private void loadQrFromPath() {
        bigImage = decodeBitmapFile(qrImagePath, 960.0F);
        compressThumb();
        showQrImageDelayed();
    }

    private void trackShare(String action, String url, String mta){
    }

    /**
     * Receives QQ and QZone results through the Tencent SDK, by way of onActivityResult, and
     * converts them to this activity's result codes with the transaction stored before the share
     * started.
     */
    private class QQShareListener implements IUiListener {
        /**
         * Set by each QQ share path just before the SDK call, as the encoded URL plus "##" and the
         * channel.
         */
        public String transaction;

        private QQShareListener() {
        }

        @Override
        public void onComplete(Object data) {
            // Success is recorded as 11, with the SDK's response text as the message.
            notifyShareResult(11, transaction, data.toString());
        }

        @Override
        public void onError(UiError error) {
            notifyShareResult(12, transaction, error.errorMessage);
        }

        @Override
        public void onCancel() {
            notifyShareResult(13, transaction, "");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtil.log("ShareActivity", "requestCode: " + requestCode);
        // Only the storage request from checkStoragePermission (code 111) resumes the pending
        // share.
        if (requestCode == 111) {
            runPendingShare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // BaseActivity hands the result to EasyPermissions, which calls back this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        LogUtil.log("ShareActivity", "requestCode: " + requestCode);
        // Denying storage for request 111 ends the share without setting a result, so finish
        // reports 15.
        if (requestCode == 111) {
            finish();
        }
    }

    /**
     * Grid adapter over the channels field. It reads the list on every call, so replacing the
     * list, as showQrImageLayout does, must be followed by a new adapter.
     */
    private class ChannelAdapter extends BaseAdapter {
        public ChannelAdapter() {
        }

        @Override
        public int getCount() {
            return channels != null ? channels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PGApp.getInstance()).inflate(R.layout.share_layout_item, null);
                holder = new ViewHolder();
                holder.icon = ((SimpleDraweeView)convertView.findViewById(R.id.share_layout_item_img));
                holder.label = ((TextView)convertView.findViewById(R.id.share_layout_item_text));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each channel map supplies a drawable resource id under "image" and a label under
            // "text"; these fill the recycled row held in the ViewHolder.
            if (position < channels.size()) {
                Map<String,Object> channel = channels.get(position);
                holder.icon.setBackgroundResource(((Integer) channel.get("image")).intValue());
                holder.label.setText(channel.get("text").toString());
            }
            return convertView;
        }

        protected class ViewHolder {
            ImageView icon;
            TextView label;

            protected ViewHolder() {
            }
        }
    }
}
