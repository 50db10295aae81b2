/*
 * Checks CipherUtil with a plain Application context. encrypt yields a hex string that survives a
 * hexToBytes/bytesToHex round trip unchanged, decrypt recovers the text only with the same key,
 * and input too short to decrypt gives an empty string rather than throwing.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherUtilTest {

    @Test
    public void decryptsWithTheSameKeyOnly() {
        Context context = RuntimeEnvironment.getApplication();
        String cipher = CipherUtil.encrypt(context, "user-key", "pin=abc");
        // Turning the hex into bytes and back must give the identical string, so bytesToHex uses
        // the same letter case that encrypt produces.
        assertEquals(cipher, CipherUtil.bytesToHex(CipherUtil.hexToBytes(cipher)));
        assertEquals("pin=abc", CipherUtil.decrypt(context, "user-key", cipher));
        assertNotEquals("pin=abc", CipherUtil.decrypt(context, "other-key", cipher));
        // A single byte of ciphertext cannot be decrypted, and the expected result is "" rather
        // than an exception.
        assertEquals("", CipherUtil.decrypt(context, "user-key", "00"));
    }
}
