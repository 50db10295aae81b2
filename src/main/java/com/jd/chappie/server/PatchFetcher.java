/*
 * Asks the server for androidHotfix packages, sending the locally stored data version. It reports
 * through the callback: the JSON of the first module, an empty string when no modules are listed,
 * or failure otherwise. The server's dataVersion is stored before the success callback runs. The
 * request is synchronous, so the callback runs on the caller's thread.
 */
package com.jd.chappie.server;

import android.text.TextUtils;

import com.jd.chappie.patch.AppClient;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PatchFetcher extends BaseApiClient implements PatchRequester {

    @Override
    protected final String getFunctionId() {
        return "avatarHotfixPackages";
    }

    @Override
    public final void requestPatch(PatchCallback callback) {

        JSONObject body = newRequestBody();
        JSONArray types = new JSONArray();
        try {
            JSONObject data = new JSONObject();
            data.put("type", "androidHotfix");
            data.put("dataVersion", AppClient.getDataVersion());
            types.put(data);
            body.put("types", types);
        } catch (Throwable t) {
            TinkerLog.printErrStackTrace("Chappie.RequestPatchImpl", t, "");
        }

        Map<String, String> p = buildCommonParams();
        // The signature and the query are built from the same parameter map p.
        String finalStr = buildQueryString(p, computeSign(p, body));
        //get the result
        String res = post(buildUrl(finalStr), body);
        TinkerLog.w("Chappie.RequestPatchImpl", "fetch patch result:" + res);
        try {
            // A parse error, including the empty string post returns on error, or a missing data
            // or packages object, throws and falls through to onFailure.
            JSONObject result = new JSONObject(res);
            int code = result.optInt("code", -1);
            if (code == 0) {
                JSONObject info = result.optJSONObject("data");
                JSONArray packages = info.optJSONArray("packages");
                int count = packages.length();
                // The loop ends at the first androidHotfix entry that reaches a callback. With a
                // null callback it simply continues, and nothing is reported.
                for (int i = 0; i < count; i++) {
                    JSONObject data = packages.getJSONObject(i);
                    String type = data.optString("type");
                    if (TextUtils.equals("androidHotfix", type)) {
                        // optInt yields 0 when dataVersion is absent, and that 0 is stored.
                        int dataVersion = data.optInt("dataVersion");
                        AppClient.setDataVersion(dataVersion);
                        JSONArray modules = data.optJSONArray("modules");
                        // No modules means the server has no patch. This is reported as success
                        // with an empty string, not as failure.
                        if (modules == null || modules.length() == 0) {
                            if (callback != null) {
                                callback.onSuccess("");
                                return;
                            }
                        } else {
                            // Only the first module is used; any others are ignored.
                            JSONObject module = modules.optJSONObject(0);
                            if (callback != null) {
                                callback.onSuccess(module.toString());
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            TinkerLog.printErrStackTrace("Chappie.RequestPatchImpl", e, "");
        }
        // Reached on a non-zero code, when there is no androidHotfix entry, or after an exception.
        if (callback != null) callback.onFailure();
    }
}
