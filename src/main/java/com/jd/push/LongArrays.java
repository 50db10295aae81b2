/*
 * Joins two long arrays into a new one, treating a null argument as empty; for example {1, 2} and
 * 3 give {1, 2, 3}.
 */
package com.jd.push;

public final class LongArrays {

    public static long[] concat(long[] original, long... other) {
        if (original == null) {
            original = new long[0];
        }
        if (other == null) {
            other = new long[0];
        }
        long[] concat = new long[original.length + other.length];
        System.arraycopy(original, 0, concat, 0, original.length);
        System.arraycopy(other, 0, concat, original.length, other.length);
        return concat;
    }

}
