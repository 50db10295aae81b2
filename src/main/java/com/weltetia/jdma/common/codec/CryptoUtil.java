/*
 * compress gzips a whole byte array in memory and encode turns bytes into single-line Base64 text;
 * a caller runs compress first and passes its output to encode.
 */
package com.weltetia.jdma.common.codec;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Report body coding: gzip, then Base64 text.
 */
public class CryptoUtil {

    /** Gzip of data; null when data is null or compression fails. */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing writes the gzip trailer, so the buffer holds a complete stream only after
            // this line.
            gzip.close();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
