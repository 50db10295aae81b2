/*
 * Converts a UUID to 16 big-endian bytes, most significant half first, and back; fromBytes reads
 * the first 16 bytes and throws BufferUnderflowException if fewer are given.
 */
package com.jd.push;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class UuidBytes {

   public static byte[] toBytes(UUID uuid) {
       long msb = uuid.getMostSignificantBits();
       long lsb = uuid.getLeastSignificantBits();

       byte[] buffer =new byte[16];
       for (int i = 0; i < 8; i++) {
           // Byte 0 takes bits 63 to 56 of msb, byte 7 bits 7 to 0.
           buffer[i] = (byte) (msb >>> 8 * (7 - i));
       }
       // negative shift distances wrap modulo 64, so this yields the bytes of lsb in order
       for (int i = 8; i < 16; i++) {
           buffer[i] = (byte) (lsb >>> 8 * (7 - i));
       }
       return buffer;
   }
   
   public static UUID fromBytes(byte[] bytes) {
       ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
       byteBuffer.order(ByteOrder.BIG_ENDIAN);
       return new UUID(byteBuffer.getLong(), byteBuffer.getLong());
   }

}
