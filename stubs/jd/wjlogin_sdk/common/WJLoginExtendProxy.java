// Stand-in for the login service SDK (jd.wjlogin_sdk): device values the app hands to the login
// service. Not the real SDK.
package jd.wjlogin_sdk.common;

public interface WJLoginExtendProxy {
    String getUuid();

    String getArea();

    String getDeviceFinger();
}
