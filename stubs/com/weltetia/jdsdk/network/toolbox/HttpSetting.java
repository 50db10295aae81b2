// Stand-in for the maker's network SDK (com.weltetia.jdsdk.network.toolbox.HttpSetting): one GET
// request for HttpGroup, with its timeout, attempts and listener.
package com.weltetia.jdsdk.network.toolbox;

public class HttpSetting {

    private String url;
    private int connectTimeout = 10000;
    private int attempts = 1;
    private int cacheMode;
    private int type;
    private boolean needShareImage;
    private HttpGroup.HttpTaskListener listener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /** Only 0 (no cache) is known to the stand-in, which never caches. */
    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNeedShareImage(boolean needShareImage) {
        this.needShareImage = needShareImage;
    }

    public HttpGroup.HttpTaskListener getListener() {
        return listener;
    }

    public void setListener(HttpGroup.HttpTaskListener listener) {
        this.listener = listener;
    }
}
