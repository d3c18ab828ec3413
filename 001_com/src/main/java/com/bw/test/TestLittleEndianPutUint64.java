/*
 * Prints the byte arrays that BitStream.PutUint64 and PutUint32 give for the value 1000. Each
 * result is shown both as a decimal Java array and as hex, so the two widths can be compared.
 */
package com.bw.test;

import com.bw.base.Util;
import com.bw.bitstream.BitStream;

import java.util.Arrays;

public class TestLittleEndianPutUint64 {
    public static void main(String[] args) {
        BitStream bitStream = new BitStream();
        byte[] r1 = bitStream.PutUint64(1000);
        System.out.println(Arrays.toString(r1));
        System.out.println(Util.byteToHex(r1));

        byte[] r2 = bitStream.PutUint32(1000);
        System.out.println(Arrays.toString(r2));
        System.out.println(Util.byteToHex(r2));

    }
}
