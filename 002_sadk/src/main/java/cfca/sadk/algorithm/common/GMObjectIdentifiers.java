package cfca.sadk.algorithm.common;

import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * GM/T object identifiers: BouncyCastle's, and the SM2 key algorithm under its current and its old arc.
 */
public interface GMObjectIdentifiers extends cfca.sadk.org.bouncycastle.asn1.gm.GMObjectIdentifiers {
    /**
     * The SM2 key algorithm OID is the sm2p256v1 curve OID.
     */
    ASN1ObjectIdentifier sm2 = sm2p256v1;

    /**
     * A key carrying this older OID is SM2 too.
     */
    ASN1ObjectIdentifier sm2_old = new ASN1ObjectIdentifier("1.2.156.197.1.301");
}
