package cfca.sadk.system.global;

/**
 * Settings of PKCS#10 request handling.
 */
public final class P10RequestContextConfig {
    /**
     * This is a final constant, so verification is always on.
     */
    private static final boolean p10RequestVerifyState = true;

    private P10RequestContextConfig() {
    }

    /** Whether a loaded request has its signature verified; new PKCS10 instances start from it. */
    public static boolean getP10RequestVerifyState() {
        return p10RequestVerifyState;
    }
}
