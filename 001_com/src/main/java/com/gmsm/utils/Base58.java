/*
 * Encodes bytes as Base58 by dividing their unsigned value by 58 until it is zero, then adds one
 * '1' for each leading zero byte; empty input gives "".
 */
package com.gmsm.utils;

import java.math.BigInteger;

/**
 * Base58 with the Bitcoin alphabet; each leading zero byte becomes a leading '1'.
 */
public class Base58 {
    private static final char[] ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    private static final BigInteger BASE = BigInteger.valueOf(58);

    public static String encode(byte[] input) {
        StringBuilder sb = new StringBuilder();
        BigInteger n = new BigInteger(1, input);
        while (n.signum() > 0) {
            BigInteger[] quotientAndRemainder = n.divideAndRemainder(BASE);
            sb.append(ALPHABET[quotientAndRemainder[1].intValue()]);
            n = quotientAndRemainder[0];
        }
        // Digits come out least significant first, so the zeros go on before the reversal: {0,0,1}
        // yields "2", then "211", reversed "112".
        for (int i = 0; i < input.length && input[i] == 0; i++) {
            sb.append(ALPHABET[0]);
        }
        return sb.reverse().toString();
    }
}
