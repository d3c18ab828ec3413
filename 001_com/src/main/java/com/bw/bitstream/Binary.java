/*
 * Splits integers into byte arrays in little-endian order, with the least significant byte at
 * index 0 and the most significant at the last index.
 */
package com.bw.bitstream;

public class Binary {

    /**
     * The long 1000 (0x3E8) becomes {0xE8, 0x03, 0, 0, 0, 0, 0, 0}; the mask keeps only the low
     * eight bits of each shifted value.
     */
    public static byte[] intTo8ByteArray(long i) {
        byte[] result = new byte[8];

        result[7] = (byte) ((i >> 56) & 0xFF);
        result[6] = (byte) ((i >> 48) & 0xFF);
        result[5] = (byte) ((i >> 40) & 0xFF);
        result[4] = (byte) ((i >> 32) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[0] = (byte) ((i >> 0) & 0xFF);
        return result;
    }

    /**
     * Negative ints keep their two's-complement bytes, so -1 gives four 0xFF bytes.
     */
    public static byte[] intTo4ByteArray(int i) {
        byte[] result = new byte[4];

        result[3] = (byte) ((i >> 24) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[0] = (byte) ((i >> 0) & 0xFF);
        return result;
    }
}
