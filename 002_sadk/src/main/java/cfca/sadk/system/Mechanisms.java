package cfca.sadk.system;

import cfca.sadk.algorithm.common.GMObjectIdentifiers;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCSObjectIdentifiers;
import cfca.sadk.algorithm.common.X9ObjectIdentifiers;
import cfca.sadk.org.bouncycastle.asn1.ASN1Encodable;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Key types of mechanisms and of encoded public keys.
 */
public final class Mechanisms {
    private Mechanisms() {
    }

    /**
     * "SM2", "RSA" or "ECC" for a signature, cipher or key mechanism (e.g. "SM3withSM2", "RSA/ECB/PKCS1PADDING",
     * "SHA256withECDSA", "ECC"); null for any other.
     */
    public static String getKeyType(Mechanism mechanism) {
        // Matching ignores case and is by substring, e.g. "sm3withsm2" gives SM2.
        String type = mechanism.getMechanismType().toUpperCase();
        // SM2 is tested first, so a name holding both SM2 and RSA counts as SM2.
        if (type.contains("SM2")) {
            return "SM2";
        } else if (type.contains("RSA")) {
            return "RSA";
        } else if (type.endsWith("ECDSA") || type.equals("ECC") || type.equals("EC")) {
            return "ECC";
        }
        return null;
    }

    public static boolean isSM2Type(Mechanism mechanism) {
        return "SM2".equals(getKeyType(mechanism));
    }

    public static boolean isSM2WithSM3(Mechanism mechanism) {
        // Only this exact name, ignoring case, matches; other SM2 mechanisms give false.
        return "SM3withSM2".equalsIgnoreCase(mechanism.getMechanismType());
    }

    /** SM2 key algorithm, or id-ecPublicKey on the SM2 curve. */
    public static boolean isSM2PublicKey(AlgorithmIdentifier algorithm) {
        ASN1ObjectIdentifier oid = algorithm.getAlgorithm();
        ASN1Encodable curve = algorithm.getParameters();
        // && binds tighter than ||, so the curve is checked only for id-ecPublicKey. The SM2 OIDs
        // match with any parameters.
        return GMObjectIdentifiers.sm2.equals(oid) || GMObjectIdentifiers.sm2_old.equals(oid)
                || X9ObjectIdentifiers.id_ecPublicKey.equals(oid)
                        && (X9ObjectIdentifiers.sm2PubKey.equals(curve) || X9ObjectIdentifiers.sm2PubKey_OLD.equals(curve));
    }

    public static boolean isRSAPublicKey(AlgorithmIdentifier algorithm) {
        return PKCSObjectIdentifiers.rsaEncryption.equals(algorithm.getAlgorithm());
    }

    /** id-ecPublicKey on any curve but SM2's. */
    public static boolean isECCPublicKey(AlgorithmIdentifier algorithm) {
        // An id-ecPublicKey on the SM2 curve is therefore SM2, never ECC.
        return X9ObjectIdentifiers.id_ecPublicKey.equals(algorithm.getAlgorithm()) && !isSM2PublicKey(algorithm);
    }
}
