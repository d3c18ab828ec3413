/*
 * Performs key generation, signing, verification and symmetric encryption in software through one
 * shared BouncyCastle provider object, reached through the singleton INSTANCE() or through
 * subclasses. Each operation looks up the algorithm by the mechanism's name, runs it, and wraps
 * provider errors in a PKIException that names the mechanism. sign turns the provider's ASN.1 SM2
 * signatures into raw R||S, and verify turns either form back into ASN.1 for the provider. The
 * hash-based operations and the export of the encryption key are not offered here.
 */
package cfca.sadk.lib.crypto.bcsoft;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.sm.SM2Params;
import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.system.SM2OutputFormat;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The software session, on BouncyCastle: RSA, SM2 and ECC key pairs and signatures, and symmetric ciphers
 * named by their transformation (e.g. "SM4/CBC/PKCS7Padding", with the IV as the mechanism's parameter).
 */
public class BCSoftLib implements Session {
    /**
     * One provider object serves every call, and it is passed explicitly, so lookups do not depend
     * on the providers registered with the JVM.
     */
    private static final Provider PROVIDER = new BouncyCastleProvider();

    private static final BCSoftLib INSTANCE = new BCSoftLib();

    /**
     * Protected so that subclasses can extend the software operations.
     */
    protected BCSoftLib() {
    }

    public static BCSoftLib INSTANCE() {
        return INSTANCE;
    }

    /** An SM2 key pair is on sm2p256v1; an ECC one on the mechanism's curve, or of keyLength bits if it names none. */
    public KeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException {
        // The key type comes from the mechanism name, e.g. "SM3withSM2" gives SM2 and
        // "SHA256withRSA" gives RSA; keyLength matters only for RSA and for ECC without a curve
        // name.
        String keyType = Mechanisms.getKeyType(mechanism);
        try {
            KeyPairGenerator generator;
            if ("RSA".equals(keyType)) {
                generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
                generator.initialize(keyLength);
            } else if ("SM2".equals(keyType)) {
                generator = KeyPairGenerator.getInstance("EC", PROVIDER);
                // SM2 ignores keyLength: the curve parameters fix the size at 256 bits.
                generator.initialize(SM2Params.sm2ParameterSpec);
            } else if ("ECC".equals(keyType)) {
                generator = KeyPairGenerator.getInstance("EC", PROVIDER);
                if (mechanism.getCurveName() == null) {
                    // Without a curve name, the provider chooses a named curve of that field size.
                    generator.initialize(keyLength);
                } else {
                    generator.initialize(new ECGenParameterSpec(mechanism.getCurveName()));
                }
            } else {
                throw new PKIException("generateKeyPair failure: unsupported key type " + mechanism.getMechanismType());
            }
            return generator.generateKeyPair();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PKIException("generateKeyPair failure: " + mechanism.getMechanismType(), e);
        }
    }

    public byte[] sign(Mechanism mechanism, PrivateKey priKey, byte[] sourceData) throws PKIException {
        try {
            Signature signature = Signature.getInstance(mechanism.getMechanismType(), PROVIDER);
            signature.initSign(priKey);
            signature.update(sourceData);
            // The provider returns SM2 signatures as the ASN.1 SEQUENCE { r, s }; they are
            // converted to 64-byte R||S, with each value padded to 32 bytes.
            byte[] signData = signature.sign();
            return Mechanisms.isSM2Type(mechanism) ? SM2OutputFormat.sm2FormatSigned64Bytes(signData) : signData;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PKIException("sign failure: " + mechanism.getMechanismType(), e);
        }
    }

    public boolean verify(Mechanism mechanism, PublicKey pubKey, byte[] sourceData, byte[] signData)
            throws PKIException {
        try {
            Signature signature = Signature.getInstance(mechanism.getMechanismType(), PROVIDER);
            signature.initVerify(pubKey);
            signature.update(sourceData);
            // The provider verifies only the ASN.1 form, so a 64-byte raw signature is re-encoded
            // first; any other input is parsed as ASN.1 and re-encoded as DER.
            return signature.verify(
                    Mechanisms.isSM2Type(mechanism) ? SM2OutputFormat.sm2FormatSignedASN1Bytes(signData) : signData);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PKIException("verify failure: " + mechanism.getMechanismType(), e);
        }
    }

    public byte[] signByHash(Mechanism mechanism, PrivateKey priKey, byte[] hashValue) throws PKIException {
        // Always throws: this session offers no hash-only signing.
        throw new PKIException("signByHash failure: not support BCSoftLib!");
    }

    public boolean verifyByHash(Mechanism mechanism, PublicKey pubKey, byte[] hashValue, byte[] signData)
            throws PKIException {
        throw new PKIException("verifyByHash failure: not support BCSoftLib!");
    }

    public PublicKey exportEncPublicKey() throws Exception {
        throw new PKIException("exportEncPublicKey failure: not support BCSoftLib!");
    }

    public byte[] encrypt(Mechanism mechanism, Key key, byte[] sourceData) throws PKIException {
        return crypt(Cipher.ENCRYPT_MODE, mechanism, key, sourceData);
    }

    public byte[] decrypt(Mechanism mechanism, Key key, byte[] encryptData) throws PKIException {
        return crypt(Cipher.DECRYPT_MODE, mechanism, key, encryptData);
    }

    /** Encrypts all of in to out; neither stream is closed. */
    public void encrypt(Mechanism mechanism, Key key, InputStream in, OutputStream out) throws PKIException {
        crypt(Cipher.ENCRYPT_MODE, mechanism, key, in, out);
    }

    /** Decrypts all of in to out; neither stream is closed. */
    public void decrypt(Mechanism mechanism, Key key, InputStream in, OutputStream out) throws PKIException {
        crypt(Cipher.DECRYPT_MODE, mechanism, key, in, out);
    }

    private byte[] crypt(int mode, Mechanism mechanism, Key key, byte[] data) throws PKIException {
        try {
            // The whole input goes through one doFinal, so padding is added or removed within this
            // call.
            return cipher(mode, mechanism, key).doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new PKIException("crypt failure: " + mechanism.getMechanismType(), e);
        }
    }

    private void crypt(int mode, Mechanism mechanism, Key key, InputStream in, OutputStream out) throws PKIException {
        try {
            Cipher cipher = cipher(mode, mechanism, key);
            byte[] buffer = new byte[4096];
            int length;
            // Reads 4096 bytes at a time; update may hold back the bytes of a partial block and
            // then returns null, so only non-null output is written.
            while ((length = in.read(buffer)) > 0) {
                byte[] part = cipher.update(buffer, 0, length);
                if (part != null) {
                    out.write(part);
                }
            }
            // doFinal flushes the buffered remainder and the padding, so it must come after the
            // last update.
            out.write(cipher.doFinal());
        } catch (Exception e) {
            throw new PKIException("crypt stream failure: " + mechanism.getMechanismType(), e);
        }
    }

    private Cipher cipher(int mode, Mechanism mechanism, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(mechanism.getMechanismType(), PROVIDER);
        // A byte[] parameter is used as the IV, e.g. for CBC; with any other parameter, or none,
        // the cipher is given only the mode and the key.
        if (mechanism.getParam() instanceof byte[]) {
            cipher.init(mode, key, new IvParameterSpec((byte[]) mechanism.getParam()));
        } else {
            cipher.init(mode, key);
        }
        return cipher;
    }
}
