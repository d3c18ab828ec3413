package cfca.sadk.org.bouncycastle.jcajce.provider.asymmetric.ec;

import cfca.sadk.org.bouncycastle.jce.ECNamedCurveTable;

/**
 * The named curves that ECC keys may be generated on.
 */
public final class ECCSuportedCurves {
    private ECCSuportedCurves() {
    }

    public static boolean isSupportedCurve(String curveName) {
        // The table returns null for a name it does not know.
        return ECNamedCurveTable.getParameterSpec(curveName) != null;
    }
}
