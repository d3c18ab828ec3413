/*
 * Tests PKCS#10 certificate requests by generating them with SM2, RSA and ECDSA keys, loading them
 * back with signature checking on, and comparing subject, algorithm, key size and request type.
 * Double requests are checked to carry the temporary or card encryption public key. Parsing is
 * tried on DER, Base64 and PEM input, and on a request with one changed byte. Most tests hand
 * generated bytes straight to the static helper load, so every parse also re-verifies the
 * signature.
 */
package cfca.sadk.asn1.pkcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.lib.crypto.card.CardLib;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.sadk.org.bouncycastle.asn1.x500.X500Name;
import cfca.sadk.system.SM2OutputFormat;
import cfca.sadk.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PKCS10Test {
    private static final String SUBJECT = "CN=certRequisition,O=Demo Test CA,C=CN";

    private static final Mechanism SM2 = new Mechanism("SM3withSM2");

    private static final Mechanism RSA = new Mechanism("SHA256withRSA");

    /**
     * Turning on needVerify before load makes load check the request's own signature, so a request
     * that loads here is also validly signed.
     */
    private static PKCS10 load(byte[] request) throws PKIException {
        PKCS10 loader = new PKCS10();
        loader.setNeedVerify(true);
        loader.load(request);
        return loader;
    }

    @Test
    void singleRequestsLoadBackVerified() throws Exception {
        // Each row pairs a mechanism with the key size that getKeySize must report back for it.
        Object[][] cases = { { SM2, 256 }, { RSA, 2048 }, { new Mechanism("SHA256withECDSA"), 256 } };
        for (Object[] c : cases) {
            Mechanism mechanism = (Mechanism) c[0];
            PKCS10 loaded = load(new PKCS10().generatePKCS10Request(mechanism, (Integer) c[1]));
            assertTrue(loaded.getP10RequestVerifyState());
            assertEquals(SUBJECT, loaded.getSubject());
            assertEquals(mechanism.getMechanismType(), loaded.getSignatureAlgorithm());
            assertEquals(c[1], loaded.getKeySize());
            assertEquals(CSRMetadata.SINGLE_CERT_REQUEST, loaded.getCertReqType());
            assertNull(loaded.getTemporaryPublicKey());
        }
        // A mechanism naming an unknown curve in its third argument must make generation throw
        // rather than fall back to some other curve.
        assertThrows(PKIException.class,
                () -> new PKCS10().generatePKCS10Request(new Mechanism("SHA256withECDSA", null, "nosuchcurve"), 256));
    }

    @Test
    void doubleRequestsCarryTheTemporaryPublicKey() throws Exception {
        for (Mechanism mechanism : new Mechanism[] { SM2, RSA }) {
            PKCS10 generator = new PKCS10();
            // Identity comparison is enough here because SM2 is the same constant object as the
            // loop value, so SM2 gets 256 bits and RSA gets 2048.
            PKCS10 loaded = load(generator.generateDoublePKCS10Request(mechanism, mechanism == SM2 ? 256 : 2048));
            assertEquals(CSRMetadata.DOUBLE_CERT_REQUEST, loaded.getCertReqType());
            // The generator keeps the temporary key pair it made, so its public half must match
            // byte for byte the key the loader finds in the request.
            assertArrayEquals(generator.getTemporaryKeyPair().getPublic().getEncoded(),
                    loaded.getTemporaryPublicKey().getEncoded());
            assertNotNull(loaded.getTemporaryPublicKeyFromAttributes(loaded.getAttributes()));
        }

        PublicKey ecc = BCSoftLib.INSTANCE().generateKeyPair(new Mechanism("SHA256withECDSA"), 256).getPublic();
        // The wrapper reuses a real EC key's encoding but reports its algorithm as "ECC", so
        // decodeP10PublicKeyType is checked on that algorithm name.
        PublicKey namedEcc = new PublicKey() {
            public String getAlgorithm() {
                return "ECC";
            }

            public String getFormat() {
                return ecc.getFormat();
            }

            public byte[] getEncoded() {
                return ecc.getEncoded();
            }
        };
        assertEquals("ECC", CSRPublicKeyHelper.decodeP10PublicKeyType(namedEcc));
    }

    @Test
    void c200CardRequestCarriesTheCardEncryptionKey() throws Exception {
        CardLib card = new CardLib();
        PKCS10 generator = new PKCS10(card);
        PKCS10 loaded = load(generator.generateDoublePKCS10Request(SM2, 256));
        // With a CardLib the temporary private key is never available in software, and the request
        // carries the card's exported encryption key.
        assertNull(generator.getTemporaryPrivateKey());
        assertArrayEquals(card.exportEncPublicKey().getEncoded(), loaded.getTemporaryPublicKey().getEncoded());
    }

    @Test
    void decodesDerBase64AndPemAndRefusesShortInput() throws Exception {
        // generatePKCS10Request returns Base64, which is why it is decoded to get the DER form.
        byte[] base64 = new PKCS10().generatePKCS10Request(SM2, 256);
        byte[] der = Base64.decode(base64);
        byte[] pem = ("-----BEGIN CERTIFICATE REQUEST-----\n" + new String(base64, StandardCharsets.US_ASCII)
                + "\n-----END CERTIFICATE REQUEST-----\n").getBytes(StandardCharsets.US_ASCII);
        for (byte[] form : new byte[][] { der, base64, pem }) {
            assertEquals(SUBJECT, PKCS10.getSubjectFromP10Request(form));
            assertEquals("SM3withSM2", PKCS10.getSignatureAlgorithmFromP10Request(form));
        }
        // Arrays.copyOf cuts the request to 99 bytes, or pads it to 99 if shorter, and either
        // result must be refused.
        assertThrows(PKIException.class, () -> PKCS10.decodedP10(Arrays.copyOf(der, 99)));
    }

    @Test
    void changedRequestFailsVerification() throws Exception {
        byte[] der = Base64.decode(new PKCS10().generatePKCS10Request(RSA, 2048));
        assertTrue(PKCS10.isP10RequestSignatureValid(der));
        byte[] changed = der.clone();
        // Changing 'D' to 'd' inside the subject's O value alters the signed bytes without
        // breaking the DER structure, so only the signature check can catch it.
        int at = indexOf(changed, "Demo".getBytes(StandardCharsets.US_ASCII));
        changed[at] = 'd';
        assertFalse(PKCS10.isP10RequestSignatureValid(changed));
        PKCS10 loader = load(der);
        assertThrows(PKIException.class, () -> loader.load(changed));
        // The failed load must leave the loader holding the subject from the earlier good load.
        assertEquals(SUBJECT, loader.getSubject());
    }

    @Test
    void sm2SignatureInBothFormats() throws Exception {
        PKCS10 generator = new PKCS10();
        generator.setFormatSignedBytes(PKCS10.SM2P10_OUTPUT_SIGNFORMAT_RAW);
        byte[] request = generator.generatePKCS10Request(SM2, 256);
        // With the RAW format the SM2 signature is r and s of 32 bytes each, 64 bytes in total,
        // with no ASN.1 wrapping.
        assertEquals(64, PKCS10.getSignatureFromP10Request(request).length);

        PKCS10 loaded = load(request);
        byte[] raw = loaded.getSignature(PKCS10.SM2P10_OUTPUT_SIGNFORMAT_RAW);
        byte[] asn1 = loaded.getSignature(PKCS10.SM2P10_OUTPUT_SIGNFORMAT_ASN1);
        // 0x30 is the DER SEQUENCE tag that opens the ASN.1 form of r and s.
        assertEquals(0x30, asn1[0]);
        assertArrayEquals(raw, SM2OutputFormat.sm2FormatSigned64Bytes(asn1));
    }

    @Test
    void requestFromAnExternalSignature() throws Exception {
        KeyPair keyPair = BCSoftLib.INSTANCE().generateKeyPair(new Mechanism("SM2"), 256);
        PKCS10 generator = new PKCS10();
        // The request body is built first and its bytes are signed outside PKCS10, then the
        // finished request is assembled from the body and that signature.
        CertificationRequestInfo info = generator.generateCertificationRequestInfo(new X500Name(SUBJECT), null,
                keyPair.getPublic());
        byte[] signature = BCSoftLib.INSTANCE().sign(SM2, keyPair.getPrivate(),
                generator.parseCertificationRequestInfoToBytes(info));
        byte[] request = generator.generatePKCS10Request(SM2, info, signature);
        assertTrue(PKCS10.isP10RequestSignatureValid(request));
        assertArrayEquals(keyPair.getPublic().getEncoded(), load(request).getPublicKey().getEncoded());
    }

    /**
     * This is a plain sliding search, and it throws AssertionError so that a missing pattern fails
     * the test instead of returning an index.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        throw new AssertionError("not found");
    }
}
