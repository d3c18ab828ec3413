package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;

import java.security.Key;
import java.security.KeyPair;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key pairs through a session, and symmetric keys from their bytes.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static KeyPair generateKeyPair(Mechanism mechanism, int keyLength, Session session) throws PKIException {
        return session.generateKeyPair(mechanism, keyLength);
    }

    /** An SM4 or RC4 key of 16 bytes, or a DESede key of 24. */
    public static Key generateKey(Mechanism mechanism, byte[] keyData) throws PKIException {
        String type = mechanism.getMechanismType();
        // Any other mechanism type maps to 0, which the next check refuses.
        int length = "DESede".equals(type) ? 24 : "SM4".equals(type) || "RC4".equals(type) ? 16 : 0;
        if (length == 0) {
            throw new PKIException("generateKey failure: unsupported key type " + type);
        }
        // Null and wrong-length bytes are refused here, so SecretKeySpec never sees them.
        if (keyData == null || keyData.length != length) {
            throw new PKIException("generateKey failure: a " + type + " key has " + length + " bytes");
        }
        return new SecretKeySpec(keyData, type);
    }
}
