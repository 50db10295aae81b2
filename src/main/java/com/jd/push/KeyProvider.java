/*
 * Assembles the 16-byte salt CipherUtil uses for key derivation. Four 4-byte pieces are laid out
 * in order: a literal, a string resource, a Base64-decoded literal, and the bytewise average of
 * those three.
 */
package com.jd.push;

import android.content.Context;

import com.jd.lib.un.utils.R;

import java.io.IOException;

public class KeyProvider {

    private KeyProvider() {

    }

    public static KeyProvider create() {
        return new KeyProvider();
    }

    public byte[] buildKey(Context context) throws IOException {
        byte[] privateKey = new byte[16];
        int end = 4;
        byte[] str1 = "!q@w".getBytes();
        byte[] str3 = context.getResources().getString(R.string.privateKeyP2).getBytes();
        byte[] str2 = Base64Decoder.decode("JXReeQ==");
        byte[] str4 = new byte[str1.length];
        for (int i = 0; i < str1.length; i++) {
            // Sums the three signed bytes and divides by 3 with integer division, for example (10
            // + 20 + 31) / 3 = 20. The resource string and the decoded value each need at least
            // four bytes, or indexing throws.
            str4[i] = (byte) ((str1[i] + str3[i] + str2[i]) / 3);
        }
        // Byte layout: 0–3 first piece, 4–7 resource, 8–11 decoded value, 12–15 averages.
        System.arraycopy(str1, 0x0, privateKey, 0x0, end);
        System.arraycopy(str3, 0x0, privateKey, end, end);
        System.arraycopy(str2, 0x0, privateKey, end + end, end);
        System.arraycopy(str4, 0x0, privateKey, end + end + end, end);
        return privateKey;
    }

}
