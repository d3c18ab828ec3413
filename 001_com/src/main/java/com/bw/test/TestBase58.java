/*
 * Creates one Base58 codec object from each of two libraries and does nothing more with them.
 */
package com.bw.test;

import com.chrylis.codec.base58.Base58Codec;

import io.leonard.Base58;

public class TestBase58 {

    public static void main(String[] args) {
        Base58Codec base58Codec = new Base58Codec();
        Base58 base58Custom = new Base58();
    }
}
