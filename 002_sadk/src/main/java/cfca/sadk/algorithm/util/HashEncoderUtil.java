package cfca.sadk.algorithm.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.asn1.ASN1Encoding;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.DERNull;
import cfca.sadk.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.DigestInfo;
import cfca.sadk.org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import cfca.sadk.org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * The DER DigestInfo of a hash, as an RSA signature (PKCS#1 v1.5) carries it.
 */
public final class HashEncoderUtil {
    private HashEncoderUtil() {
    }

    /**
     * The hash is named by the mechanism's type name.
     */
    public static byte[] derEncoder(Mechanism mechanism, byte[] hashValue) throws PKIException {
        return derEncoder(mechanism.getMechanismType(), hashValue);
    }

    /** @param mechanismType a signature mechanism such as "SHA256withRSA"; its digest names the hash */
    public static byte[] derEncoder(String mechanismType, byte[] hashValue) throws PKIException {
        // For SHA-256 the 32-byte hash follows a 19-byte header, giving 51 bytes. The hash length
        // is not checked against the digest.
        try {
            // The signature name maps to its AlgorithmIdentifier and that to its digest's, e.g.
            // SHA256withRSA to SHA-256. An unknown name fails here and is reported as
            // PKIException.
            ASN1ObjectIdentifier digestOid = new DefaultDigestAlgorithmIdentifierFinder()
                    .find(new DefaultSignatureAlgorithmIdentifierFinder().find(mechanismType)).getAlgorithm();
            // PKCS#1 writes the digest's parameters as NULL.
            return new DigestInfo(new AlgorithmIdentifier(digestOid, DERNull.INSTANCE), hashValue)
                    .getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PKIException("derEncoder failure: mechanism=" + mechanismType, e);
        }
    }
}
