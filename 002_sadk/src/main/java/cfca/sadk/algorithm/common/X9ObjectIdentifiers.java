package cfca.sadk.algorithm.common;

import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * X9.62 object identifiers: BouncyCastle's, and the SM2 curve as the parameter of id-ecPublicKey.
 */
public interface X9ObjectIdentifiers extends cfca.sadk.org.bouncycastle.asn1.x9.X9ObjectIdentifiers {
    /**
     * The same OID objects as GMObjectIdentifiers, so comparisons agree through either interface.
     */
    ASN1ObjectIdentifier sm2PubKey = GMObjectIdentifiers.sm2;

    ASN1ObjectIdentifier sm2PubKey_OLD = GMObjectIdentifiers.sm2_old;
}
