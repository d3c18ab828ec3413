/*
 * Exercises the com.telrorix.base helpers with keys from TestKeys passed as their encoded forms,
 * PKCS#8 for private keys and X.509 for public keys. Each test cross-checks one operation: sign
 * then verify, encrypt then decrypt and match key pairs, SM3 of "abc" against a fixed digest, SM4
 * on input that is not block-aligned, and reading coordinates from point encodings.
 */
package com.telrorix.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bw.base.TestKeys;
import com.bw.base.Util;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The com.telrorix.base helpers through TelroRix and the native stand-in, with keys as DER.
 */
class TelroRixHelpersTest {
    static final byte[] DATA = "abc".getBytes();

    @Test
    void sm2SignatureVerifiesOnlyForTheSignedMessage() throws Exception {
        TestKeys keys = new TestKeys();
        byte[] sig = SM2SignAndVerify.sm2SignMethod(DATA, keys.pair.getPrivate().getEncoded());
        assertTrue(SM2SignAndVerify.sm2VerifyMethod(DATA, sig, keys.pair.getPublic().getEncoded()));
        // Changing one byte of the message must make the same signature fail.
        assertFalse(SM2SignAndVerify.sm2VerifyMethod("abd".getBytes(), sig, keys.pair.getPublic().getEncoded()));
    }

    @Test
    void sm2EncryptionRoundTripsAndMatchesOnlyItsOwnPair() throws Exception {
        TestKeys keys = new TestKeys(), other = new TestKeys();
        byte[] cipher = SM2EncryptAndDecrypt.sm2EncryptMethod(DATA, keys.pair.getPublic().getEncoded());
        assertArrayEquals(DATA, SM2EncryptAndDecrypt.sm2DecryptMethod(cipher, keys.pair.getPrivate().getEncoded()));
        assertTrue(MatchKeys.MatchKeysMethod(keys.pair.getPublic().getEncoded(), keys.pair.getPrivate().getEncoded()));
        // A pair that does not belong together is expected to throw, not to return false.
        assertThrows(Exception.class,
                () -> MatchKeys.MatchKeysMethod(keys.pair.getPublic().getEncoded(), other.pair.getPrivate().getEncoded()));
    }

    @Test
    void sm3OfAbcIsTheStandardVector() throws Exception {
        assertArrayEquals(Util.hexStringToBytes("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
                SM3Hash.sm3HashMethod(DATA));
    }

    @Test
    void sm4RoundTripsInputThatIsNotBlockAligned() throws Exception {
        byte[] key = Util.hexStringToBytes("0123456789abcdeffedcba9876543210"), iv = new byte[16];
        byte[] plaintext = "01234567890123456789".getBytes();
        byte[] cipher = SM4Crypt.sm4SymmetricEncryptMethod(plaintext, key, iv);
        // Twenty bytes pad up to two 16-byte blocks, so the ciphertext is 32 bytes.
        assertEquals(32, cipher.length);
        assertArrayEquals(plaintext, SM4Crypt.sm4SymmetricDecryptMethod(cipher, key, iv));
    }

    @Test
    void getXYReadsBothKeyLayoutsAndRefusesOthers() throws Exception {
        // point is 65 bytes, 04||X||Y; xy below is the 64-byte form without the prefix, and both
        // must give the same X and Y.
        byte[] point = new TestKeys().point();
        byte[] x = Arrays.copyOfRange(point, 1, 33), y = Arrays.copyOfRange(point, 33, 65);
        assertArrayEquals(x, GetXY.GetXMethod(point));
        assertArrayEquals(y, GetXY.GetYMethod(point));
        byte[] xy = Arrays.copyOfRange(point, 1, 65);
        assertArrayEquals(x, GetXY.GetXMethod(xy));
        assertArrayEquals(y, GetXY.GetYMethod(xy));
        // Lengths other than 64 and 65 bytes, here 33 and 66, are expected to give null.
        assertNull(GetXY.GetXMethod(new byte[33]));
        assertNull(GetXY.GetYMethod(new byte[66]));
    }
}
