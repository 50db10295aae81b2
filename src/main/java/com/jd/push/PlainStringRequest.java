/*
 * Expects a String response and, unlike the other typed requests, keeps its listener in the
 * inherited protected field; it starts with a null URL.
 */
package com.jd.push;

/**
 * 返回String的请求
 */
public class PlainStringRequest extends BaseRequest<String> {

    protected PlainStringRequest() {
        super(null);
    }

    @Override
    public ResponseListener<String> getListener() {
        return listener;
    }

    @Override
    public void setListener(ResponseListener<String> listener) {
        this.listener = listener;
    }
}
