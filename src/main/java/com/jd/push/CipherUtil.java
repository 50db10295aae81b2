/*
 * Encrypts and decrypts strings with AES. The key is derived by PBKDF2-HMAC-SHA1 from a
 * caller-supplied password, using the 16 bytes from KeyProvider.buildKey as salt. Ciphertext
 * travels as uppercase hex. encrypt returns null and decrypt returns "" on any failure, since both
 * swallow every Throwable. The derived key is cached in static fields for the last password used,
 * so repeated calls with the same password skip KeyProvider and the derivation.
 */
package com.jd.push;

import android.content.Context;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * One-entry cache, read and written only inside the synchronized deriveKey; calling with a
     * different password replaces it.
     */
    private static byte[] cachedKey = null;
    private static String cachedKeyName = null;

    /**
     * @param key 密钥匙
     * @param str 明文字符串
     * @return
     */
    public static String encrypt(Context context, String key, String str) {
        String result = null;
        try {
            // getBytes and decrypt's new String both use the platform default charset, so a round
            // trip depends on it being the same on both ends.
            result = bytesToHex(aesEncrypt(deriveKey(context, key), str.getBytes()));
        } catch (Throwable e) {
            //ignore
        }
        return result;
    }

    /**
     * @param key       密钥匙
     * @param cipherStr 密文字符串
     * @return
     */
    public static String decrypt(Context context, String key, String cipherStr) {
        String result = "";
        try {
            byte[] rsByte = aesDecrypt(deriveKey(context, key), hexToBytes(cipherStr));
            result = new String(rsByte);
        } catch (Throwable e) {
            //ignore
        }
        return result;
    }

    /**
     * 生成AES密钥
     *
     * @param key 密钥匙
     * @return
     * @throws Exception
     */
    private static synchronized byte[] deriveKey(Context context, String key) throws Exception {
        // A null key throws here; the callers' Throwable catch turns that into their failure
        // value.
        if (cachedKey != null && key.equals(cachedKeyName)) {
            return cachedKey;
        }
        byte[] privateKey = KeyProvider.create().buildKey(context);
        // 10 iterations and a 128-bit output give a 16-byte key, that is AES-128.
        KeySpec spec = new PBEKeySpec(key.toCharArray(), privateKey, 10, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] derivedKey = factory.generateSecret(spec).getEncoded();
        SecretKey skeySpec = new SecretKeySpec(derivedKey, "AES");
        cachedKey = skeySpec.getEncoded();
        cachedKeyName = key;
        return cachedKey;
    }

    /**
     * ecb模式的aes加密
     *
     * @param keyBytes 密钥
     * @param clear    加密数据
     * @return
     * @throws Exception
     */
    private static byte[] aesEncrypt(byte[] keyBytes, byte[] clear) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        // The transformation "AES" names no mode or padding, so the provider's defaults apply to
        // both encrypt and decrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(clear);
    }

    /**
     * ecb模式的aes解密
     *
     * @param keyBytes  密钥
     * @param encrypted 解密数据
     * @return
     * @throws Exception
     */
    private static byte[] aesDecrypt(byte[] keyBytes, byte[] encrypted) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(encrypted);
    }

    /**
     * len / 2 rounds down, so an odd trailing character is ignored: "ABC" gives the one byte 0xAB.
     * Non-hex pairs throw NumberFormatException. byteValue wraps values above 127, so "FF" becomes
     * -1.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
            String str = hexString.substring(i * 2, i * 2 + 2);
            Integer in = Integer.valueOf(str, 16);
            bytes[i] = in.byteValue();
        }
        return bytes;
    }

    private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 把字节数据转换成16进制
     */
    public static String bytesToHex(final byte[] b) {
        if (b == null) {
            return "";
        }
        final int length = b.length << 1;
        final StringBuffer sb = new StringBuffer(length);
        for (final byte element : b) {
            appendHex(sb, element);
        }
        return sb.toString();
    }

    private static void appendHex(final StringBuffer sb, final byte b) {
        // The mask undoes sign extension. For byte -1 (0xFF), b >> 4 is -1, and masking gives 15,
        // which is 'F', so the output is "FF".
        sb.append(hexDigits[(b >> 4) & 0x0F]).append(hexDigits[b & 0x0F]);
    }

}
