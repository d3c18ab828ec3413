/*
 * Holds the sm2p256v1 domain parameters, looked up once when the class loads and shared by SM2 key
 * generation and key decoding.
 */
package cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.sm;

import cfca.sadk.org.bouncycastle.jce.ECNamedCurveTable;
import cfca.sadk.org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * The SM2 domain parameters (curve sm2p256v1).
 */
public final class SM2Params {
    public static final ECParameterSpec sm2ParameterSpec = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    private SM2Params() {
    }
}
