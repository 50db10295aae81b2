/*
 * Null-tolerant string helpers: isEmpty treats null and zero length alike, and truncate cuts to at
 * most maxLength characters and returns "" for null.
 */
package com.jd.lib.un.utils;

public class StringUtils {

    /**
     * 判断是否为空
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * truncate
     */
    public static String truncate(String str, int maxLength) {
        try {
            // A negative maxLength makes substring throw; the catch then leaves str unchanged, so
            // it is returned whole.
            if (str != null && str.length() > maxLength)
                str = str.substring(0, maxLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str == null ? "" : str;
    }
}
