/*
 * Subclasses define the binary form; the size is derived from it.
 */
package com.jd.push;

import java.nio.ByteBuffer;

/**
 * An entry of an MP4 sample group description: parsed from and written to its bytes.
 */
public abstract class SampleGroupEntry {
    public abstract String getType();

    public abstract void parse(ByteBuffer byteBuffer);

    public abstract ByteBuffer serialize();

    public int getSize() {
        // Serializes anew on every call and takes the buffer limit as the byte size.
        return serialize().limit();
    }
}
