/*
 * Accepts only a whole string of 1 followed by ten digits; null or empty fails before the regex
 * runs.
 */
package com.jd.push;

import android.text.TextUtils;

/**
 * Checks a mainland mobile number: 11 digits starting with 1.
 */
public class PhoneCheckUtils {

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }
}
