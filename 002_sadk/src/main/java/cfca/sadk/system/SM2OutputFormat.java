package cfca.sadk.system;

import cfca.sadk.org.bouncycastle.asn1.ASN1Encoding;
import cfca.sadk.org.bouncycastle.asn1.sm2.ASN1SM2Signature;

import java.io.IOException;

/**
 * Conversions of an SM2 signature between raw 64-byte R||S and ASN.1; each takes either form.
 */
public final class SM2OutputFormat {
    private SM2OutputFormat() {
    }

    public static byte[] sm2FormatSigned64Bytes(byte[] signed) {
        // Malformed input throws an unchecked exception from the ASN1SM2Signature constructor.
        return new ASN1SM2Signature(signed).getRSRaw64Bytes();
    }

    public static byte[] sm2FormatSignedASN1Bytes(byte[] signed) {
        try {
            // The IOException is made unchecked so callers handle one kind of failure.
            return new ASN1SM2Signature(signed).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalArgumentException("sm2FormatSignedASN1Bytes failure", e);
        }
    }
}
