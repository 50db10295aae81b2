/*
 * Writes unsigned big-endian values by splitting them into bytes, most significant first; bits
 * above each width are dropped.
 */
package com.jd.push;

import java.nio.ByteBuffer;

/**
 * Big-endian unsigned writes.
 */
public final class BufferWriter {

    public static void writeUInt8(ByteBuffer bb, int i) {
        // Example: 0x1234 passed here writes only 0x34.
        bb.put((byte) (i & 0xFF));
    }

    public static void writeUInt16(ByteBuffer bb, int i) {
        writeUInt8(bb, i >> 8);
        writeUInt8(bb, i);
    }

    public static void writeUInt32(ByteBuffer bb, long u) {
        writeUInt16(bb, (int) (u >> 16));
        writeUInt16(bb, (int) u);
    }

    public static void writeUInt48(ByteBuffer bb, long u) {
        // The high 16 of the 48 bits go first, then writeUInt32 writes the low 32 through its int
        // casts.
        writeUInt16(bb, (int) (u >> 32));
        writeUInt32(bb, u);
    }
}
