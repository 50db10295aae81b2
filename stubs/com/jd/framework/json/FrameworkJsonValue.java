// Stands in for the JSON value type of the maker's JSON library (com.jd.framework.json, not served):
// any parsed JSON value (object, array, string, number, boolean or null), over org.json.
package com.jd.framework.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FrameworkJsonValue {

    private final Object value;

    public FrameworkJsonValue(String json) throws JSONException {
        value = new JSONTokener(json).nextValue();
    }

    @Override
    public String toString() {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
