/*
 * Base for binders that attach native behavior to a page host. attach stores the host on every
 * call. Only on the first call does it create the navigation handler and then run the subclass's
 * onBindUi, in that order, so binding code can already use getNavigationHandler. The accessors all
 * read through the stored host, so they must not be called before attach.
 */
package com.jd.push;

import android.os.Handler;
import android.os.Looper;

import com.jd.pingou.BaseActivity;
import com.jd.pingou.web.entity.WebEntity;
import com.jd.pingou.web.javainterface.IJavaInterface;
import com.jd.pingou.web.ui.PWebView;
import com.jd.pingou.web.ui.WebViewHost;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebUiBinder implements WebUiBinder {

    protected WebViewHost pageHolder;

    protected NavigationHandler navigationHandler;

    /**
     * Registered bridges keyed by their getName; a second bridge with the same name replaces the
     * map entry.
     */
    protected Map<String, IJavaInterface> javaInterfaces = new HashMap<>();

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onBindUi();

    protected abstract NavigationHandler createNavigationHandler();

    protected boolean initialized = false;

    @Override
    public BaseActivity getActivity() {
        // Throws ClassCastException if the host's context is not a BaseActivity.
        return (BaseActivity)pageHolder.getContext();
    }

    @Override
    public PWebView getWebView() {
        return pageHolder.getWebView();
    }

    @Override
    public WebEntity getWebEntity() {
        return pageHolder.getWebEntity();
    }

    @Override
    public void attach(WebViewHost ownerHolder) {

        this.pageHolder = ownerHolder;

        if(!initialized){
            navigationHandler = createNavigationHandler();
            onBindUi();
            initialized = true;
        }
    }

    @Override
    public WebViewHost getPageHolder() {
        return pageHolder;
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    public NavigationHandler getNavigationHandler(){
        return navigationHandler;
    }

    protected void registerInterface(IJavaInterface javaInterface){
        // Without a host and a web view, the bridge is silently not registered or stored.
        if(pageHolder != null && pageHolder.getWebView() != null) {
            javaInterfaces.put(javaInterface.getName(), javaInterface);
            pageHolder.getWebView().addJavascriptInterface(javaInterface, javaInterface.getName());
        }
    }


}
