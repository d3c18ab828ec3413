package cfca.sadk.signature.rsa;

import java.util.Arrays;

/**
 * Checks of the content of RSA signatures.
 */
public final class RSAPackageUtil {
    private RSAPackageUtil() {
    }

    /** Whether the DigestInfo recovered from a signature is the expected one, compared as whole DER structures. */
    public static boolean isRSAHashEqual(byte[] recoveredDigestInfo, byte[] expectedDigestInfo) {
        // The comparison is byte for byte. The same hash under a differently encoded header, e.g.
        // with absent instead of NULL parameters, compares unequal.
        return Arrays.equals(recoveredDigestInfo, expectedDigestInfo);
    }
}
