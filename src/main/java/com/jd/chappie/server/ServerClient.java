/*
 * Starts a patch fetch unless a local patch is active. On success the returned patch info is saved
 * through a new AppClient; on failure the previously saved info is loaded instead. The network
 * request runs on the calling thread.
 */
package com.jd.chappie.server;

import com.jd.chappie.patch.AppClient;
import com.tencent.tinker.lib.util.TinkerLog;

public final class ServerClient {

    /**
     * 拉取补丁
     */
    public final void fetchPatch() {
        if (AppClient.isLocalPatch()) {//local patch works
            TinkerLog.w("Chappie.ServerClient", "local patch works, just return");
            return;
        }
        PatchFetcher requester = new PatchFetcher();
        requester.requestPatch(new PatchCallback() {//get patch info from server
            @Override
            public void onSuccess(String patchInfo) {
                TinkerLog.i("Chappie.ServerClient", "fetch patch info success:" + patchInfo);
                AppClient appClient = new AppClient();
                // Receives an empty string when the server lists no modules, and saves it like any
                // other result.
                appClient.savePatchInfo(patchInfo);
            }

            @Override
            public void onFailure() {
                TinkerLog.e("Chappie.ServerClient", "fetch patch error, use cache config data");
                AppClient appClient = new AppClient();
                appClient.loadPatchInfo();
            }
        });
    }
}
