// Stand-in for the login service SDK (jd.wjlogin_sdk): an error that kept a request from reaching
// the service (bad input, no network). Not the real SDK.
package jd.wjlogin_sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult {
    private final int errorCode;
    private final String errorMsg;

    public ErrorResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * JSON with the keys errCode and errMsg; RegistActivity reads errMsg back from it.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("errCode", errorCode).put("errMsg", errorMsg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
