package com.gmsm.utils;

import com.telrorix.base.ParsePemKey;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.util.BigIntegers;

/**
 * Reads SM2 private keys from PEM files as the raw 32-byte scalar that GmUtils takes.
 */
public class TjParseEncryptionKey {

    /**
     * The DER bytes of the first PEM block in the file at path.
     */
    public byte[] readKeyFromPem(String path) throws IOException {
        return new ParsePemKey().readKeyFromPem(path);
    }

    /**
     * An unencrypted key: PKCS#8 ("PRIVATE KEY") or SEC1 ("EC PRIVATE KEY").
     */
    public byte[] readPrivateKey(byte[] der) throws IOException {
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        // SEC1 has an OCTET STRING as the second element, while PKCS#8 has an AlgorithmIdentifier
        // SEQUENCE there. That element's type tells the two layouts apart.
        ECPrivateKey key = seq.getObjectAt(1) instanceof ASN1OctetString
                ? ECPrivateKey.getInstance(seq)
                : ECPrivateKey.getInstance(PrivateKeyInfo.getInstance(seq).parsePrivateKey());
        // The scalar is padded to exactly 32 bytes, so a key with leading zero bytes still gives
        // 32. A value needing more than 32 bytes throws.
        return BigIntegers.asUnsignedByteArray(32, key.getKey());
    }

    /**
     * A password-protected PKCS#8 key ("ENCRYPTED PRIVATE KEY").
     */
    public byte[] readPrivateKey(byte[] der, String pwd) throws Exception {
        // A null pwd throws on toCharArray. A wrong password fails here or when the result is
        // parsed.
        PrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(der).decryptPrivateKeyInfo(
                new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pwd.toCharArray()));
        // The decrypted PrivateKeyInfo is re-encoded and takes the PKCS#8 branch of the
        // unencrypted reader.
        return readPrivateKey(info.getEncoded());
    }
}
