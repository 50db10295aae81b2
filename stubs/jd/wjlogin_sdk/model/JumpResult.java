// Stand-in for the login service SDK (jd.wjlogin_sdk): a web page and token a failed request
// sends the user to. Not the real SDK.
package jd.wjlogin_sdk.model;

public class JumpResult {
    private final String url;
    private final String token;

    public JumpResult(String url, String token) {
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
