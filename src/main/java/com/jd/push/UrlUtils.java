/*
 * Reads single query parameters from URL strings and appends key-value pairs to a URL's query.
 */
package com.jd.push;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

    /**
     * 获取url查询参数值
     * @param url url
     * @param key 查询参数名
     * @return 查询参数对应的value
     */
    public static String getQueryParam(String url, String key) {
        // Returns empty when url or key is empty or parsing throws, and null when the key is
        // absent, as Uri.getQueryParameter does.
        String value = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            try {
                value = Uri.parse(url).getQueryParameter(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 向url追加参数
     * @param url 链接
     * @param params 查询参数
     * @return 追加了参数的链接
     */
    public static String appendParams(String url, Map<String, String> params) {
        String newUrl = url;
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            int index = url.indexOf("?");
            if (index == -1) {
                sb.append("?");
            } else {
                String query = url.substring(index + 1);
                if (!TextUtils.isEmpty(query) && !query.endsWith("&")) {
                    sb.append("&");
                }
            }

            Set<String> set = params.keySet();
            Iterator<String> it = set.iterator();
            String key;
            String value;
            while (it.hasNext()) {
                key = it.next();
                value = params.get(key);
                sb.append(key).append("=").append(value);
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
            newUrl = sb.toString();
        }
        return newUrl;
    }
}
