/*
 * Static helpers that pull a host or IP out of a route object's string form or out of a URL
 * string, and split a URL query into decoded key/value pairs. The route helpers split toString()
 * on "/" and accept only exactly two parts. They return "" on null, on any other shape, or on any
 * exception.
 */
package com.jd.sentry.performance.network.instrumentation;

import android.text.TextUtils;

import com.jd.sentry.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of utilities to get a URL of a given object.
 */
public class UrlUtils {

	
	public static final String TAG = UrlUtils.class.getSimpleName();
	/**
	 * Hide constructor.
	 */
	private UrlUtils() {
	}

	
	/**
	 * 获取域名或则IP
	 */
	public static String getHostFromRoute(Serializable hops) {
		String data = "";
		if (hops == null) {
			return data;
		}
		try {
			String hopsStr = hops.toString();
			String[] result = hopsStr.split("/");
			// "a/b/c" gives three parts and "host/" gives one, since split drops trailing empties,
			// so both return "".
			if (result == null || result.length != 2) {
				return data;
			}
			if (!TextUtils.isEmpty(result[0])) {
				data = result[0];
			} else if (result[1] != null) {
				if (result[1].contains(":")) {
					data = result[1].split(":")[0];
				} else {
					data = result[1];
				}
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	/**
	 * True only for 80 and 443.
	 */
	public static boolean isDefaultPort(int port){
		return port == 80 || port == 443;
	}

	/**
	 * 获取域名或则IP
	 */
	public static String getIpFromRoute(Serializable hops) {
		String data = "";
		if (hops == null) {
			return data;
		}
		try {
			String hopsStr = hops.toString();
			String[] result = hopsStr.split("/");
			if (result == null || result.length != 2) {
				return data;
			}
			if (!TextUtils.isEmpty(result[1])) {
				if (result[1].contains(":")) {
					data = result[1].split(":")[0];
				} else {
					data = result[1];
				}
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	/**
	 * 获取域名或则IP
	 */
	public static String getHostFromUrl(String logUrl) {
		String data = "";
		try{
			if (logUrl == null) {
				return data;
			}
			URL url = new URL(logUrl);
			data = url.getHost();
		}catch (Exception e){
			if (Log.LOGSWITCH) {
			    Log.e("getHostFromUrl is error:"+e.getMessage() + ", url:"+logUrl);
			}
		}
		return data;
	}
	
	 /**
     * Constructs a map from url query string.
     */
    public static Map<String, String> getQueryParams(URL url)
            throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (!TextUtils.isEmpty(query)) {
            for (String urlParam : query.split("&")) {
                int indexOfEqualSign = urlParam.indexOf("=");
                // A parameter without an equals sign, such as a bare flag, maps to "".
                params.put(
                        URLDecoder.decode(indexOfEqualSign < 0 ? urlParam : urlParam.substring(0, indexOfEqualSign), "UTF-8"), 
                        indexOfEqualSign < 0 ? "" : URLDecoder.decode(urlParam.substring(indexOfEqualSign + 1), "UTF-8"));
            }
        }
        return params;
    }

}
