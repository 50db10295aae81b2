/*
 * Shared request building for the server calls. Each subclass names its function id and starts its
 * JSON body from newRequestBody. buildCommonParams collects app and device parameters, computeSign
 * signs functionId, those parameters and the body, and buildQueryString puts the parameters and
 * the signature into the query. The body is then posted to buildUrl's address through the
 * inherited post. The signature covers the same map that goes into the query, so both must come
 * from one map, as the subclasses do.
 */
package com.jd.chappie.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.jd.chappie.http.HttpClient;
import com.jd.chappie.patch.AppClient;
import com.jd.chappie.util.AppUtils;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class BaseApiClient extends HttpClient {

    private static final byte EMPTY_IV[] = new byte[0];

    /**
     * Sent first in the query and also signed under the key functionId.
     */
    protected abstract String getFunctionId();

    /**
     * 构建get请求的query数据
     */
    protected final String buildQueryString(Map<String, String> params, String sign) {
        // Keys and values are URL-encoded as UTF-8. An entry whose encoding throws, such as one
        // with a null value, is dropped silently. Example: {client=android} with function F gives
        // functionId=F&client=android&sign=S. Parameter order follows the map's iteration order.
        StringBuilder sb = new StringBuilder("");
        sb.append("functionId=").append(getFunctionId());
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = null;
                String value = null;
                try {
                    key = URLEncoder.encode(entry.getKey(), "utf-8");
                    value = URLEncoder.encode(entry.getValue(), "utf-8");
                    sb.append("&").append(key).append("=").append(value);
                } catch (Exception e) {
                    //
                }
            }
        }
        sb.append("&sign=").append(sign);
        // 拼装sign参数
        return sb.toString();
    }

    /**
     * The request URL: the server address from the manifest meta-data CHAPPIE_SERVER, then the query.
     */
    protected static String buildUrl(String query) {
        String server = null;
        try {
            Context context = AppClient.getAppContext();
            // Looked up on every call; the server address is not cached.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            server = metaData == null ? null : metaData.getString("CHAPPIE_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            //
        }
        return server + "?" + query;
    }

    /**
     * 生产sign
     */
    protected final String computeSign(Map<String, String> params, JSONObject body) {

        // Orders keys by natural String order, so the signed string does not depend on HashMap
        // iteration order.
        TreeMap<String, String> sortMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        sortMap.put("functionId", getFunctionId());
        if (params != null) {//common params
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String k = entry.getKey();
                String v = entry.getValue();
                // Null or empty values are left out of the signature, just as a null value is left
                // out of the query.
                if (TextUtils.isEmpty(v)) {
                    continue;
                }
                sortMap.put(k, v);
            }
        }
        if (body != null) {//body
            sortMap.put("body", body.toString());
        }

        //add parameters
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = sortMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String v = entry.getValue();
            sb.append(v).append("&");
        }
        String signData = sb.toString();
        // Always true, since functionId is always present; this drops the trailing separator.
        if (signData.endsWith("&")) {
            sb.setLength(sb.length() - 1);
        }
        return AppClient.hmacSha256Hex(sb.toString().getBytes(Charset.forName("UTF-8")), "".getBytes(Charset.forName("UTF-8")));
    }


    /**
     * Returns an empty map when the version cannot be read. The query then carries only functionId
     * and sign.
     */
    protected static Map<String, String> buildCommonParams() {
        Map<String, String> p = new HashMap<>();
        Pair<String, Integer> version = AppUtils.getVersion();
        if (version != null) {
            p.put("appid", "chappie_android_sdk");
            p.put("", String.valueOf(System.currentTimeMillis()));
            p.put("client", "android");
            p.put("clientVersion", version.first);
            p.put("build", String.valueOf(version.second));
            p.put("uuid", AppClient.getDeviceId());
            p.put("osVersion", Build.VERSION.RELEASE);
            p.put("partner", AppClient.getAppChannel());
            p.put("d_brand", Build.BRAND);
            p.put("d_model", Build.MODEL);
        }

        return p;
    }

    /**
     * body参数
     */
    protected final JSONObject newRequestBody() {

        // Errors while filling the body are printed, and the partly filled object is returned.
        // Example: if getVersion returns null, reading version.first throws, leaving only appKey
        // and userId in the body.
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", AppClient.getAppKey());
            body.put("userId", AppClient.getSdkVersion());
            Pair<String, Integer> version = AppUtils.getVersion();
            byte sign[] = AppClient.encryptAes((AppClient.getAppKey() + AppClient.getDeviceId() + version.first + version.second).getBytes(), AppClient.getUserId().getBytes(), EMPTY_IV);
            body.put("sign", android.util.Base64.encodeToString(sign, Base64.NO_WRAP));
            body.put("apiLevel", Build.VERSION.SDK_INT);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return body;
    }
}
