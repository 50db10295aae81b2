/*
 * Parses a params string into a WrappedJsonObject and never returns null. Text starting with '{'
 * is parsed as JSON. Anything else is read as comma-separated key=value pairs with string values.
 * Malformed JSON is logged and yields an empty object.
 */
package com.jd.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static WrappedJsonObject parse(String str) {
        WrappedJsonObject json = new WrappedJsonObject();
        if (str == null) {
            return json;
        }
        // 如果是#parsms=json格式
        if (str.startsWith("{")) {
            try {
                json = new WrappedJsonObject(new JSONObject(str));
            } catch (JSONException e) {
                LogUtils.errorWithThrowable("JsonParser", "", e);
            }
            return json;
        }

        try {
            // #param=key1=value1，key2=value2
            if (TextUtils.isEmpty(str)) {
                return json;
            }

            // "a=1, b=2" gives {"a":"1","b":"2"}. "c=x=y" keeps only "x". Pairs without '=' are
            // skipped, and a repeated key overwrites the earlier one.
            String[] vars = str.trim().split(",");
            for (String pair : vars) {
                String[] kv = pair.trim().split("=");
                if (kv.length >= 2) {
                    try {
                        json.put(kv[0], kv[1]);
                    } catch (JSONException e) {
                        LogUtils.errorWithThrowable("JsonParser", "", e);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.errorWithThrowable("JsonParser", "", e);
        }
        return json;
    }

}
