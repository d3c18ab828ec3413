package cfca.sadk.algorithm.common;

/**
 * An algorithm as sessions take it: its name (e.g. "SM3withSM2", "SHA256withRSA", "SM2", "RSA", "ECC",
 * "SM4/CBC/PKCS7Padding"), an optional parameter (a {@link GenKeyAttribute} for key generation, an IV for
 * symmetric ciphers) and, for ECC keys, a curve name.
 */
public class Mechanism {
    private final String mechanismType;

    private final Object param;

    private final String curveName;

    public Mechanism(String mechanismType) {
        // No parameter and no curve name.
        this(mechanismType, null);
    }

    public Mechanism(String mechanismType, Object param) {
        // The curve name is left null.
        this(mechanismType, param, null);
    }

    public Mechanism(String mechanismType, Object param, String curveName) {
        this.mechanismType = mechanismType;
        this.param = param;
        this.curveName = curveName;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    /**
     * Callers cast this to what the mechanism expects: a GenKeyAttribute for key generation, an IV
     * for a symmetric cipher.
     */
    public Object getParam() {
        return param;
    }

    public String getCurveName() {
        // Null unless given; only ECC keys use it.
        return curveName;
    }
}
