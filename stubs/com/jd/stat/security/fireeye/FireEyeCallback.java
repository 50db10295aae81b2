// Stands in for the risk SDK's callback com.jd.stat.security.fireeye.FireEyeCallback (not served).
package com.jd.stat.security.fireeye;

public interface FireEyeCallback {
    void onSuccess();

    void onFail();
}
