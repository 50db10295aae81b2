/*
 * Supplies HTTP/2 ping settings from the runtime JSON preference "http2pingConfig" and forwards
 * ping timeouts to the engine's exception reporter. Each getter re-reads and re-parses the
 * preference on every call, so changes apply without restart; with no engine or an empty
 * preference, pings stay enabled with an interval of 3000.
 */
package com.weltetia.jdsdk.network.config;

import android.text.TextUtils;

import com.weltetia.jdsdk.network.JDHttpTookit;
import com.weltetia.sdk.oklog.OKLog;

import okhttp3.IHttp2PingSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Http2PingSpec implements IHttp2PingSpec {

    @Override
    public boolean enableFeature() {
        boolean ret = true;
        if (JDHttpTookit.getEngine() != null) {
            String jsonConfig = JDHttpTookit.getEngine().getRuntimeConfigImpl().getStringFromPreference("http2pingConfig");

            if(OKLog.D){
                OKLog.d("Http2PingConfig", "json : " + jsonConfig);
            }

            if (!TextUtils.isEmpty(jsonConfig)){
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    // A missing "enable" key throws JSONException, leaving ret true; any value
                    // other than the string "1", such as "0" or "true", disables pings.
                    ret = TextUtils.equals("1",jsonObject.getString("enable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return ret;
    }

    @Override
    public long getPingInterval() {
        long ret = 3000;
        if (JDHttpTookit.getEngine() != null) {
            String jsonConfig = JDHttpTookit.getEngine().getRuntimeConfigImpl().getStringFromPreference("http2pingConfig");
            if (!TextUtils.isEmpty(jsonConfig)){
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    // A missing key yields 3000; malformed JSON also keeps 3000 via the catch.
                    ret = jsonObject.optLong("interval", 3000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    public void recordPingTimeoutException(String host, String ip) {
        // Reports need both values, so partial data is dropped silently.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }

        if (JDHttpTookit.getEngine() != null) {
            JDHttpTookit.getEngine().getExceptionReportDelegate().reportHttp2PingTimeoutException(host, ip);
        }
    }
}
