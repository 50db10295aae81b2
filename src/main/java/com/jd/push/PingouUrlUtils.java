/*
 * Shortens display strings with a trailing ellipsis and resolves the home page URL from the remote
 * "PinGouUrl"/"homeUrl" config, caching the first "index" entry that starts with http and
 * otherwise returning a fixed default.
 */
package com.jd.push;

import android.text.TextUtils;

import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;

import java.util.Map;

public class PingouUrlUtils {

    /**
     * Set only when a valid config URL is found; the default is never cached, so the config is
     * read again on each call until one appears.
     */
    private static String cachedHomeUrl;

    public static String ellipsize(String content) {
        return ellipsize(content, 10);
    }

    public static String ellipsize(String content, int len) {
        String result = "";

        if(!TextUtils.isEmpty(content)) {

            // Example: "abcdefghijkl" with len 10 becomes "abcdefghij..."; a len of 0 or less
            // leaves the text whole, and null or empty input gives "".
            if(content.length() > len && len > 0) {
                content = content.substring(0, len) + "...";
            }

            result = content;
        }

        return result;

    }

    public static String getHomeUrl() {

        String indexUrl;

        if(cachedHomeUrl == null) {

            Map<String, String> pingouUrls = JDMobileConfig.getInstance().getConfigs("PinGouUrl", "homeUrl");

            if(pingouUrls != null) {
                // 遍历拼购配置数据
                for(Map.Entry<String, String> entry : pingouUrls.entrySet()) {
                    if(TextUtils.equals("index", entry.getKey())) {
                        // A value starting with "https" also starts with "http", so both pass.
                        if(!TextUtils.isEmpty(entry.getValue()) && (entry.getValue().startsWith("http") || entry.getValue().startsWith("https"))) {
                            cachedHomeUrl = entry.getValue();
                            return cachedHomeUrl;
                        }
                    }
                }
            }

            // 若无指定，则返回默认
            indexUrl = "https://shop.example/index.shtml";

        } else {
            indexUrl = cachedHomeUrl;
        }

        return indexUrl;
    }
}
