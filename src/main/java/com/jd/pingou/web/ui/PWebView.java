/*
 * Wraps an X5 web view taken from an inflated layout and adds a red progress strip,
 * pull-to-refresh, swipe-right to go back, a navigation bar and a retry overlay for load errors.
 * The constructor inflates the layout, binds the views, and installs the web client and chrome
 * client. If the web view cast fails, setup stops there, and the nav bar, touch handler and
 * clients stay unset; the null checks in the public methods cover that case. Page callbacks drive
 * a progress runnable on a main-thread Handler, keep the title and finalUrl current, and forward
 * events to optional listeners. loadUrl, scripts and hiding the error overlay also go through that
 * handler, and destroy clears it.
 */
package com.jd.pingou.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.BackPressListener;
import com.jd.push.FileChooserChromeClient;
import com.jd.push.LogUtils;
import com.jd.push.NavigationHandler;
import com.jd.push.PingouUrlUtils;
import com.jd.push.ScreenUtil;
import com.jd.push.WebClient;
import com.jd.push.WebNavigationBar;
import com.jd.push.WebUiCallback;
import com.jd.push.WebViewClientListener;
import com.jd.sentry.performance.network.instrumentation.x5webview.ShooterX5WebviewInstrumentation;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class PWebView extends FrameLayout {
    /**
     * Set true in onPageFinished only after onPageStarted has set loadingStarted, so a finish with
     * no tracked start leaves it false.
     */
    public boolean pageLoaded;
    public boolean loadingStarted;
    protected X5WebView webView;
    protected ViewGroup titleBar;
    protected RelativeLayout progressImageLayout;
    protected ImageView progressImage;
    /**
     * Hidden when a page starts or an error is shown; nothing in this class shows it again.
     */
    public View loadingCircle;
    private BackPressListener titleBackListener;
    private WebViewClientListener webViewClientListener;
    /**
     * Consulted at two points: shouldInterceptUrl on link navigation and shouldOverrideUrl as a
     * page starts.
     */
    private NavigationHandler interceptUrlListener;
    private WebUiCallback naviListener;
    private String tag = "PWebView";
    private boolean progressEnabled = true;
    private Context context;
    private String url;
    /**
     * Selects the progress speed: a slow creep while false, and a fast finish once onPageFinished
     * sets it.
     */
    private boolean pageFinished = false;
    /**
     * Pixels per progress unit, so that 10000 fills the screen width; e.g. a width of 1080 gives
     * 0.108, and progress 5000 draws 540 px.
     */
    private float progressScale = ScreenUtil.getScreenWidth() / 10000f;
    /**
     * Main-thread handler shared by the progress animation, loadUrl, delayed scripts and the
     * delayed error hide; destroy clears everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Progress in units from 0 to 10000, reset to 0 when the strip completes or a new page starts.
     */
    private float progress;
    private Runnable progressRunnable;
    /**
     * Minimum rightward swipe for going back: a quarter of the screen width, e.g. 270 for a width
     * of 1080.
     */
    private int swipeThreshold = ScreenUtil.getScreenWidth() / 4;
    private float touchDownX;
    /**
     * Passes nav bar clicks on to the optional WebUiCallback, while back uses its own chain of
     * fallbacks.
     */
    private WebNavigationBar.NavListener navigatorListener =
            new WebNavigationBar.NavListener() {
                @Override
                public void onMoreClicked() {
                    if (naviListener != null) {
                        naviListener.onMoreClicked();
                    }
                }

                @Override
                public void onShareClicked(View view) {
                    if (naviListener != null) {
                        naviListener.onShareClicked(view);
                    }
                }

                @Override
                public void onBackClicked() {
                    // A title back listener takes over back entirely. Otherwise web history is
                    // tried, and the Activity finishes when there is none, which requires the
                    // context to be an Activity.
                    if (titleBackListener != null) {
                        titleBackListener.onBackPressed();
                    } else {
                        if (!handleBack()) {
                            ((Activity) context).finish();
                        }
                    }
                }

                @Override
                public void onCustomItemClicked(String title) {
                    if (naviListener != null) {
                        naviListener.onCustomItemClicked(title);
                    }
                }
            };
    private View.OnTouchListener touchListener;
    private WebNavigationBar navigatorHolder;
    /**
     * Last URL that onPageStarted accepted (one not vetoed by the intercept listener); exposed
     * through getFinalUrl.
     */
    private String finalUrl;
    private PtrFrameLayout refreshLayout;
    /**
     * Blocks a second refresh from starting while the 200 ms reload delay is pending.
     */
    private boolean refreshing;
    /**
     * Lets showLoadError cancel a pending delayed hide of the error view if it runs again within
     * the second.
     */
    private boolean loadErrorShown;
    /**
     * Pull-to-refresh is allowed only while this is true; any link navigation turns it back off.
     */
    private boolean pulldownRefresh;

    public PWebView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // A subclass may return another layout from getInflateLayoutRes, but that layout must
        // still provide the ids that bindViews looks up.
        LayoutInflater.from(context).inflate(getInflateLayoutRes(), this, true);
        setupWebView();
    }

    protected int getInflateLayoutRes() {
        return R.layout.pg_webview;
    }

    /**
     * Returns false when the view found under the webView id cannot be cast to X5WebView, which
     * stops setupWebView before anything else is wired.
     */
    protected boolean bindViews() {
        progressImage = ((ImageView) findViewById(R.id.progress_image));
        progressImageLayout = ((RelativeLayout) findViewById(R.id.progressImage_layout));
        titleBar = ((ViewGroup) findViewById(R.id.app_webview_title));
        loadingCircle = findViewById(R.id.webview_loading_circle);
        View view = findViewById(R.id.webView);
        try {
            webView = (X5WebView) view;
        } catch (Exception e) {
            return false;
        }
        // Downloads are not handled in the page; the URL goes to whatever app handles ACTION_VIEW
        // for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        refreshLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getIntArray(R.array.material_loading_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtil.dpToPx(15.0F), 0, ScreenUtil.dpToPx(10.0F));
        header.setPtrFrameLayout(refreshLayout);

        // Times are in milliseconds: the header stays at least 1 s and takes 1.5 s to close.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when enabled and the page is scrolled to the very top, so
                // a downward drag in mid-page scrolls the content instead.
                return pulldownRefresh && webView.getWebScrollY() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!refreshing) {
                    refreshing = true;
                    // After 200 ms the header closes and the current URL reloads; the null check
                    // covers destroy having run in between.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                            refreshing = false;
                            if (webView != null) {
                                webView.loadUrl(webView.getUrl());
                            }
                        }
                    }, 200);
                }
            }
        });

        return true;
    }

    public void setPulldownRefresh(boolean enable) {
        this.pulldownRefresh = enable;
    }

    private void setupTouchListener() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the web view, and touchDownX holds the down position
                // until the matching up event.
                float curX = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = curX;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a long swipe to the right goes back in the history
                    if ((curX - touchDownX) > swipeThreshold && webView.canGoBack()) {
                        webView.goBack();
                        // Returns false in every case so the web view still receives the touch and
                        // can scroll or click.
                        return false;
                    }
                }
                return false;
            }
        };
        webView.setOnTouchListener(touchListener);
    }

    private void setupWebView() {
        // When binding fails, nothing below runs, so navigatorHolder, the progress runnable and
        // the clients stay null.
        if (!bindViews()) {
            return;
        }
        if (webView == null) {
            return;
        }
        setupTouchListener();
        navigatorHolder = new WebNavigationBar(context, this);
        navigatorHolder.setListener(navigatorListener);

        finalUrl = url;
        // progress runs up to 10000 and moves faster once the page has finished
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (pageFinished) {
                    // After the finish, steps of 340 per 17 ms tick bring the strip to 9000
                    // quickly; steps of 28.33 then cover the last 1000 in about 36 ticks (roughly
                    // 0.6 s) while it fades.
                    if (progress <= 9000) {
                        progress = progress + 340;
                    } else if (progress > 9000) {
                        progress = (float) (progress + 28.333333333333336);
                    }
                } else {
                    // Before the finish, each band takes about 59 ticks (about 1 s): 6000/102,
                    // 2000/34 and 1000/17. At 9000 or more nothing is added, so the strip waits
                    // there, still rescheduling, until the page finishes.
                    if (progress < 6000) {
                        progress = progress + 102;
                    } else if (progress >= 6000 && progress < 8000) {
                        progress = progress + 34;
                    } else if (progress >= 8000 && progress < 9000) {
                        progress = progress + 17;
                    }
                }
                // Below 10000 the runnable reposts itself every 17 ms, about 60 frames a second.
                if (progress < 10000) {
                    setImageProgress((int) progress);
                    handler.postDelayed(progressRunnable, 17);
                    if (progress >= 9000) {
                        if (progressImage != null) {
                            // Alpha falls linearly from 1 at 9000 to 0 at 10000; e.g. 9500 gives
                            // 0.5.
                            progressImage.setAlpha(1 - (float) ((progress - 9000.0) / 1000.0));
                        }
                    }
                } else {
                    // At 10000 or more the chain stops, the strip is hidden with its alpha
                    // restored to 1, and its width is zeroed for the next load.
                    handler.removeCallbacks(progressRunnable);
                    if (progressImage != null) {
                        progressImage.setVisibility(View.GONE);
                        progressImage.setAlpha(1);
                    }
                    if (progressImageLayout != null) {
                        progressImageLayout.setVisibility(View.GONE);
                    }
                    progress = 0;
                    setImageProgress(0);
                }
            }
        };
        ShooterX5WebviewInstrumentation.setWebViewClient(webView, new WebClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any link navigation switches pull-to-refresh off until setPulldownRefresh(true)
                // is called again.
                setPulldownRefresh(false);
                // Returning true means the intercept listener has taken the URL and the web view
                // does not load it; otherwise the resource listener is told and the strip is
                // shown.
                boolean flag = false;
                if (interceptUrlListener != null && interceptUrlListener.shouldInterceptUrl(
                        webView, url)) {
                    flag = true;
                } else {
                    if (webViewClientListener != null) {
                        webViewClientListener.onLoadResource(webView, url);
                    }
                    showProgressBar();
                }
                return flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(PWebView.this.webView, url, favicon);
                // The intercept listener can veto a page as it starts; loading is then stopped,
                // and progress and finalUrl are left as they were.
                if (interceptUrlListener != null && interceptUrlListener.shouldOverrideUrl(view,
                        url)) {
                    stopLoading();
                } else if (pageFinished || favicon == null) {
                    if (webViewClientListener != null) {
                        webViewClientListener.onPageStarted(view, url, favicon);
                    }
                    // Resetting progress and posting the runnable restarts the strip from zero at
                    // the slow pre-finish speed.
                    pageFinished = false;
                    loadingStarted = true;
                    progress = 0;
                    handler.post(progressRunnable);
                    hideLoadingCircle();
                    Uri uri = Uri.parse(url);
                    String pagePath = uri.getPath();
                    // login pages keep the current navigation items
                    if (!TextUtils.equals(pagePath, "/user/login.action")
                            && !TextUtils.equals(pagePath, "/mlogin/mpage/Login")) {
                        navigatorHolder.resetItems();
                    }
                    showProgressBar();
                    finalUrl = url;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // about:blank finishes are ignored entirely, so they neither change the title nor
                // mark the page finished.
                if ("about:blank".equals(url)) {
                    return;
                }
                if (webViewClientListener != null) {
                    webViewClientListener.onPageFinished(webView, url);
                }
                super.onPageFinished(webView, url);
                setTitle(webView.getTitle());
                // The progress runnable switches to its fast finishing speed on its next tick.
                pageFinished = true;
                if (loadingStarted) {
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (webViewClientListener != null) {
                    webViewClientListener.onReceivedError(webView, errorCode, description,
                            failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler,
                                           final SslError sslError) {
                LogUtils.error(tag, "onReceivedSslError:sslError=" + sslError);
            }
        });

        // Titles received from the page also update the nav bar, so the title can change before
        // onPageFinished.
        webView.setWebChromeClient(new FileChooserChromeClient(context) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
    }

    /**
     * Back is handed to the chrome client; other keys go to the key-down handling of the super class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the chrome client only when it is a FileChooserChromeClient;
                // otherwise, or with no web view, control falls through to the default branch.
                if (webView != null
                        && webView.getWebChromeClient() instanceof FileChooserChromeClient) {
                    // Back is then reported handled exactly when hideCustomViewIfShowing says so,
                    // and super is not consulted.
                    handled = ((FileChooserChromeClient) webView.getWebChromeClient())
                            .hideCustomViewIfShowing();
                    break;
                }
                // falls through
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The three dispatchIntent methods pass straight to the X5WebView and do nothing after destroy
     * or a failed setup.
     */
    public void dispatchIntent(android.content.Intent i, int flag, int ret, boolean override) {
        if (webView != null) {
            webView.dispatchIntent(i, flag, ret, override);
        }
    }

    public void dispatchIntentLater(android.content.Intent i, int flag, int ret,
                                    boolean override) {
        if (webView != null) {
            webView.dispatchIntentLater(i, flag, ret, override);
        }
    }

    public void dispatchIntentSimple(android.content.Intent i, int flag, int ret) {
        if (webView != null) {
            webView.dispatchIntentSimple(i, flag, ret);
        }
    }

    /**
     * Posted to the main handler, so the URL is recorded and the load issued on the main thread
     * after current work; calls after destroy are dropped, and the inner check covers a destroy
     * between post and run.
     */
    public void loadUrl(final String url) {
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // getUrl therefore returns the requested URL, while getFinalUrl returns the
                    // URL last seen starting.
                    setUrl(url);
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void setTitleBackBtnVisible(boolean visible) {
        if (navigatorHolder != null) {
            navigatorHolder.setBackVisible(visible);
        }
    }

    public void setMoreBtnVisible(boolean visible) {
        if (navigatorHolder != null) {
            if (visible) {
                navigatorHolder.enable();
            } else {
                navigatorHolder.hideFirstSeat();
            }
        }
    }

    public void setShareBtnState(boolean enable) {
        if (navigatorHolder != null) {
            navigatorHolder.setShareButtonVisible(enable);
        }
    }

    public void setTitleStatus(boolean visible, String title) {
        if (navigatorHolder != null) {
            navigatorHolder.setShareButtonVisible(visible, title);
        }
    }

    /**
     * The width is newProgress times progressScale, and the height is set to 3 dp on every call.
     */
    public void setImageProgress(int newProgress) {
        if (progressEnabled && progressImage != null) {
            int width = (int) (progressScale * newProgress);
            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = ScreenUtil.dpToPx(3.0F);
            progressImage.setLayoutParams(layoutParams);
            progressImage.invalidate();
        }
    }

    /**
     * Shows the container and the strip, and paints the strip red again each time.
     */
    protected void showProgressBar() {
        if (progressEnabled) {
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
     * Any Throwable from the web view is printed and swallowed, so callers never see a failure.
     */
    public void stopLoading() {
        if (webView != null) {
            try {
                webView.stopLoading();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * After this, webView stays null and the methods that need it do nothing. All pending handler
     * work, including the progress animation and delayed scripts, is removed.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroyWebView();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * resume and pause also tell the page through setWebviewVisible; that script is queued on the
     * handler, so it runs after this call returns.
     */
    public void resume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
            setWebviewVisible(true);
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
            setWebviewVisible(false);
        }
    }

    public void runJavascript(String script) {
        runJavascriptDelayed(script, 0);
    }

    /**
     * Null or empty scripts are dropped. At run time the script is trimmed and wrapped; e.g. "
     * foo() " becomes "javascript:foo();", while a script that already has the prefix and
     * semicolon loads as is.
     */
    public void runJavascriptDelayed(final String script, long delayMillis) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    String script2 = script.trim();
                    if (!script2.startsWith("javascript:")) {
                        script2 = "javascript:" + script2;
                    }
                    if (!script2.endsWith(";")) {
                        script2 = script2 + ";";
                    }
                    webView.loadUrl(script2);
                }
            }
        }, delayMillis);
    }

    public void setWebviewVisible(boolean isVisible) {
        if (isVisible) {
            // The && guard calls window.webviewVisible only when the page defines it, passing 1
            // for visible and 0 for hidden.
            runJavascript("javascript:window.webviewVisible&&webviewVisible(1);");
        } else {
            runJavascript("javascript:window.webviewVisible&&webviewVisible(0);");
        }
    }

    /**
     * Returns true after stepping back in web history, and false when there is no history or no
     * web view.
     */
    public boolean handleBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseCache(boolean b) {
        if (webView != null) {
            webView.setUseCache(b);
        }
    }

    public X5WebView getWebView() {
        return webView;
    }

    public void setTitleBackListener(BackPressListener titleBackListener) {
        this.titleBackListener = titleBackListener;
    }

    /**
     * Returns an empty string when there is no nav bar or title view, or when the title text is
     * empty.
     */
    public String getTitleText() {
        CharSequence text = null;
        if (navigatorHolder != null) {
            if (navigatorHolder.getTitleView() != null) {
                text = navigatorHolder.getTitleView().getText();
            }
        }
        return !TextUtils.isEmpty(text) ? text.toString() : "";
    }

    /**
     * A null or empty title falls back to the app_name string, and a non-empty one is shortened by
     * PingouUrlUtils.ellipsize; without a nav bar nothing changes.
     */
    public void setTitle(String title) {
        TextView tvTitle = null;
        if (navigatorHolder != null) {
            tvTitle = navigatorHolder.getTitleView();
        }
        if (tvTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(PingouUrlUtils.ellipsize(title));
            } else {
                tvTitle.setText(R.string.app_name);
            }
        }
    }

    public WebNavigationBar getNavigatorHolder() {
        return navigatorHolder;
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        this.webViewClientListener = webViewClientListener;
    }

    public void setWebViewInterceptUrlListener(NavigationHandler interceptUrlListener) {
        this.interceptUrlListener = interceptUrlListener;
    }

    public void setWebViewNaviListener(WebUiCallback naviListener) {
        this.naviListener = naviListener;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    /**
     * Stops the progress animation and hides the strip when this view leaves the window; progress
     * keeps its value until the next page start resets it.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            if (progressImage != null) {
                progressImage.setVisibility(View.GONE);
            }
        }
        super.onDetachedFromWindow();
    }

    private void hideLoadingCircle() {
        if (loadingCircle != null && loadingCircle.getVisibility() == View.VISIBLE) {
            loadingCircle.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the error overlay at full size, tagged so that later calls find it;
     * later calls show it again if it is hidden. The retry listener is replaced on each call, so
     * retry reloads the URL from the latest call.
     */
    public void showLoadError(final String url) {
        loadErrorShown = true;
        hideLoadingCircle();
        LoadErrorView errorView = (LoadErrorView) findViewWithTag("loadErrorView");
        if (errorView == null) {
            errorView = new LoadErrorView(context);
            errorView.setTag("loadErrorView");
            addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(VISIBLE);
        }
        errorView.setListener(new LoadErrorView.RetryListener() {
            @Override
            public void onRetry() {
                // The overlay hides a second after retry unless another error shows it again
                // first, while the reload is posted to the handler right away.
                hideLoadError();
                loadUrl(url);
            }
        });
    }

    /**
     * The hide runs after 1 s and is skipped if showLoadError has set loadErrorShown again in that
     * time.
     */
    private void hideLoadError() {
        loadErrorShown = false;
        final View errorView = findViewWithTag("loadErrorView");
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loadErrorShown)
                        errorView.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
}
