package cfca.sadk.algorithm.sm2;

import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.sm.SM2Params;
import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.org.bouncycastle.jce.spec.ECPublicKeySpec;
import cfca.sadk.org.bouncycastle.util.Arrays;

/**
 * An SM2 public key on the curve sm2p256v1.
 */
public class SM2PublicKey extends BCECPublicKey {
    private static final long serialVersionUID = 1L;

    /** From the 65-byte uncompressed point 04||X||Y. */
    public SM2PublicKey(byte[] encodedPoint) {
        // decodePoint rejects bytes that are not a point on sm2p256v1; it also accepts the 33-byte
        // compressed form.
        super("EC", new ECPublicKeySpec(SM2Params.sm2ParameterSpec.getCurve().decodePoint(encodedPoint),
                SM2Params.sm2ParameterSpec), BouncyCastleProvider.CONFIGURATION);
    }

    /** From the 32-byte coordinates X and Y. */
    public SM2PublicKey(byte[] x, byte[] y) {
        // Short coordinates are not padded: X and Y must each be 32 bytes, so that 1 + 32 + 32 =
        // 65.
        this(Arrays.concatenate(new byte[] { 4 }, x, y));
    }
}
