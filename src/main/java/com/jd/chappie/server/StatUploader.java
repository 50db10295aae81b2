/*
 * Reports one or more named events for a patch version to the server's stat function. It adds
 * events and patchVersion to the common body, and tells the callback whether the server answered
 * with code 0. The request is synchronous.
 */
package com.jd.chappie.server;

import com.tencent.tinker.lib.util.TinkerLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatUploader extends BaseApiClient {

    private int patchVersion;
    /**
     * The array reference is kept as given. A null array makes the loop throw, which leaves events
     * and patchVersion out of the body while the request still goes out.
     */
    private String eventNames[];

    public StatUploader(String eventNames[], int patchVersion) {
        this.eventNames = eventNames;
        this.patchVersion = patchVersion;
    }

    public StatUploader(String eventName, int patchVersion) {
        this.eventNames = new String[]{eventName};
        this.patchVersion = patchVersion;
    }

    @Override
    protected final String getFunctionId() {
        return "avatarHotfixStat";
    }

    /**
     * 发送事件
     */
    public final void reportEvents(final UploadCallback callback) {

        JSONObject body = newRequestBody();
        JSONArray events = new JSONArray();
        try {
            // Example: {"a","b"} becomes [{"name":"a"},{"name":"b"}].
            for (String eventName : eventNames) {
                JSONObject item = new JSONObject();
                item.put("name", eventName);
                events.put(item);
            }

            body.put("events", events);
            body.put("patchVersion", patchVersion);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Map<String, String> p = buildCommonParams();
        String finalStr = buildQueryString(p, computeSign(p, body));
        //get the result
        String res = post(buildUrl(finalStr), body);
        TinkerLog.i("Chappie.UploadEventImpl", "report event result:" + res);
        try {
            JSONObject result = new JSONObject(res);
            // A missing or non-numeric code becomes -1 and counts as failure. An empty response
            // from post fails to parse and also ends in onFailure.
            int code = result.optInt("code", -1);
            if (code == 0) {
                if (callback != null) callback.onSuccess();
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (callback != null) callback.onFailure();
    }
}
