/*
 * Reads unsigned big-endian integers at the buffer's position by combining bytes; each call
 * advances the position by the bytes read.
 */
package com.jd.push;

import java.nio.ByteBuffer;

/**
 * Big-endian unsigned reads.
 */
public final class BufferReader {

    public static int readUInt8(ByteBuffer bb) {
        // The mask removes sign extension, so byte 0xFF reads as 255, not -1.
        return bb.get() & 0xFF;
    }

    public static int readUInt16(ByteBuffer bb) {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        return (readUInt8(bb) << 8) + readUInt8(bb);
    }

    public static long readUInt32(ByteBuffer bb) {
        return ((long) readUInt16(bb) << 16) + readUInt16(bb);
    }

    public static long readUInt48(ByteBuffer bb) {
        return ((long) readUInt16(bb) << 32) + readUInt32(bb);
    }
}
