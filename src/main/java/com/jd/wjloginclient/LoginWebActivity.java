/*
 * Shows a web page in an in-app web view and turns certain navigations into native login actions.
 * onCreate reads the "url" and "tag" extras, builds the views and an animated progress strip, then
 * loads the page with JavaScript enabled and a "MobileNavi" bridge. Every intercepted navigation
 * goes through shouldOverrideUrlLoading. It either restarts native login, opens the dialer,
 * completes an account binding through the login SDK helper, or loads the URL itself. The page
 * callbacks and progressRunnable share the progress and pageLoaded fields, and a successful
 * binding broadcasts login success and closes the screen.
 */
package com.jd.wjloginclient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.pingou.BaseActivity;
import com.jd.pingou.R;
import com.jd.push.LogUtils;
import com.jd.push.PingouUrlUtils;
import com.jd.push.LoginSdkManager;
import com.jd.push.ScreenUtil;
import com.jd.push.lib.MixPushManager;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebViewClient;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebviewInstrumentation;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public class LoginWebActivity extends BaseActivity {

    /**
     * Used as the log tag for most debug messages here.
     */
    private final String className = LoginWebActivity.class.getName();
    /**
     * Filled from the launching intent's "tag" extra; nothing shown here reads it afterwards.
     */
    private String tag = "";
    private WebView webView;
    /**
     * Target page from the intent's "url" extra; it is loaded once, in initWebView.
     */
    private String url;
    protected RelativeLayout progressImageLayout;
    protected ImageView progressImage;
    private Runnable progressRunnable;
    /**
     * Simulated load progress on a 0 to 10000 scale. progressRunnable advances it, and both
     * onPageStarted and the completion branch reset it to 0.
     */
    private float progress;
    /**
     * Pixels per progress unit, so 10000 units span the full screen width; on a 1080 px screen the
     * factor is 0.108 and progress 5000 draws a 540 px strip.
     */
    private float progressScale = ScreenUtil.getScreenWidth() / 10000.0f;
    /**
     * Set by onPageFinished; it switches progressRunnable from its slowing load steps to its fast
     * finishing steps.
     */
    private boolean pageLoaded = false;
    /**
     * Always true here; it gates both drawing and showing the strip.
     */
    private boolean showProgress = true;
    SimpleDraweeView titleBack;
    TextView titleText;
    /**
     * Bound to the main looper, so the 17 ms progress ticks run on the UI thread where the strip
     * views are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        StartUpTrace.recordActivityOnCreateStart("com.jd.wjloginclient.LoginWebActivity");
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before the content view is set, which the next line
        // does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WrapContentViewLayout.wrapContentView(this, R.layout.activity_webview);
        // initViews must come first: initWebView needs the webView and url it fills, and the
        // client callbacks post the progressRunnable it creates.
        initViews();
        initWebView();

    }

    private void initViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        tag = intent.getStringExtra("tag");
        webView = (WebView) findViewById(R.id.mywebview);
        progressImage = (SimpleDraweeView) findViewById(R.id.progress_image);
        progressImageLayout = (RelativeLayout) findViewById(R.id.progressImage_layout);
        titleBack = (SimpleDraweeView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setTextColor(getResources().getColor(R.color.web_title_text_color));
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back arrow walks web history first and closes the screen only when
                // there is no page to go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Each tick advances progress by a step chosen from pageLoaded, redraws the strip, and
        // reposts itself 17 ms later until 10000 is reached.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the page is loaded, progress jumps 340 per tick up to 9000, then about 28.3
                // per tick, so the last 1000 units take about 35 ticks, roughly 0.6 s.
                if (pageLoaded) {
                    if (progress <= 9000) {
                        progress += 340;
                    } else {
                        progress += 28.333333333333336;
                    }
                } else {
                    // While loading, the steps shrink in stages: 102 per tick up to 6000 (59
                    // ticks, about 1 s), then 34 up to 8000, then 17 up to 9000. At 9000 or more
                    // nothing is added, so the strip holds near 90% until the page finishes.
                    if (progress < 6000) {
                        progress += 102;
                    } else if (progress >= 6000 && progress < 8000) {
                        progress += 34;
                    } else if (progress >= 8000 && progress < 9000) {
                        progress += 17;
                    }
                }

                if (progress < 10000) {
                    updateProgressBar((int) progress);
                    handler.postDelayed(progressRunnable, 17);
                    // Over the last tenth the strip fades linearly; at progress 9500 the alpha is
                    // 1 - 500/1000 = 0.5.
                    if (progress >= 9000 && progressImage != null) {
                        progressImage.setAlpha(1 - (float) ((progress - 9000.0) / 1000.0));
                    }
                } else {
                    // On completion, ticking stops, the strip is hidden, full alpha is restored
                    // and progress is zeroed, so the next page starts fresh.
                    handler.removeCallbacks(progressRunnable);
                    if (progressImage != null) {
                        progressImage.setVisibility(View.GONE);
                        progressImage.setAlpha(1);
                    }
                    if (progressImageLayout != null) {
                        progressImageLayout.setVisibility(View.GONE);
                    }
                    progress = 0;
                    updateProgressBar(0);
                }
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        JsInterface jsInterface = new JsInterface();
        // Exposes the bridge object to page scripts under the name it returns, "MobileNavi".
        webView.addJavascriptInterface(jsInterface,
                jsInterface.getInterfaceName());
        // The client is installed through the instrumentation helper; it decides every navigation
        // and drives the progress strip.
        ShooterX5WebviewInstrumentation.setWebViewClient(webView,new ShooterX5WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("LoginWebActivity", "url:  " + url);
                // The strip is shown for every intercepted URL, including ones handed to native
                // screens.
                showImageProgress();
                try {
                    Uri uri = Uri.parse(url);
                    // Only a null parse result lets the web view handle the URL itself; every
                    // other path returns true.
                    if (uri == null) {
                        return false;
                    }
                    LogUtils.debug(className, "uri.getPath(): "+uri.getPath());
                    // The web login page is replaced by the native LoginActivity. CLEAR_TOP with
                    // NEW_TASK brings an existing instance forward in its task, and this screen
                    // closes.
                    if(!TextUtils.isEmpty(url) && "/user/login.action".equals(uri.getPath())) {
                        Intent intent = new Intent(LoginWebActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        return true;
                    }
                    // Everything after the first colon is taken as the number, so
                    // "telephone:12345" and "tel:12345" both open the dialer with "tel:12345";
                    // ACTION_DIAL only prefills the number without placing a call.
                    if (url.startsWith("telephone:") || url.startsWith("tel:")) {
                        String phoneNum = url.substring(url.indexOf(":") + 1);
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phoneNum);
                        intent.setData(data);
                        startActivity(intent);
                        return true;
                    } else {
                        // This custom scheme carries the result of the web account binding in its
                        // query.
                        if (uri.getScheme().equals("jdlogin.openapp.pg.jdmobile")) {
                            String params = uri.getQuery();
                            if (!TextUtils.isEmpty(params)) {
                                // The marker is matched either as a quoted JSON-style fragment in
                                // the raw query or as a plain typelogin_in=wjlogin parameter.
                                if (params.contains("\"typelogin_in\":\"wjlogin\"") || ("wjlogin".equals(uri.getQueryParameter("typelogin_in")))) {
                                    String status = uri.getQueryParameter("status");
                                    String unifyToken = null;
                                    final String safeToken = uri.getQueryParameter("safe_token");
                                    // The token is used only when status is exactly "true";
                                    // otherwise safe_token is tried. For example,
                                    // "?typelogin_in=wjlogin&status=false&safe_token=abc" goes to
                                    // h5BackToApp.
                                    if ("true".equals(status)) {
                                        unifyToken = uri.getQueryParameter("token");
                                    }
                                    if (!TextUtils.isEmpty(unifyToken)) {
                                        bindAccountLogin(unifyToken);
                                    } else if (!TextUtils.isEmpty(safeToken)) {
                                        h5BackToApp(safeToken);
                                    } else {
                                        Toast.makeText(LoginWebActivity.this, "关联帐号失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // With a non-empty query, the scheme is consumed even when the
                                // marker is absent.
                                return true;
                            }
                        } else {
                            // Other URLs are loaded by hand in the same view, and the final return
                            // true stops the default load, so each URL loads once.
                            view.loadUrl(url);
                        }
                    }

                } catch (Exception e) {
                    // Any exception during this handling, such as a URL without a scheme, ends in
                    // the same failure toast, and the URL is not loaded.
                    e.printStackTrace();
                    Toast.makeText(LoginWebActivity.this, "关联帐号失败", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new page restarts the strip from zero in slow mode.
                pageLoaded = false;
                pageLoaded = false;
                LogUtils.debug(className, "start load progress bar");
                progress = 0;
                showImageProgress();
                handler.post(progressRunnable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This switches the running ticks into fast finishing mode, after which the strip
                // hides itself.
                pageLoaded = true;
                // The title is also set by onReceivedTitle and by the script bridge; whichever
                // call comes last wins.
                updateTitle(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending ticks are cancelled so the runnable stops resizing the strip once the window is
        // gone.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            if (progressImage != null) {
                progressImage.setVisibility(View.GONE);
            }
        }
        super.onDetachedFromWindow();
    }

    public void updateTitle(String title) {
        LogUtils.debug(className, "onReceivedTitle() title -->> " + title);
        // Long titles pass through PingouUrlUtils.ellipsize; a null or empty title falls back to
        // the app_name string.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(PingouUrlUtils.ellipsize(title));
        } else {
            titleText.setText(com.jd.sec.R.string.app_name);
        }
    }

    /**
     * Sets the strip width to progress times progressScale and its height to 3 dp.
     */
    public void updateProgressBar(int progress) {
        if (showProgress && progressImage != null) {
            int width = (int) (progressScale * progress);
            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = ScreenUtil.dpToPx(3.0F);
            progressImage.setLayoutParams(layoutParams);
            progressImage.invalidate();
        }
    }

    //显示进度条
    protected void showImageProgress() {
        // The fixed color is applied each time the strip is shown; its width stays at whatever the
        // last tick set.
        if (showProgress) {
            LogUtils.debug(className, "show image progress");
            if (progressImageLayout != null) {
                progressImageLayout.setVisibility(View.VISIBLE);
            }
            if (progressImage != null) {
                progressImage.setBackgroundColor(Color.parseColor("#f02b2b"));
                progressImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only setTitle carries the annotation that makes it callable from scripts; getInterfaceName
     * supplies the name used when registering the object.
     */
    class JsInterface {

        @JavascriptInterface
        public void setTitle(String title) {
            LogUtils.debug(className, "setTitle:" + title);
            updateTitle(title);
        }

        public String getInterfaceName() {
            return "MobileNavi";
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops web history first. On the first page it finishes the activity and
        // still passes the key on to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面

            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sends the token to the login SDK to bind the web account. Only success moves on; error and
     * failure show a toast and keep the screen open.
     */
    private void bindAccountLogin(String token) {
        LoginSdkManager.getLoginHelper().bindAccountLogin(token, new OnCommonCallback() {
            @Override
            public void onSuccess() {

                onLoginSuccess();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                String errorResultStr;
                // Falls back to a fixed message when the result or its message is missing.
                if (errorResult != null && errorResult.getErrorMsg() != null) {
                    errorResultStr = errorResult.getErrorMsg();
                } else {
                    errorResultStr = "矮油，程序出错了！";
                }
                Toast.makeText(LoginWebActivity.this, errorResultStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Toast.makeText(LoginWebActivity.this, "关联帐号失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shared by both success paths: it broadcasts the login, binds the push client id to the
     * helper's current pin, then closes.
     */
    private void onLoginSuccess() {
        LoginSdkManager.sendLoginSuccessBroadcast();
        MixPushManager.bindClientId(this, LoginSdkManager.getLoginHelper().getPin());
        finish();
    }

    /**
     * 通知服务器app登陆成功
     */
    private void h5BackToApp(final String token) {
        // Exchanges safe_token for a login. On error or failure it only logs the message and code,
        // and the page stays open.
        LoginSdkManager.getLoginHelper().h5BackToApp(token, new OnCommonCallback() {

            @Override
            public void onError(ErrorResult errorResult) {
                if (errorResult != null) {
                    LogUtils.debug(className, "ErrorResult: " + errorResult.getErrorMsg());
                    LogUtils.debug(className, "ErrorResult: " + errorResult.getErrorCode());
                }

            }

            @Override
            public void onFail(FailResult failResult) {
                if (failResult != null) {
                    LogUtils.debug(className, "FailResult: " + failResult.getMessage());
                    LogUtils.debug(className, "FailResult: " + (int) failResult.getReplyCode());
                }
            }

            @Override
            public void onSuccess() {
                onLoginSuccess();
            }
        });
    }

}
