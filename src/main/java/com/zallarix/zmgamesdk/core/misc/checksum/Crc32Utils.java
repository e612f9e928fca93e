/*
 * Computes CRC-32 checksums with java.util.zip.CRC32 and converts an unsigned 32-bit value to and
 * from four big-endian bytes; the two conversions invert each other for values 0 to 0xFFFFFFFF.
 */
package com.zallarix.zmgamesdk.core.misc.checksum;

import android.support.annotation.NonNull;

import java.util.zip.CRC32;

public class Crc32Utils {

    public static long crc32(@NonNull byte[] value) {
        CRC32 crc32 = new CRC32();
        crc32.update(value);
        return crc32.getValue();
    }

    /**
     * Writes only the low 32 bits into buffer[0..3], most significant first; for example,
     * 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
     */
    public static void writeBigEndianInt(long value, byte[] buffer) {
        buffer[0] = (byte) ((value >> 24) & 0x00ff);
        buffer[1] = (byte) ((value >> 16) & 0x0000ff);
        buffer[2] = (byte) ((value >> 8) & 0x000000ff);
        buffer[3] = (byte) (value & 0x00000000ff);
    }

    public static long readBigEndianInt(byte[] value) {
        long result;
        // The mask is applied after widening to long, so a sign-extended byte such as 0x80 still
        // gives 0x80000000 and the result stays non-negative.
        result = (value[0] << 24) & 0xff000000L;
        result |= (value[1] << 16) & 0x00ff0000L;
        result |= (value[2] << 8) & 0x0000ff00L;
        result |= value[3] & 0x000000ffL;
        return result;
    }
}
