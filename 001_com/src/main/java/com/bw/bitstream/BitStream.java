package com.bw.bitstream;

import com.bw.base.MultiSignTransferAccounts;

/**
 * Byte encodings of the signed transaction fields, little-endian as Binary computes them.
 */
public class BitStream {

    /**
     * Eight bytes, least significant first: 1000 gives e8 03 00 00 00 00 00 00, as
     * TransactionBytesTest checks.
     */
    public static byte[] PutUint64(long value) {
        return Binary.intTo8ByteArray(value);
    }

    /**
     * Four bytes, least significant first; -1 gives ff ff ff ff.
     */
    public static byte[] PutUint32(int value) {
        return Binary.intTo4ByteArray(value);
    }

    /**
     * The bytes of byte_1 followed by those of byte_2.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        return MultiSignTransferAccounts.byteMerger(byte_1, byte_2);
    }
}
