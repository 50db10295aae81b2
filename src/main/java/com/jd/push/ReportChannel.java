/*
 * Common base for the real-time and timed report paths: subclasses set context, guard start with
 * started, and accept single maps or batches tagged with an SDK version. toJson turns a string map
 * into the JSON object string both paths send.
 */
package com.jd.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportChannel {

    public Context context;

    public boolean started = false;

    public abstract void start();

    public abstract void report(ArrayList<HashMap<String,String>> body,String version);

    public abstract void report(HashMap<String, String> body,String version);

    public Context getContext() {
        return this.context;
    }

    /**
     * Entries whose key or value is not a String are skipped after a ClassCastException; a
     * JSONException yields the empty string, which RealTimeReporter skips.
     */
    public static String toJson(HashMap<String, String> map) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : map.entrySet()) {
                try {
                    String key = "" + (String) entry.getKey();
                    String value = "" + (String) entry.getValue();
                    if (value != null) {
                        object.put(key, value);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
