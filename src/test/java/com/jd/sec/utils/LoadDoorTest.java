/*
 * Checks that without its native library, LoadDoor reports itself not loaded, encrypt returns an
 * empty string and verify returns false, instead of throwing.
 */
package com.jd.sec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jd.pingou.PGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadDoorTest {

    @Test
    public void withoutTheNativeLibraryEncryptAndVerifyAnswerEmpty() {
        LoadDoor door = LoadDoor.getInstance();
        assertFalse(door.isLoaded());
        assertEquals("", door.encrypt("pin=user1"));
        assertFalse(door.verify(PGApp.getInstance(), "a", new String[]{"b", "c", "d", "e"}));
    }
}
