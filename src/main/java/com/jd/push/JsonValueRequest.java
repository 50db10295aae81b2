/*
 * A request expecting a FrameworkJsonValue; it is built with a null URL and stores its listener in
 * a private field that the overridden accessors use.
 */
package com.jd.push;

import com.jd.framework.json.FrameworkJsonValue;

public class JsonValueRequest extends BaseRequest<FrameworkJsonValue> {

    private ResponseListener<FrameworkJsonValue> listener;

    protected JsonValueRequest() {
        super(null);
    }

    @Override
    public ResponseListener<FrameworkJsonValue> getListener() {
        return this.listener;
    }

    @Override
    public void setListener(ResponseListener<FrameworkJsonValue> listener) {
        this.listener = listener;
    }
}
