// Stands in for the React Native framework's net settings com.weltetia.common.jdreactFramework.utils.NetConfig
// (not served): it keeps the app id, host key and secret that its requests would be signed with.
package com.weltetia.common.jdreactFramework.utils;

public class NetConfig {

    private static String appId;
    private static String hostKey;
    private static String secret;

    public static void init(String appId, String hostKey, String secret) {
        NetConfig.appId = appId;
        NetConfig.hostKey = hostKey;
        NetConfig.secret = secret;
    }
}
