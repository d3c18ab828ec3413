/*
 * Parses an SM2 ciphertext from bytes in a given layout into its four parts, and writes it back in
 * any layout, so one ciphertext can move between the ASN.1 form and the two raw orders. The
 * coordinates are kept as unsigned integers and are padded again to 32 bytes on output, while C3
 * and C2 are kept as bytes. isASN1EncryptType detects the ASN.1 form by trying to parse it.
 */
package cfca.sadk.org.bouncycastle.asn1.sm2;

import cfca.sadk.org.bouncycastle.asn1.ASN1Encodable;
import cfca.sadk.org.bouncycastle.asn1.ASN1Encoding;
import cfca.sadk.org.bouncycastle.asn1.ASN1Integer;
import cfca.sadk.org.bouncycastle.asn1.ASN1Object;
import cfca.sadk.org.bouncycastle.asn1.ASN1OctetString;
import cfca.sadk.org.bouncycastle.asn1.ASN1Primitive;
import cfca.sadk.org.bouncycastle.asn1.ASN1Sequence;
import cfca.sadk.org.bouncycastle.asn1.DEROctetString;
import cfca.sadk.org.bouncycastle.asn1.DERSequence;
import cfca.sadk.org.bouncycastle.util.Arrays;
import cfca.sadk.org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An SM2 ciphertext: the point C1 = (x, y), the 32-byte SM3 hash C3 and the encrypted message C2, in one of
 * three layouts: 1 = SEQUENCE { INTEGER x, INTEGER y, OCTET STRING C3, OCTET STRING C2 }; 4 = x||y||C3||C2
 * raw; 16 = x||y||C2||C3 raw. The raw layouts carry x and y as 32 bytes each, without the 0x04 lead byte.
 */
public class ASN1SM2Cipher extends ASN1Object {
    private final BigInteger x;

    private final BigInteger y;

    private final byte[] c3;

    private final byte[] c2;

    public ASN1SM2Cipher(byte[] encrypted, int formatType) {
        if (formatType == 1) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(encrypted);
            if (sequence.size() != 4) {
                throw new IllegalArgumentException("SM2 ciphertext: SEQUENCE of 4 expected");
            }
            // getPositiveValue reads the INTEGER as unsigned, so the leading zero byte that DER
            // adds before a high first bit does not change the value.
            x = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue();
            y = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue();
            c3 = ASN1OctetString.getInstance(sequence.getObjectAt(2)).getOctets();
            c2 = ASN1OctetString.getInstance(sequence.getObjectAt(3)).getOctets();
            // Only C3 is length-checked; C2 may be of any length, including empty.
            if (c3.length != 32) {
                throw new IllegalArgumentException("SM2 ciphertext: C3 of 32 bytes expected");
            }
        } else if (formatType == 4 || formatType == 16) {
            x = new BigInteger(1, Arrays.copyOfRange(encrypted, 0, 32));
            y = new BigInteger(1, Arrays.copyOfRange(encrypted, 32, 64));
            // In layout 4, C3 follows the point at offset 64; in layout 16, it is the last 32
            // bytes. E.g. for 100 bytes in layout 16, C2 is bytes 64 to 68 and C3 is bytes 68 to
            // 100.
            int c3Offset = formatType == 4 ? 64 : encrypted.length - 32;
            c3 = Arrays.copyOfRange(encrypted, c3Offset, c3Offset + 32);
            c2 = Arrays.copyOfRange(encrypted, formatType == 4 ? 96 : 64, formatType == 4 ? encrypted.length : c3Offset);
        } else {
            throw new IllegalArgumentException("SM2 ciphertext: unknown format type " + formatType);
        }
    }

    public byte[] getEncryptedBytes(int formatType) throws IOException {
        if (formatType == 1) {
            return getEncoded(ASN1Encoding.DER);
        }
        // Each coordinate is padded with leading zeros to 32 bytes, so the raw output is 96 bytes
        // plus the length of C2.
        byte[] c1 = Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, x), BigIntegers.asUnsignedByteArray(32, y));
        if (formatType == 4) {
            return Arrays.concatenate(c1, c3, c2);
        } else if (formatType == 16) {
            return Arrays.concatenate(c1, c2, c3);
        }
        throw new IllegalArgumentException("SM2 ciphertext: unknown format type " + formatType);
    }

    /** Whether the bytes are a ciphertext in the ASN.1 layout. */
    public static boolean isASN1EncryptType(byte[] encrypted) {
        try {
            // Any failure to parse, including a wrong element count or a C3 that is not 32 bytes,
            // counts as not ASN.1.
            new ASN1SM2Cipher(encrypted, 1);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERSequence(new ASN1Encodable[] { new ASN1Integer(x), new ASN1Integer(y), new DEROctetString(c3),
                new DEROctetString(c2) });
    }
}
