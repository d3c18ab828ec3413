/*
 * Stand-in for the JCE provider of the hardware security module that HardLib (002_sadk) loads when given
 * no provider path. No device is here: keys are made and held in software, and BouncyCastle does the work.
 * It registers only what HardLib asks the provider for.
 */
package com.sansec.jce.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.ec.GMCipherSpi;
import org.bouncycastle.jcajce.provider.asymmetric.ec.GMSignatureSpi;
import org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SwxaProvider extends Provider {
    private static final Provider BOUNCY_CASTLE = new BouncyCastleProvider();

    public SwxaProvider() {
        super("SwxaStandIn", "1.0", "Stand-in for a hardware security module's JCE provider");
        put("KeyPairGenerator.SM2", SM2KeyPairGenerator.class.getName());
        put("KeyPairGenerator.RSA", RSAKeyPairGenerator.class.getName());
        put("KeyFactory.SM2", KeyFactorySpi.EC.class.getName());
        put("Signature.SM2", SM2HashSignature.class.getName());
        put("Signature.SM3withSM2", GMSignatureSpi.sm3WithSM2.class.getName());
        for (Class<?> rsa : new Class<?>[] {DigestSignatureSpi.MD5.class, DigestSignatureSpi.SHA1.class,
                DigestSignatureSpi.SHA224.class, DigestSignatureSpi.SHA256.class, DigestSignatureSpi.SHA384.class,
                DigestSignatureSpi.SHA512.class}) {
            put("Signature." + rsa.getSimpleName() + "withRSA", rsa.getName());
        }
        put("Cipher.SM2", SM2Cipher.class.getName());
        put("Cipher.RSA/ECB/PKCS1PADDING", CipherSpi.PKCS1v1_5Padding.class.getName());
    }

    /** SM2 key pairs on sm2p256v1, whatever size or key slot is asked for. */
    public static class SM2KeyPairGenerator extends KeyPairGeneratorSpi {
        private final KeyPairGenerator generator;

        public SM2KeyPairGenerator() throws GeneralSecurityException {
            generator = KeyPairGenerator.getInstance("EC", BOUNCY_CASTLE);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public KeyPair generateKeyPair() {
            return generator.generateKeyPair();
        }
    }

    /**
     * RSA key pairs of the size asked for. A key the device would keep is asked for by a slot number and
     * usage flag from bit 16 up, with no size: it gets 2048 bits.
     */
    public static class RSAKeyPairGenerator extends KeyPairGeneratorSpi {
        private final KeyPairGenerator generator;

        public RSAKeyPairGenerator() throws GeneralSecurityException {
            generator = KeyPairGenerator.getInstance("RSA", BOUNCY_CASTLE);
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            generator.initialize((keysize & 0xFFFF) == 0 ? 2048 : keysize, random);
        }

        @Override
        public KeyPair generateKeyPair() {
            return generator.generateKeyPair();
        }
    }

    /** SM2 signature of a 32-byte hash the caller has made (SM3 of Z and the message), in ASN.1. */
    public static class SM2HashSignature extends GMSignatureSpi {
        public SM2HashSignature() {
            super(new SM2Signer(new NullDigest()) {
                // Without a digest the signer hands on Z's input followed by the data: the hash is its end.
                @Override
                protected BigInteger calculateE(BigInteger n, byte[] message) {
                    return new BigInteger(1, Arrays.copyOfRange(message, message.length - 32, message.length));
                }
            });
        }
    }

    /** SM2 encryption whose ciphertext is C1 (without its 0x04) || C2 || C3. */
    public static class SM2Cipher extends GMCipherSpi.SM2 {
        protected boolean decrypting;

        @Override
        public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            decrypting = opmode == Cipher.DECRYPT_MODE;
            super.engineInit(opmode, key, params, random);
        }

        @Override
        public byte[] engineDoFinal(byte[] input, int offset, int length)
                throws IllegalBlockSizeException, BadPaddingException {
            if (decrypting) {
                byte[] withPoint = new byte[length + 1];
                withPoint[0] = 0x04;
                System.arraycopy(input, offset, withPoint, 1, length);
                return super.engineDoFinal(withPoint, 0, withPoint.length);
            }
            byte[] encrypted = super.engineDoFinal(input, offset, length);
            return Arrays.copyOfRange(encrypted, 1, encrypted.length);
        }
    }
}
