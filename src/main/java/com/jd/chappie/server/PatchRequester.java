package com.jd.chappie.server;

public interface PatchRequester {
    void requestPatch(PatchCallback callback);
}
