import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.asn1.pkcs.PKCS10;

/**
 * Makes an SM2 double-certificate request in software, loads it back with its signature verified and
 * prints what it holds.
 */
public class DoubleRequest {
    public static void main(String[] args) throws Exception {
        PKCS10 generator = new PKCS10();
        generator.setDefaultSubjectDN("CN=example,O=Security,C=CN");
        byte[] request = generator.generateDoublePKCS10Request(new Mechanism("SM3withSM2"), 256);
        System.out.println(new String(request, "US-ASCII"));

        PKCS10 loaded = new PKCS10();
        loaded.setNeedVerify(true);
        loaded.load(request);
        System.out.println("verified: " + loaded.getP10RequestVerifyState());
        System.out.println("subject: " + loaded.getSubject());
        System.out.println("algorithm: " + loaded.getSignatureAlgorithm());
        System.out.println("temporary public key: " + loaded.getTemporaryPublicKeyFromAttributes(loaded.getAttributes()));
    }
}
