/*
 * Builds a privacy-store transaction for one generated recipient and expects PrivacyPolicyStore to
 * return the plaintext for that recipient's key, plain or password-protected, and the not-matching
 * message for any other key. transaction encrypts TEXT under a fixed SM4 key, wraps that key with
 * SM2 in C1C3C2 mode for the recipient, and puts the recipient's address in front of the wrapped
 * key before Base64. The Transaction is then printed as JsonFormat text, the form the store method
 * takes.
 */
package com.bw.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gmsm.utils.Base58;
import com.gmsm.utils.GmUtils;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import transaction.TransactionOuterClass;

/**
 * A privacy-store payload built here for one recipient: the SM4 data key wrapped with SM2 for that
 * recipient's address, and the data encrypted under it.
 */
class PrivacyPolicyStoreTest {
    static final String TEXT = "隐私存证 private record";

    static String transaction(TestKeys recipient) throws Exception {
        // Sixteen bytes, the SM4 key size; the same bytes are both the data key and the plaintext
        // that SM2 wraps.
        byte[] dataKey = "0123456789abcdef".getBytes();
        Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", TestKeys.BC);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dataKey, "SM4"));
        String data = Base64.getEncoder().encodeToString(sm4.doFinal(TEXT.getBytes(StandardCharsets.UTF_8)));

        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        ECDomainParameters domain = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
        sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(domain.getCurve().decodePoint(recipient.point()), domain)));
        // The address is the Base58 text of the SM3 hash of the 64-byte X||Y, without the 0x04
        // prefix that point() carries.
        byte[] address = Base58.encode(GmUtils.sm3Hash(recipient.xy())).getBytes();
        String cipher = Base64.getEncoder().encodeToString(Arrays.concatenate(address, sm2.processBlock(dataKey, 0, dataKey.length)));

        // The payload is a '1' followed by JSON with Data and one Secret entry, the shapes
        // PrivacyStore and SecretObj hold; it is Base64-encoded as UTF-8 into the Data field.
        String payload = "1{\"Data\":\"" + data + "\",\"Secret\":[{\"Cipher\":\"" + cipher + "\",\"Pubkey\":\"" + recipient.pubkey() + "\"}]}";
        return JsonFormat.printToString(TransactionOuterClass.Transaction.newBuilder()
                .setData(ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)))).build());
    }

    @Test
    void decryptsForTheRecipientOnly(@TempDir Path dir) throws Exception {
        TestKeys recipient = new TestKeys();
        String tx = transaction(recipient);
        PrivacyPolicyStore store = new PrivacyPolicyStore();
        assertEquals(TEXT, store.privacyPolicyStoreMethod(tx, recipient.writePem(dir, null)));
        assertEquals(TEXT, store.privacyPolicyStoreMethod(tx, recipient.writePem(dir, "pwd"), "pwd"));
        // Keys from a fresh TestKeys match no Secret entry, so both overloads are expected to
        // return the message rather than throw.
        assertEquals("The private key is not matching", store.privacyPolicyStoreMethod(tx, new TestKeys().writePem(dir, null)));
        assertEquals("The private key is not matching", store.privacyPolicyStoreMethod(tx, new TestKeys().writePem(dir, "pwd"), "pwd"));
    }
}
