package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;

import java.security.PublicKey;

/**
 * Signature checks through a session.
 */
public class Signature {
    /** Verifies a PKCS#1-style signature (not enveloped) of the message with the named mechanism. */
    public boolean p1VerifyMessage(String mechanismType, byte[] sourceData, byte[] signature, PublicKey publicKey,
            Session session) throws PKIException {
        // Only the type name reaches the session; no other Mechanism settings can be passed this
        // way.
        return session.verify(new Mechanism(mechanismType), publicKey, sourceData, signature);
    }
}
