package cfca.sadk.util;

/**
 * Base64 of bytes to bytes; decoding skips whitespace such as line breaks.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        // The result is a single Base64 string with no line breaks inserted.
        return cfca.sadk.org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] base64Data) {
        return cfca.sadk.org.bouncycastle.util.encoders.Base64.decode(base64Data);
    }
}
