/*
 * Decodes with default flags; malformed input makes android.util.Base64 throw
 * IllegalArgumentException.
 */
package com.jd.push;

import android.util.Base64;

/**
 * Decodes Base64 text with android.util.Base64.
 */
public class Base64Decoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
