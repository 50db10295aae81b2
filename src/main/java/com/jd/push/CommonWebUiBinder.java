/*
 * Wires a web page to native features. On the first attach, onBindUi asks the native URL checker
 * whether it claims the page URL. If it does, the page entity is only marked as jumped out and
 * nothing is bound. Otherwise it registers the JavaScript bridges, then the page-load, share and
 * title-back listeners, then the navigation interceptors on the handler from
 * createNavigationHandler. Helpers for back presses, URL checks and activity results are built
 * lazily on first need and then reused.
 */
package com.jd.push;

import android.content.Intent;
import android.text.TextUtils;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.web.javainterface.impl.AndroidSound;
import com.jd.pingou.web.javainterface.impl.AndroidUploadImg;
import com.jd.pingou.web.javainterface.impl.JDAppUnite;
import com.jd.pingou.web.javainterface.impl.JDPaySDK;
import com.jd.pingou.web.javainterface.impl.JSControlHelper;
import com.jd.pingou.web.javainterface.impl.MobileNavi;
import com.jd.pingou.web.javainterface.impl.ShareHelper;
import com.jd.pingou.web.javainterface.impl.StartCamera;
import com.jd.pingou.web.javainterface.impl.WebJavaScript;
import com.jd.pingou.web.ui.PWebView;
import com.tencent.smtt.sdk.WebChromeClient;

public class CommonWebUiBinder extends BaseWebUiBinder implements ActivityResultListener, BackPressListener {
    private final  String tag = CommonWebUiBinder.class.getSimpleName();
    BaseActivity activity;
    PWebView webView;
    private WebActivityResultHandler activityResultHandler;
    private NaviInterceptor naviInterceptor;
    private NativeUrlInterceptor urlChecker;
    private BackPressHandler titleBackListener;

    public CommonWebUiBinder(BaseActivity activity, PWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onBindUi() {
        // Needed because getWebEntity and getWebView dereference the host; the base class still
        // marks itself initialized, so a later attach will not bind again.
        if(pageHolder == null){
            return;
        }
        if(isM2NativeUrl()) {
            LogUtils.debug(tag, "CommonWebUiBinder->onBindUi.checkM2NativeUrl=true");
            getWebEntity().jumpOutSuc = true;
            return;
        }else{
            LogUtils.debug(tag, "CommonWebUiBinder->onBindUi.checkM2NativeUrl=false");
        }

        registerJsInterfaces();

        bindWebViewListeners();

        bindNavigationListeners();
    }

    /**
     * Each bridge is exposed under its own getName, and registerInterface skips it when the host
     * has no web view.
     */
    public void registerJsInterfaces() {
        // 如果需要注册其它JS接口，则在这里注册

        registerInterface(new WebJavaScript(CommonWebUiBinder.this));
        registerInterface(new StartCamera(CommonWebUiBinder.this));
        registerInterface(new ShareHelper(CommonWebUiBinder.this, false, mainHandler));
        registerInterface(new JDPaySDK(CommonWebUiBinder.this));
        registerInterface(new AndroidSound(CommonWebUiBinder.this));
        registerInterface(new AndroidUploadImg(CommonWebUiBinder.this));
        registerInterface(new MobileNavi(CommonWebUiBinder.this));
        registerInterface(new JSControlHelper(CommonWebUiBinder.this));
        registerInterface(new JDAppUnite(CommonWebUiBinder.this));
    }

    public void bindWebViewListeners(){
        getWebView().setWebViewClientListener(new PageLoadListener(CommonWebUiBinder.this));
        getWebView().setWebViewNaviListener(new ShareActionHandler(CommonWebUiBinder.this));

        // The same handler serves both the title bar and onBackPressed, so both paths go through
        // one instance.
        if (titleBackListener == null) {
            titleBackListener = new BackPressHandler(CommonWebUiBinder.this);
        }
        getWebView().setTitleBackListener(titleBackListener);
    }

    public void bindNavigationListeners(){
        // Created lazily so repeated binding reuses the same interceptors; urlChecker may already
        // exist from isM2NativeUrl.
        if(naviInterceptor == null){
            naviInterceptor = new NaviInterceptor(CommonWebUiBinder.this);
        }
        if(urlChecker == null){
            urlChecker = new NativeUrlInterceptor(CommonWebUiBinder.this);
        }
        // 注册对页面跳转进行拦截的处理器
        getNavigationHandler().onNaviRequest(naviInterceptor);

        // 注册对页面跳转进行拦截的处理器
        getNavigationHandler().onNaviRequest(urlChecker);

        // 网页url拦截
        getWebView().setWebViewInterceptUrlListener(getNavigationHandler());
    }

    /**
     * The registry collects the interceptors added in bindNavigationListeners and is also
     * installed as the web view's URL intercept listener.
     */
    @Override
    protected NavigationHandler createNavigationHandler() {
        return new UrlInterceptorRegistry(this);
    }


    private boolean isM2NativeUrl() {
        if(urlChecker == null){
            urlChecker = new NativeUrlInterceptor(CommonWebUiBinder.this);
        }
        // An empty or null URL gives false without consulting the checker, so a page with no url
        // goes straight to binding the bridges.
        return !TextUtils.isEmpty(getWebEntity().url) && urlChecker.isNativeUrl(getWebEntity().url);
    }

    @Override
    public boolean onBackPressed() {
        // 先退出全屏视频，再交给标题栏返回处理
        try{
            // Any exception while reaching the chrome client, such as a missing inner view, is
            // swallowed so the press still reaches the title-bar handler.
            WebChromeClient webChromeClient = getWebView().getWebView().getWebChromeClient();
            if(webChromeClient instanceof FileChooserChromeClient) {
                // True only when a full-screen custom view was showing; it is closed and the press
                // is consumed.
                if(((FileChooserChromeClient) webChromeClient).hideCustomViewIfShowing()){
                    return true;
                }
            }
        }catch (Exception e){}
        if(titleBackListener == null){
            titleBackListener = new BackPressHandler(CommonWebUiBinder.this);
        }
        return titleBackListener.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Built on the first result and reused afterwards.
        if(activityResultHandler == null){
            activityResultHandler = new WebActivityResultHandler(CommonWebUiBinder.this);
        }
        activityResultHandler.onActivityResult(requestCode, resultCode, intent);
    }
}
