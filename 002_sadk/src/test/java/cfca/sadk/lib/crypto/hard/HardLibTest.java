/*
 * Tests HardLib against a JCE provider that makes SM2 and RSA keys in software. It covers how the
 * constructor works out the provider's SM2 signature and ciphertext formats, key generation,
 * signing and verifying of bytes, streams and hashes, and SM2, RSA and SM4 encryption. Both SM2
 * and RSA key pairs are made once in open and shared by every test. C1C3C2Provider swaps in an SM2
 * cipher with a different ciphertext layout, which checks that HardLib converts between layouts.
 * One test changes static CompatibleConfig fields and restores them in a finally block.
 */
package cfca.sadk.lib.crypto.hard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.sadk.algorithm.common.GenKeyAttribute;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.org.bouncycastle.asn1.sm2.ASN1SM2Cipher;
import cfca.sadk.org.bouncycastle.asn1.sm2.ASN1SM2Signature;
import cfca.sadk.org.bouncycastle.crypto.digests.SM3Digest;
import cfca.sadk.org.bouncycastle.util.BigIntegers;
import cfca.sadk.system.CompatibleConfig;
import com.sansec.jce.provider.SwxaProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HardLibTest {
    private static final Mechanism SM2 = new Mechanism("SM2");

    private static final Mechanism SM3_SM2 = new Mechanism("SM3withSM2");

    private static final Mechanism SHA256_RSA = new Mechanism("SHA256withRSA");

    private static final Mechanism RSA_PKCS1 = new Mechanism("RSA/ECB/PKCS1PADDING");

    private static final byte[] MESSAGE = "message to the device".getBytes(StandardCharsets.UTF_8);

    private static HardLib hardLib;

    private static KeyPair sm2Keys;

    private static KeyPair rsaKeys;

    @BeforeAll
    static void open() throws Exception {
        // Every test reuses this instance and the two key pairs below, so no test may leave the
        // provider or those keys altered.
        hardLib = new HardLib(null);
        sm2Keys = hardLib.generateKeyPair(SM2, 256);
        rsaKeys = hardLib.generateKeyPair(new Mechanism("RSA"), 1024);
    }

    /** SM3(Z || message) for the default user ID, the hash an SM3withSM2 signature signs. */
    private static byte[] sm2Hash(ECPublicKey key, byte[] message) {
        // The curve parameters a, b, the generator point and the public point are all inputs to Z,
        // in this order, each as 32 unsigned big-endian bytes.
        ECParameterSpec curve = key.getParams();
        BigInteger[] values = { curve.getCurve().getA(), curve.getCurve().getB(), curve.getGenerator().getAffineX(),
                curve.getGenerator().getAffineY(), key.getW().getAffineX(), key.getW().getAffineY() };
        SM3Digest sm3 = new SM3Digest();
        byte[] userID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
        // The two bytes give the user ID length in bits: 16 bytes times 8 is 128, written as high
        // byte 0 and low byte 0x80.
        sm3.update((byte) 0);
        sm3.update((byte) (userID.length * 8));
        sm3.update(userID, 0, userID.length);
        for (BigInteger value : values) {
            byte[] bytes = BigIntegers.asUnsignedByteArray(32, value);
            sm3.update(bytes, 0, bytes.length);
        }
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);
        // doFinal resets the digest, so the same instance can now hash Z followed by the message,
        // and the 32-byte buffer is reused for the result.
        sm3.update(hash, 0, hash.length);
        sm3.update(message, 0, message.length);
        sm3.doFinal(hash, 0);
        return hash;
    }

    @Test
    void constructorProbesTheProviderFormats() throws Exception {
        assertEquals("SM2", hardLib.signByHash_ALG);
        // The provider's SM2 signature registration outputs ASN.1, and the ciphertext layout found
        // by probing is 16, the C1 without 0x04 || C2 || C3 order that SwxaProvider.SM2Cipher
        // emits.
        assertTrue(hardLib.sm2SigningASN1Format);
        assertEquals(16, hardLib.sm2EncryptFormatType);

        // With probing off, the constructor must take the configured layout 4 instead of testing
        // the provider. The finally block puts probing back on, because these fields are static
        // and shared by every later HardLib.
        CompatibleConfig.SM2CheckHardLibOriginEncryptOutFormat = false;
        CompatibleConfig.SM2HardLibOriginEncryptOutFormat = 4;
        try {
            assertEquals(4, new HardLib("").sm2EncryptFormatType);
        } finally {
            CompatibleConfig.SM2CheckHardLibOriginEncryptOutFormat = true;
            CompatibleConfig.SM2HardLibOriginEncryptOutFormat = 1;
        }
        // A provider class name that cannot be loaded makes construction fail with PKIException.
        assertThrows(PKIException.class, () -> new HardLib("no.such.Provider"));

        HardLib c1c3c2 = new HardLib(C1C3C2Provider.class.getName());
        assertEquals(4, c1c3c2.sm2EncryptFormatType);
        // Ciphertext made in layout 4 by one instance decrypts under an instance whose provider
        // uses layout 16, so decrypt recognizes the input layout itself.
        assertArrayEquals(MESSAGE, hardLib.decrypt(SM2, sm2Keys.getPrivate(), c1c3c2.encrypt(SM2, sm2Keys.getPublic(), MESSAGE)));
    }

    /** The device stand-in with SM2 ciphertext in the other raw layout, C1 || C3 || C2. */
    public static class C1C3C2Provider extends SwxaProvider {
        public C1C3C2Provider() {
            put("Cipher.SM2", C1C3C2Cipher.class.getName());
        }
    }

    public static class C1C3C2Cipher extends SwxaProvider.SM2Cipher {
        @Override
        public byte[] engineDoFinal(byte[] input, int offset, int length)
                throws IllegalBlockSizeException, BadPaddingException {
            // The reorder calls go through layout 16 because that is the layout the superclass
            // reads and writes. Input is converted from 4 to 16 before decrypting, and output is
            // converted from 16 to 4 after encrypting.
            byte[] data = Arrays.copyOfRange(input, offset, offset + length);
            if (decrypting) {
                data = reorder(data, 4, 16);
                return super.engineDoFinal(data, 0, data.length);
            }
            return reorder(super.engineDoFinal(data, 0, data.length), 16, 4);
        }

        private static byte[] reorder(byte[] data, int from, int to) {
            try {
                return new ASN1SM2Cipher(data, from).getEncryptedBytes(to);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void keyPairsAndKeys() throws Exception {
        // These attributes ask for a key kept in device slot 3 rather than an exported one, and a
        // signature made with it must still verify.
        GenKeyAttribute deviceKey = new GenKeyAttribute();
        deviceKey.isExport = false;
        deviceKey.keyNum = 3;
        deviceKey.keyUsage = 1;
        KeyPair slotKeys = hardLib.generateKeyPair(new Mechanism("SM2", deviceKey), 256);
        assertTrue(hardLib.verify(SM3_SM2, slotKeys.getPublic(), MESSAGE, hardLib.sign(SM3_SM2, slotKeys.getPrivate(), MESSAGE)));
        assertEquals(1024, ((RSAPublicKey) rsaKeys.getPublic()).getModulus().bitLength());

        // The expected sizes are 16 bytes for SM4 and RC4 and 24 for DESede. An unsupported
        // algorithm and a null mechanism both throw.
        assertEquals(16, hardLib.generateKey(new Mechanism("SM4")).getEncoded().length);
        assertEquals(24, hardLib.generateKey(new Mechanism("DESede")).getEncoded().length);
        assertEquals(16, hardLib.generateKey(new Mechanism("RC4")).getEncoded().length);
        assertThrows(PKIException.class, () -> hardLib.generateKey(new Mechanism("AES")));
        assertThrows(PKIException.class, () -> hardLib.generateKey(null));

        byte[] keyData = new byte[16];
        // Given key bytes must come back unchanged as the key's encoding.
        assertArrayEquals(keyData, hardLib.generateKey(new Mechanism("SM4"), keyData).getEncoded());
    }

    @Test
    void signAndVerifyBytesAndStreams() throws Exception {
        for (KeyPair keys : new KeyPair[] { sm2Keys, rsaKeys }) {
            Mechanism mechanism = keys == sm2Keys ? SM3_SM2 : SHA256_RSA;
            byte[] signature = hardLib.sign(mechanism, keys.getPrivate(), MESSAGE);
            // A signature made over a stream must verify against the same bytes, and the other way
            // round.
            byte[] streamed = hardLib.sign(mechanism, keys.getPrivate(), new ByteArrayInputStream(MESSAGE));
            assertTrue(hardLib.verify(mechanism, keys.getPublic(), MESSAGE, streamed));
            assertTrue(hardLib.verify(mechanism, keys.getPublic(), new ByteArrayInputStream(MESSAGE), signature));
            assertFalse(hardLib.verify(mechanism, keys.getPublic(), "another message".getBytes(), signature));
        }

        byte[] raw = hardLib.sign(SM3_SM2, sm2Keys.getPrivate(), MESSAGE);
        // sign returns raw r || s, 64 bytes, even though the provider signs in ASN.1, while verify
        // also takes the ASN.1 form of the same signature.
        assertEquals(64, raw.length);
        assertTrue(hardLib.verify(SM3_SM2, sm2Keys.getPublic(), MESSAGE, new ASN1SM2Signature(raw).getEncoded()));
    }

    @Test
    void softwareKeysAreTakenIntoTheProvider() throws Exception {
        BCSoftLib soft = BCSoftLib.INSTANCE();
        KeyPair keys = soft.generateKeyPair(SM2, 256);
        // Software-made keys work in both directions: a signature from either library verifies
        // under the other, and HardLib can encrypt and decrypt with them.
        assertTrue(soft.verify(SM3_SM2, keys.getPublic(), MESSAGE, hardLib.sign(SM3_SM2, keys.getPrivate(), MESSAGE)));
        assertTrue(hardLib.verify(SM3_SM2, keys.getPublic(), MESSAGE, soft.sign(SM3_SM2, keys.getPrivate(), MESSAGE)));
        byte[] encrypted = hardLib.encrypt(SM2, keys.getPublic(), MESSAGE);
        assertArrayEquals(MESSAGE, hardLib.decrypt(SM2, keys.getPrivate(), encrypted));
    }

    @Test
    void signAndVerifyByHash() throws Exception {
        byte[] sm2Hash = sm2Hash((ECPublicKey) sm2Keys.getPublic(), MESSAGE);
        // signByHash takes the Z-prefixed SM3 hash from sm2Hash, so its result must verify over
        // the plain message, and a message signature must verify against that hash.
        byte[] sm2Signature = hardLib.signByHash(SM3_SM2, sm2Keys.getPrivate(), sm2Hash);
        assertTrue(hardLib.verify(SM3_SM2, sm2Keys.getPublic(), MESSAGE, sm2Signature));
        assertTrue(hardLib.verifyByHash(SM3_SM2, sm2Keys.getPublic(), sm2Hash, hardLib.sign(SM3_SM2, sm2Keys.getPrivate(), MESSAGE)));

        byte[] rsaHash = MessageDigest.getInstance("SHA-256").digest(MESSAGE);
        byte[] rsaSignature = hardLib.signByHash(SHA256_RSA, rsaKeys.getPrivate(), rsaHash);
        // PKCS#1 v1.5 RSA signing is deterministic, so signing the SHA-256 digest must give
        // exactly the bytes that signing the message gives.
        assertArrayEquals(hardLib.sign(SHA256_RSA, rsaKeys.getPrivate(), MESSAGE), rsaSignature);
        assertTrue(hardLib.verifyByHash(SHA256_RSA, rsaKeys.getPublic(), rsaHash, rsaSignature));

        byte[] wrongHash = new byte[32];
        // A 32-byte hash of different content must fail to verify for both SM2 and RSA.
        assertFalse(hardLib.verifyByHash(SM3_SM2, sm2Keys.getPublic(), wrongHash, sm2Signature));
        assertFalse(hardLib.verifyByHash(SHA256_RSA, rsaKeys.getPublic(), wrongHash, rsaSignature));
    }

    @Test
    void sm2DecryptTakesEveryLayout() throws Exception {
        byte[] encrypted = hardLib.encrypt(SM2, sm2Keys.getPublic(), MESSAGE);
        assertTrue(ASN1SM2Cipher.isASN1EncryptType(encrypted));
        // The ASN.1 ciphertext is parsed once as layout 1 and then re-emitted as layouts 1, 4 and
        // 16, and decrypt must accept all three.
        ASN1SM2Cipher cipher = new ASN1SM2Cipher(encrypted, 1);
        for (int layout : new int[] { 1, 4, 16 }) {
            assertArrayEquals(MESSAGE, hardLib.decrypt(SM2, sm2Keys.getPrivate(), cipher.getEncryptedBytes(layout)));
        }
        // 95 bytes is one short of the 64-byte C1 point plus the 32-byte C3 hash that even an
        // empty raw ciphertext has.
        assertThrows(PKIException.class, () -> hardLib.decrypt(SM2, sm2Keys.getPrivate(), new byte[95]));
    }

    @Test
    void rsaAndSymmetricEncryption() throws Exception {
        byte[] encrypted = hardLib.encrypt(RSA_PKCS1, rsaKeys.getPublic(), MESSAGE);
        assertArrayEquals(MESSAGE, hardLib.decrypt(RSA_PKCS1, rsaKeys.getPrivate(), encrypted));

        Mechanism sm4 = new Mechanism("SM4/CBC/PKCS7Padding", new byte[16]);
        Key key = hardLib.generateKey(new Mechanism("SM4"));
        byte[] sm4Encrypted = hardLib.encrypt(sm4, key, MESSAGE);
        // CBC with a fixed key and a fixed 16-byte IV is deterministic, so the two libraries must
        // produce identical ciphertext.
        assertArrayEquals(sm4Encrypted, BCSoftLib.INSTANCE().encrypt(sm4, key, MESSAGE));
        assertArrayEquals(MESSAGE, hardLib.decrypt(sm4, key, sm4Encrypted));
    }

    @Test
    void streamsAreOneMessageOfAtMost4096Bytes() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The stream methods encrypt the whole input as one SM2 message and write a single
        // ciphertext.
        hardLib.encrypt(SM2, sm2Keys.getPublic(), new ByteArrayInputStream(MESSAGE), encrypted);
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        hardLib.decrypt(SM2, sm2Keys.getPrivate(), new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
        assertArrayEquals(MESSAGE, decrypted.toByteArray());

        // A 4097-byte stream, one byte over 4096, must be refused rather than split into several
        // messages.
        assertThrows(PKIException.class, () -> hardLib.encrypt(SM2, sm2Keys.getPublic(),
                new ByteArrayInputStream(new byte[4097]), new ByteArrayOutputStream()));
    }
}
