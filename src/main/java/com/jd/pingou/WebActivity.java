/*
 * Screen hosting one PWebView for a URL and acting as the UiHost bridge. onCreate builds the view,
 * registers the activity in the shared WebActivityHolder, lets the CommonWebUiBinder attach and
 * then loads the page. onResume makes it the holder's bridge and notifies resume callbacks, and
 * onDestroy undoes the registration. Activity results and the back key are passed on to the
 * binder.
 */
package com.jd.pingou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.jd.pingou.web.entity.WebEntity;
import com.jd.pingou.web.ui.PWebView;
import com.jd.pingou.web.ui.WebViewHost;
import com.jd.push.CommonWebUiBinder;
import com.jd.push.PingouUrlUtils;
import com.jd.push.ResumeCallback;
import com.jd.push.WebActivityHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web page screen: shows the page of extra "url" (the home page without one) in a PWebView
 * bound by a CommonWebUiBinder, and is the UiHost bridge while it is in front.
 */
public class WebActivity extends BaseActivity implements WebViewHost, UiHost {
    private PWebView webView;
    private CommonWebUiBinder binder;
    private final WebEntity webEntity = new WebEntity();
    private final List<ResumeCallback> resumeCallbacks = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = PingouUrlUtils.getHomeUrl();
        }
        webEntity.url = url;

        webView = new PWebView(this);
        // root_layout takes the full-screen video of the file-chooser chrome client
        RelativeLayout root = new RelativeLayout(this);
        root.setId(R.id.root_layout);
        root.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        WebActivityHolder.getInstance().setWebActivity(this);
        // The holder counts live web screens. onDestroy decrements the count, including when this
        // screen finishes during onCreate below.
        WebActivityHolder.getInstance().increment();

        binder = new CommonWebUiBinder(this, webView);
        binder.attach(this);
        // jumpOutSuc is read right after attach, before any page load, so loadUrl is skipped when
        // it is set.
        if (webEntity.jumpOutSuc) {
            // the start URL opened a native screen instead
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
        // Set on every resume, so the screen most recently in front is the bridge.
        WebActivityHolder.getInstance().setBridge(this);
        // A copy-on-write list lets callbacks unregister during this loop without a
        // ConcurrentModificationException.
        for (ResumeCallback callback : resumeCallbacks) {
            callback.onHostResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        WebActivityHolder holder = WebActivityHolder.getInstance();
        holder.decrement();
        // Clears the holder only if it still points here, so destroying an older screen leaves a
        // newer one registered.
        if (holder.getWebActivity() == this) {
            holder.setWebActivity(null);
        }
        if (holder.getBridge() == this) {
            holder.setBridge(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The binder receives every activity result after the base class has.
        binder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the binder reports it did not handle it.
        if (!binder.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public PWebView getWebView() {
        return webView;
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }

    @Override
    public WebEntity getWebEntity() {
        return webEntity;
    }

    @Override
    public void postOnUiThread(Runnable runnable) {
        post(runnable);
    }

    @Override
    public void registerResumeCallback(ResumeCallback callback) {
        resumeCallbacks.add(callback);
    }

    @Override
    public void unregisterResumeCallback(ResumeCallback callback) {
        resumeCallbacks.remove(callback);
    }
}
