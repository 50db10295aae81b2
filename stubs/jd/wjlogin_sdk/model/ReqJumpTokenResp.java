// Stand-in for the login service SDK (jd.wjlogin_sdk): the page and token that carry the login
// into a web page. Not the real SDK.
package jd.wjlogin_sdk.model;

public class ReqJumpTokenResp {
    private final String url;
    private final String token;

    public ReqJumpTokenResp(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
