/*
 * Handles the 20-byte "tscl" entry. parse reads the fields in a fixed order and serialize writes
 * them in the same order and widths into a buffer whose size matches getSize. equals and hashCode
 * cover every field, so entries parsed from identical bytes compare equal.
 */
package com.jd.push;

import java.nio.ByteBuffer;

public class TemporalLayerSampleGroupEntry extends SampleGroupEntry {
    int temporalLayerId;
    int profileSpace;
    boolean tierFlag;
    int profileIdc;
    /**
     * The 32-bit and 48-bit unsigned flag fields are held in longs because their values can exceed
     * the int range.
     */
    long profileCompatibilityFlags;
    long constraintIndicatorFlags;
    int levelIdc;
    int maxBitRate;
    int avgBitRate;
    int constantFrameRate;
    int avgFrameRate;

    @Override
    public String getType() {
        return "tscl";
    }

    @Override
    public void parse(ByteBuffer byteBuffer) {
        temporalLayerId = BufferReader.readUInt8(byteBuffer);
        // The second byte is split as 2 bits, 1 bit and 5 bits. Example: 0x61 gives profileSpace
        // 1, tierFlag true and profileIdc 1.
        int byte2 = BufferReader.readUInt8(byteBuffer);
        profileSpace = (byte2 & 0xC0) >> 6;
        tierFlag = (byte2 & 0x20) > 0;
        profileIdc = (byte2 & 0x1F);
        profileCompatibilityFlags = BufferReader.readUInt32(byteBuffer);
        constraintIndicatorFlags = BufferReader.readUInt48(byteBuffer);
        levelIdc = BufferReader.readUInt8(byteBuffer);
        // The 16-bit unsigned values fit in an int, up to 65535.
        maxBitRate = BufferReader.readUInt16(byteBuffer);
        avgBitRate = BufferReader.readUInt16(byteBuffer);
        constantFrameRate = BufferReader.readUInt8(byteBuffer);
        avgFrameRate = BufferReader.readUInt16(byteBuffer);
    }

    @Override
    public ByteBuffer serialize() {
        // 1+1+4+6+1+2+2+1+2 = 20 bytes. Adding a field means changing this, the write order, parse
        // and getSize together.
        ByteBuffer bb = ByteBuffer.allocate(20);
        BufferWriter.writeUInt8(bb, temporalLayerId);
        // Packs the byte back. A profileIdc above 31 or a profileSpace above 3 would spill into
        // the neighbouring bits.
        BufferWriter.writeUInt8(bb, (profileSpace << 6) + (tierFlag ? 0x20 : 0) + profileIdc);
        BufferWriter.writeUInt32(bb, profileCompatibilityFlags);
        BufferWriter.writeUInt48(bb, constraintIndicatorFlags);
        BufferWriter.writeUInt8(bb, levelIdc);
        BufferWriter.writeUInt16(bb, maxBitRate);
        BufferWriter.writeUInt16(bb, avgBitRate);
        BufferWriter.writeUInt8(bb, constantFrameRate);
        BufferWriter.writeUInt16(bb, avgFrameRate);
        bb.rewind();
        return bb;
    }

    /**
     * Must agree with the allocation in serialize.
     */
    @Override
    public int getSize() {
        return 20;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TemporalLayerSampleGroupEntry that = (TemporalLayerSampleGroupEntry) o;

        if (temporalLayerId != that.temporalLayerId) return false;
        if (avgBitRate != that.avgBitRate) return false;
        if (avgFrameRate != that.avgFrameRate) return false;
        if (constantFrameRate != that.constantFrameRate) return false;
        if (maxBitRate != that.maxBitRate) return false;
        if (constraintIndicatorFlags != that.constraintIndicatorFlags) return false;
        if (levelIdc != that.levelIdc) return false;
        if (profileCompatibilityFlags != that.profileCompatibilityFlags) return false;
        if (profileIdc != that.profileIdc) return false;
        if (profileSpace != that.profileSpace) return false;
        if (tierFlag != that.tierFlag) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = temporalLayerId;
        result = 31 * result + profileSpace;
        result = 31 * result + (tierFlag ? 1 : 0);
        result = 31 * result + profileIdc;
        // Folds each long into an int by XORing its high half into its low half, the same folding
        // Long.hashCode uses.
        result = 31 * result + (int) (profileCompatibilityFlags ^ (profileCompatibilityFlags >>> 32));
        result = 31 * result + (int) (constraintIndicatorFlags ^ (constraintIndicatorFlags >>> 32));
        result = 31 * result + levelIdc;
        result = 31 * result + maxBitRate;
        result = 31 * result + avgBitRate;
        result = 31 * result + constantFrameRate;
        result = 31 * result + avgFrameRate;
        return result;
    }

    @Override
    public String toString() {
        return "TemporalLayerSampleGroup{" +
                "temporalLayerId=" + temporalLayerId +
                ", tlprofile_space=" + profileSpace +
                ", tltier_flag=" + tierFlag +
                ", tlprofile_idc=" + profileIdc +
                ", tlprofile_compatibility_flags=" + profileCompatibilityFlags +
                ", tlconstraint_indicator_flags=" + constraintIndicatorFlags +
                ", tllevel_idc=" + levelIdc +
                ", tlMaxBitRate=" + maxBitRate +
                ", tlAvgBitRate=" + avgBitRate +
                ", tlConstantFrameRate=" + constantFrameRate +
                ", tlAvgFrameRate=" + avgFrameRate +
                '}';
    }
}
