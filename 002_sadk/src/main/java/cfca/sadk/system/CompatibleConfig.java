package cfca.sadk.system;

/**
 * Library-wide settings, read when they are used. Output-format codes of SM2 ciphertext are those of
 * {@code ASN1SM2Cipher}: 1 = C1C3C2 in ASN.1, 4 = C1C3C2 raw, 16 = C1C2C3 raw.
 */
public final class CompatibleConfig {
    /** Format of the SM2 signature in a generated PKCS#10 request: 0x01 = ASN.1, 0x02 = raw R||S. */
    public static int P10RequestFormatSignedBytes = 0x01;

    /** Whether HardLib probes the ciphertext layout of its provider instead of trusting the next setting. */
    public static boolean SM2CheckHardLibOriginEncryptOutFormat = true;

    /** The ciphertext layout the hardware provider uses. */
    public static int SM2HardLibOriginEncryptOutFormat = 1;

    /** The ciphertext layout SM2 encryption hands to its caller. */
    public static int SM2OutputFormatEncryptedBytes = 1;

    /**
     * The settings are static fields shared by every caller in the JVM, so a change applies to all
     * sessions at once.
     */
    private CompatibleConfig() {
    }
}
