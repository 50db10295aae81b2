// Stands in for the JSON object type of the maker's JSON library (com.jd.framework.json, not
// served), over org.json.JSONObject.
package com.jd.framework.json;

import com.jd.push.FrameworkJsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkJsonObject {

    private final JSONObject object;

    public FrameworkJsonObject(String json) throws JSONException {
        object = new JSONObject(json);
    }

    public int getInt(String name) throws FrameworkJsonException {
        try {
            return object.getInt(name);
        } catch (JSONException e) {
            throw new FrameworkJsonException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
