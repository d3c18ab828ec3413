package cfca.sadk.org.bouncycastle.asn1.sm2;

import cfca.sadk.org.bouncycastle.asn1.ASN1Encodable;
import cfca.sadk.org.bouncycastle.asn1.ASN1Integer;
import cfca.sadk.org.bouncycastle.asn1.ASN1Object;
import cfca.sadk.org.bouncycastle.asn1.ASN1Primitive;
import cfca.sadk.org.bouncycastle.asn1.ASN1Sequence;
import cfca.sadk.org.bouncycastle.asn1.DERSequence;
import cfca.sadk.org.bouncycastle.util.Arrays;
import cfca.sadk.org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * An SM2 signature (R, S): SEQUENCE { INTEGER r, INTEGER s } in ASN.1, or 32-byte R followed by 32-byte S raw.
 */
public class ASN1SM2Signature extends ASN1Object {
    private final BigInteger r;

    private final BigInteger s;

    /** @param signature 64 bytes of raw R||S, or the ASN.1 form */
    public ASN1SM2Signature(byte[] signature) {
        // Exactly 64 bytes is read as raw R||S; any other length is parsed as ASN.1.
        if (signature.length == 64) {
            r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32));
            s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
        } else {
            ASN1Sequence sequence = ASN1Sequence.getInstance(signature);
            r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue();
            s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue();
        }
    }

    public byte[] getRSRaw64Bytes() {
        // R and S are left-padded to 32 bytes each. A value longer than 32 bytes makes
        // asUnsignedByteArray throw.
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // A leading 0x00 is added when a value's high bit is set, e.g. 33 content bytes for an R
        // at or above 2^255.
        return new DERSequence(new ASN1Encodable[] { new ASN1Integer(r), new ASN1Integer(s) });
    }
}
