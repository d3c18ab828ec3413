package cfca.sadk.algorithm.common;

/**
 * Key-generation parameter of a {@link Mechanism}: whether the key pair may leave the device, and if not,
 * the device slot that keeps it and its usage (1 = signing, 2 = encryption).
 */
public class GenKeyAttribute {
    /**
     * Keys are exportable by default, so keyNum and keyUsage only matter when this is false.
     */
    public boolean isExport = true;

    public int keyNum;

    /**
     * The default usage is 2, encryption.
     */
    public int keyUsage = 2;
}
