/*
 * Writes a parsed WrappedJsonObject to a byte array with Java object serialization, reads it back
 * and checks one string field and one integer field. The test fails if the object, or the data it
 * holds, cannot pass through an ObjectOutputStream.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrappedJsonObjectTest {

    @Test
    public void keepsItsDataThroughAnObjectStream() throws Exception {
        WrappedJsonObject json = JsonParser.parse("{\"des\":\"productDetail\",\"skuId\":7}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(json);
        out.close();
        // The copy is read from the written bytes alone, so the fields checked below must have
        // been written out, not just kept in memory.
        WrappedJsonObject read = (WrappedJsonObject) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("productDetail", read.getString("des"));
        assertEquals(7, read.getInt("skuId"));
    }
}
