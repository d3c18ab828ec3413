/*
 * Checked exception for PKI failures that puts an optional error code in front of its message.
 */
package cfca.sadk.algorithm.common;

/**
 * The checked exception of every PKI operation, optionally with an error code.
 */
public class PKIException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final String INIT = "8101";

    public static final String INIT_DES = "initialize the crypto library failed";

    public PKIException(String message) {
        this(null, message, null);
    }

    public PKIException(String message, Throwable cause) {
        this(null, message, cause);
    }

    public PKIException(String errCode, String message, Throwable cause) {
        // With a code the message is code, colon, message, e.g. "8101: initialize the crypto
        // library failed"; a null code leaves the message as given.
        super(errCode == null ? message : errCode + ": " + message, cause);
    }
}
