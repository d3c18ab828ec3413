package cfca.sadk.algorithm.common;

import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Signature algorithms that requests may carry.
 */
public final class MechanismKit {
    /** Signature-algorithm OID to the mechanism name that sessions sign and verify with. */
    public static final Map<ASN1ObjectIdentifier, String> OIDALGMap = new HashMap<>();

    static {
        // Each name is mapped through BouncyCastle's finder, and only the OID of the
        // AlgorithmIdentifier is kept.
        DefaultSignatureAlgorithmIdentifierFinder finder = new DefaultSignatureAlgorithmIdentifierFinder();
        for (String name : new String[] { "SM3withSM2", "SHA1withRSA", "SHA256withRSA", "SHA384withRSA",
                "SHA512withRSA", "SHA1withECDSA", "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA" }) {
            // Each name has its own OID, so no entry replaces another. A name the finder does not
            // know would throw and stop the class from loading.
            OIDALGMap.put(finder.find(name).getAlgorithm(), name);
        }
    }

    /**
     * Only the static map is used, so the class is never instantiated.
     */
    private MechanismKit() {
    }
}
