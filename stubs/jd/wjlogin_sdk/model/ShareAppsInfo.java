// Stand-in for the login service SDK (jd.wjlogin_sdk): an account already logged in on this
// device that can be shared with this app. Not the real SDK.
package jd.wjlogin_sdk.model;

public class ShareAppsInfo {
    private final String key;
    private final String iconUrl;
    private final String loginName;
    private final String nickName;

    public ShareAppsInfo(String key, String iconUrl, String loginName, String nickName) {
        this.key = key;
        this.iconUrl = iconUrl;
        this.loginName = loginName;
        this.nickName = nickName;
    }

    public String getKey() {
        return key;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }
}
