/*
 * Sends a FrameworkJsonObject as the request body and expects one back. The constructor turns the
 * JSON argument into text once, so later changes to that object do not reach the body. The
 * listener is kept in this class's own field behind the overridden accessors.
 */
package com.jd.push;

import com.jd.framework.json.FrameworkJsonObject;

public class JsonBeanPostRequest extends BaseRequest<FrameworkJsonObject> {
    private ResponseListener<FrameworkJsonObject> listener;

    public JsonBeanPostRequest(int method, String url, FrameworkJsonObject jsonRequest,
                               ResponseListener<FrameworkJsonObject> listener) {
        super(method, url);
        this.listener = listener;
        // A null argument leaves the body null rather than the text "null".
        this.body = (jsonRequest == null) ? null : jsonRequest.toString();
    }

    @Override
    public ResponseListener<FrameworkJsonObject> getListener() {
        return this.listener;
    }

    @Override
    public void setListener(ResponseListener<FrameworkJsonObject> listener) {
        this.listener = listener;
    }
}
