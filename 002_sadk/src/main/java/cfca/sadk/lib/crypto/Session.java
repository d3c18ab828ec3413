package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A crypto library or device that keys are made and used in: software (BCSoftLib), a card (CardLib) or a
 * hardware security module (HardLib). SM2 signatures come out as 64-byte R||S; verification takes that form
 * and the ASN.1 one.
 */
public interface Session {
    KeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException;

    /**
     * For SM2 the result is 64 bytes of R||S, not ASN.1.
     */
    byte[] sign(Mechanism mechanism, PrivateKey priKey, byte[] sourceData) throws PKIException;

    boolean verify(Mechanism mechanism, PublicKey pubKey, byte[] sourceData, byte[] signData) throws PKIException;

    /** Signs a hash made by the caller: for SM2 with SM3 the SM3 hash of Z||M, for RSA the message digest. */
    byte[] signByHash(Mechanism mechanism, PrivateKey priKey, byte[] hashValue) throws PKIException;

    /**
     * hashValue must be made the same way as for signByHash.
     */
    boolean verifyByHash(Mechanism mechanism, PublicKey pubKey, byte[] hashValue, byte[] signData) throws PKIException;

    /** The public key of the encryption key pair the device holds inside. */
    PublicKey exportEncPublicKey() throws Exception;
}
