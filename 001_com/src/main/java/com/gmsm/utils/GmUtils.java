package com.gmsm.utils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2, SM3 and SM4 on raw keys: a private key is its 32-byte scalar, a public key its 64-byte X||Y.
 * SM2 signatures use SM3 with the default user ID and are DER-encoded; SM2 ciphertext is C1C3C2.
 */
public class GmUtils {
    /**
     * One curve and domain shared by every key and call here.
     */
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE);

    public static byte[] sm3Hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // SM3 digests are 32 bytes.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * X||Y of the public key that belongs to the private key, without the 0x04 prefix.
     */
    public static byte[] priToPubKey(byte[] privateKey) {
        // The scalar is read unsigned. Normalizing gives affine coordinates before encoding. The
        // uncompressed encoding is 65 bytes, 04||X||Y, and the copy drops the 04 to leave 64.
        byte[] point = SM2_CURVE.getG().multiply(new BigInteger(1, privateKey)).normalize().getEncoded(false);
        return Arrays.copyOfRange(point, 1, point.length);
    }

    public static byte[] sm2Sign(byte[] privateKey, byte[] data) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        // Signing draws a fresh random nonce, so two signatures over the same data differ yet both
        // verify.
        signer.init(true, new ParametersWithRandom(privateParameters(privateKey), new SecureRandom()));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    public static boolean sm2Verify(byte[] publicKey, byte[] data, byte[] signature) {
        SM2Signer signer = new SM2Signer();
        // The 0x04 prefix is put back so decodePoint reads the 64 bytes as an uncompressed point.
        // A wrong length or a point off the curve makes this throw rather than return false.
        signer.init(false, new ECPublicKeyParameters(SM2_CURVE.getCurve().decodePoint(Arrays.prepend(publicKey, (byte) 0x04)), SM2_DOMAIN));
        signer.update(data, 0, data.length);
        return signer.verifySignature(signature);
    }

    public static byte[] sm2Decrypt(byte[] privateKey, byte[] cipher) throws InvalidCipherTextException {
        // The mode must match the encrypting side; PrivacyPolicyStoreTest encrypts in C1C3C2 too.
        // A wrong key fails the C3 check, and processBlock throws.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateParameters(privateKey));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    /**
     * SM4-ECB with PKCS#7 padding; the key is hex and the data is the Base64 text of the ciphertext.
     */
    public static byte[] sm4Decrypt(String hexKey, byte[] data) throws InvalidCipherTextException {
        // The bytes are Base64 text and are decoded to the raw ciphertext first.
        byte[] cipher = Base64.getDecoder().decode(data);
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
        sm4.init(false, new KeyParameter(Hex.decode(hexKey)));
        // getOutputSize is an upper bound. Padding removal shortens the result, so only len bytes
        // are kept: 32 cipher bytes holding 20 plaintext bytes give len 20.
        byte[] out = new byte[sm4.getOutputSize(cipher.length)];
        int len = sm4.processBytes(cipher, 0, cipher.length, out, 0);
        // doFinal strips the padding. Bad padding, often the sign of a wrong key, throws here.
        len += sm4.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    /**
     * The scalar is read unsigned, so a first byte of 0x80 or more stays positive.
     */
    private static ECPrivateKeyParameters privateParameters(byte[] privateKey) {
        return new ECPrivateKeyParameters(new BigInteger(1, privateKey), SM2_DOMAIN);
    }
}
