/*
 * A request expecting a JSONArray; it is built with a null URL and keeps its listener in its own
 * field, which the overridden accessors read and write instead of the inherited one.
 */
package com.jd.push;

import org.json.JSONArray;

public class JsonArrayRequest extends BaseRequest<JSONArray> {

    private ResponseListener<JSONArray> listener;

    protected JsonArrayRequest() {
        super(null);
    }

    @Override
    public ResponseListener<JSONArray> getListener() {
        return this.listener;
    }

    @Override
    public void setListener(ResponseListener<JSONArray> listener) {
        this.listener = listener;
    }
}
