package cfca.sadk.algorithm.common;

import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * PKCS object identifiers: BouncyCastle's, and the request attribute that carries the temporary public key
 * of a double-certificate request.
 */
public interface PKCSObjectIdentifiers extends cfca.sadk.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {
    /**
     * The key under which a double-certificate request's attributes hold the temporary public key.
     */
    ASN1ObjectIdentifier pkcs_9_at_tempPublicKey = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1");
}
