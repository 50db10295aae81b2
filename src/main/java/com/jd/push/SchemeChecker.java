/*
 * Routes a destination name to a handler class. The asset DesJumpClassMap.json maps each
 * destination to a class name, which is loaded by reflection, created with its no-argument
 * constructor, and given the Bundle through handleDesJumpRequest(Context, Bundle). Also supplies
 * the helpers JumpCommand uses on a URI: a scheme check, params parsing with a URL-decoding
 * fallback, and JSON-to-Bundle conversion. The map lives in a static field, is loaded on first
 * dispatch, and is reloaded whenever it is null or empty.
 */
package com.jd.push;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeChecker {

    private final static String TAG = SchemeChecker.class.getSimpleName();

    /**
     * Converts top-level keys only. Nested arrays and objects are stored as their JSON text, while
     * Double values and JSON null are dropped.
     */
    public static Bundle jsonToBundle(WrappedJsonObject json) {
        Bundle bundle = new Bundle();

        if (json == null) {
            return bundle;
        }

        Iterator<?> keyIterator = json.keys();
        if (keyIterator == null) {
            return bundle;
        }

        String key;
        Object value;
        while (keyIterator.hasNext()) {
            Object item =  keyIterator.next();
            if (item == null) {
                continue;
            }

            if (!(item instanceof String)) {
                continue;
            }

            key = (String) item;
            value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
                LogUtils.errorWithThrowable(TAG, "", e);
            }

            if (value == null) {
                continue;
            }

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof JSONArray) {
                bundle.putString(key, value.toString());
            } else if (value instanceof JSONObject) {
                bundle.putString(key, value.toString());
            }
        }

        return bundle;
    }

    static public JSONObject parseParams(String paramsStr, Uri uri) {
        JSONObject params = null;
        try{
            params = JsonParser.parse(paramsStr);
            // Used when the query-decoded value parsed to nothing. The raw URI text is read again
            // from its first "params=".
            if (params == null || params.length() < 1) {
                String jumpUrl = uri.toString();
                int startIndex = jumpUrl.indexOf("params=");
                if (startIndex < 0) {
                    return null;
                }

                // 7 is the length of "params=". The value runs to the end of the URI, so anything
                // after it, such as "&from=x", stays attached.
                String ptyStr = jumpUrl.substring(jumpUrl.indexOf("params=") + 7, jumpUrl.length());
                // the JSON value may still be URL-encoded
                if (ptyStr.startsWith("{%22") || ptyStr.startsWith("%7B%22")) {
                    // Example: "{%22des%22:%22a%22}" decodes to {"des":"a"} and then parses as
                    // JSON. URLDecoder also turns '+' into a space.
                    ptyStr = URLDecoder.decode(ptyStr, "utf-8");
                }

                params = JsonParser.parse(ptyStr);
            }
        } catch (Exception e) {
            // Any failure gives null, which JumpCommand treats as no command.
            params = null;
        }

        return params;
    }

    /**
     * Shared and unsynchronized; null means the map is not loaded yet or failed to load.
     */
    private static JSONObject jumpClassMap = null;

    public static void loadJumpClassMap(Context context) {
        if (context == null) {
            return;
        }

        try {
            // Lines are concatenated without separators; any read or parse failure leaves the map
            // null, so the next dispatch tries again.
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("DesJumpClassMap.json")));
            StringBuilder response = new StringBuilder();
            String readLine = null;
            while ((readLine = br.readLine()) != null) {
                response.append(readLine);
            }

            br.close();

            JSONObject obj = new JSONObject(response.toString());
            jumpClassMap = obj;
        } catch (Exception e) {
            jumpClassMap = null;
        }
    }

    public static void dispatch(String des, Context context, Bundle bundle, ActivityLauncher.Callback callback) {
        if (context == null) {
            if (callback != null && bundle != null) {
                callback.onFail(bundle.getString("params"), 1);
            }
            return;
        }

        // An empty map counts as not loaded and is re-read on every dispatch.
        if (jumpClassMap == null || jumpClassMap.length() <= 0) {
            loadJumpClassMap(context);
        }

        if (jumpClassMap == null || TextUtils.isEmpty(des)) {
            if (callback != null && bundle != null) {
                callback.onFail(bundle.getString("params"), 2);
            }
            ActivityLauncher.finishInterfaceActivity(context);
            return;
        }

        // A null bundle is replaced because invokeHandler reads it before its try block.
        invokeHandler(des, context, bundle == null ? new Bundle() : bundle, callback);
    }

    public static void invokeHandler(String des, Context context, Bundle bundle, ActivityLauncher.Callback callback) {
        // True when the Intent had no action (see ActivityLauncher.fromUri); an absent key reads
        // as false.
        boolean fromOutSide = bundle.getBoolean("isFromMInside");
        try {
            String desCls = jumpClassMap.optString(des);
            if (TextUtils.isEmpty(desCls)) {
                if (callback != null && bundle != null) {
                    callback.onFail(bundle.getString("params"), 2);
                }
                if (!fromOutSide) {
                    // Re-dispatching with an empty destination reaches dispatch's
                    // empty-destination branch with no callback, which finishes an
                    // InterfaceActivity host, so both branches end the same way.
                    dispatch("", context, new Bundle(), null);
                } else {
                    ActivityLauncher.finishInterfaceActivity(context);
                }
            } else {
                // The mapped class needs a public no-argument constructor and a public
                // handleDesJumpRequest(Context, Bundle), because getMethod finds only public
                // methods.
                Class<?> handle = Class.forName(desCls);
                Object handleObj = handle.newInstance();
                Method method = handle.getMethod("handleDesJumpRequest", Context.class, Bundle.class);
                method.invoke(handleObj, context, bundle);

                if (callback != null) {
                    // Sent only after the handler returns; "params" is null for commands built
                    // from Intent extras without that key.
                    callback.onSuccess(bundle.getString("params"));
                }
            }

        } catch (Exception e) {
            // Also catches exceptions thrown inside the handler, which reach here wrapped by
            // Method.invoke, and reports them as code 1.
            if (callback != null && bundle != null) {
                callback.onFail(bundle.getString("params"), 1);
            }

            if (!fromOutSide) {
                dispatch("", context, new Bundle(), null);
            } else {
                ActivityLauncher.finishInterfaceActivity(context);
            }
        }
    }

    public static boolean isSupported(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        // The scheme is lower-cased before the prefix test, so capitalised variants and longer
        // schemes sharing the prefix are accepted.
        return scheme.toLowerCase().startsWith("openapp.jdpingou");
    }

}
