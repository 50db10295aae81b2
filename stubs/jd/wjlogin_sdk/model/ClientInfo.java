// Stand-in for the login service SDK (jd.wjlogin_sdk): the app's identity at the login service.
// Not the real SDK.
package jd.wjlogin_sdk.model;

public class ClientInfo {
    private short dwAppID;
    private String appName;
    private String area;
    private String uuid;
    private int dwGetSig;

    public short getDwAppID() {
        return dwAppID;
    }

    public void setDwAppID(short dwAppID) {
        this.dwAppID = dwAppID;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDwGetSig(int dwGetSig) {
        this.dwGetSig = dwGetSig;
    }
}
