package com.jd.push;

/**
 * 返回可以被 业务代码处理的二进制数据。
 */
public class ByteArrayRequest extends BaseRequest<byte[]> {

    /**
     * Kept apart from the inherited listener field; the overrides below read and write only this
     * one.
     */
    private ResponseListener<byte[]> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch
     */
    public ByteArrayRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public ResponseListener<byte[]> getListener() {
        return listener;
    }

    @Override
    public void setListener(ResponseListener<byte[]> listener) {
        this.listener = listener;
    }
}
