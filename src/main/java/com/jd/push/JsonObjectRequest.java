/*
 * Posts an org.json JSONObject and expects one back; the body text is taken from the argument once
 * at construction, and the listener lives in this class's own field.
 */
package com.jd.push;

import org.json.JSONObject;

public class JsonObjectRequest extends BaseRequest<JSONObject> {

    private ResponseListener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             ResponseListener<JSONObject> listener) {
        super(method, url);
        this.listener = listener;
        // A null JSON argument gives a null body, meaning no body is sent.
        this.body = (jsonRequest == null) ? null : jsonRequest.toString();
    }

    @Override
    public ResponseListener<JSONObject> getListener() {
        return this.listener;
    }

    @Override
    public void setListener(ResponseListener<JSONObject> listener) {
        this.listener = listener;
    }
}
