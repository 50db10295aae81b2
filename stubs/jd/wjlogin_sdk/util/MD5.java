// Stand-in for the login service SDK (jd.wjlogin_sdk): MD5 as 32 lower-case hex digits. Not the
// real SDK.
package jd.wjlogin_sdk.util;

import java.security.MessageDigest;

public class MD5 {
    public static String encrypt32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
