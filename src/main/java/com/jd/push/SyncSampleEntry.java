/*
 * Handles a one-byte sample group entry of type "sync". parse splits the byte into a 2-bit
 * reserved value and a 6-bit NAL unit type, and serialize packs the two back into one byte.
 */
package com.jd.push;

import java.nio.ByteBuffer;

public class SyncSampleEntry extends SampleGroupEntry {
    int reserved;
    int nalUnitType;

    @Override
    public String getType() {
        return "sync";
    }

    @Override
    public void parse(ByteBuffer byteBuffer) {
        int byte1 = BufferReader.readUInt8(byteBuffer);
        // Example: byte 0x93 gives reserved (0x80 >> 6) = 2 and nalUnitType 0x13 = 19.
        reserved = (byte1 & 0xC0) >> 6;
        nalUnitType = (byte1 & 0x3F);
    }

    @Override
    public ByteBuffer serialize() {
        ByteBuffer bb = ByteBuffer.allocate(1);
        // Round-trips only when reserved is at most 3 and nalUnitType at most 63. A larger
        // nalUnitType carries into the reserved bits.
        BufferWriter.writeUInt8(bb, (reserved << 6) + nalUnitType);
        // Rewinds so the caller reads the byte from position 0.
        bb.rewind();
        return bb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncSampleEntry sampleEntry = (SyncSampleEntry) o;

        if (nalUnitType != sampleEntry.nalUnitType) return false;
        if (reserved != sampleEntry.reserved) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = reserved;
        result = 31 * result + nalUnitType;
        return result;
    }

    @Override
    public String toString() {
        return "SyncSampleEntry{" +
                "reserved=" + reserved +
                ", nalUnitType=" + nalUnitType +
                '}';
    }
}
