// Stand-in for the login service SDK (jd.wjlogin_sdk): the WeChat auth code handed to the login
// service. Not the real SDK.
package jd.wjlogin_sdk.model;

public class WXTokenInfo {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
