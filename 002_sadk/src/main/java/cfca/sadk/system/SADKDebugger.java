package cfca.sadk.system;

import cfca.sadk.org.bouncycastle.util.encoders.Hex;
import cfca.sadk.util.Base64;

/**
 * Text forms of values for the logs.
 */
public final class SADKDebugger {
    private SADKDebugger() {
    }

    /** Bytes as hex, anything else by its string form. */
    public static String dump(Object value) {
        // null prints as "null".
        return value instanceof byte[] ? Hex.toHexString((byte[]) value) : String.valueOf(value);
    }

    public static String dumpBase64(byte[] data) {
        // Base64 text is ASCII, so the platform charset decodes it unchanged.
        return data == null ? "null" : new String(Base64.encode(data));
    }
}
