import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.asn1.pkcs.PKCS10;
import cfca.sadk.lib.crypto.hard.HardLib;

import java.security.KeyPair;

/**
 * Makes an SM2 double-certificate request in software, loads it back with its signature verified and
 * prints what it holds; then signs the request with a key of the crypto device (HardLib) and verifies it.
 */
public class DoubleRequest {
    public static void main(String[] args) throws Exception {
        PKCS10 generator = new PKCS10();
        generator.setDefaultSubjectDN("CN=example,O=Security,C=CN");
        // 256 is the SM2 key size in bits.
        byte[] request = generator.generateDoublePKCS10Request(new Mechanism("SM3withSM2"), 256);
        System.out.println(new String(request, "US-ASCII"));

        PKCS10 loaded = new PKCS10();
        // Set before load so that load checks the request's signature; the result is read back
        // below.
        loaded.setNeedVerify(true);
        loaded.load(request);
        System.out.println("verified: " + loaded.getP10RequestVerifyState());
        System.out.println("subject: " + loaded.getSubject());
        System.out.println("algorithm: " + loaded.getSignatureAlgorithm());
        System.out.println("temporary public key: " + loaded.getTemporaryPublicKeyFromAttributes(loaded.getAttributes()));

        HardLib device = new HardLib(null);
        // The key pair is generated by the device.
        KeyPair keys = device.generateKeyPair(new Mechanism("SM2"), 256);
        // The device key signs the whole request, and its own public key verifies it. This checks
        // the device, not the request's embedded signature.
        byte[] signature = device.sign(new Mechanism("SM3withSM2"), keys.getPrivate(), request);
        System.out.println("HardLib (" + device.getProviderName() + ") signature verified: "
                + device.verify(new Mechanism("SM3withSM2"), keys.getPublic(), request, signature));
    }
}
