/*
 * Holds the string names used to expose JavaScript bridge objects to pages, such as JDPaySdk or
 * MobileNavi. The fields are public static but not final, so any code can reassign them at
 * runtime.
 */
package com.jd.push;

public class WebJsConstants {
    public static class JsInterfaceNames {
        public static String jdAndroid = "JdAndroid";
        public static String jdClient = "JDClient";
        public static String shareHelper = "shareHelper";
        public static String jdPaySdk = "JDPaySdk";
        public static String androidSound = "androidSound";
        public static String androidUploadImg = "androidUploadImg";
        public static String androidNavi = "AndroidNavi";
        public static String mobileNavi = "MobileNavi";
        public static String jsControlHelper = "JSControlHelper";
        public static String jdAppUnite = "JDAppUnite";
    }
}
