package com.bw.base;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * An SM2 key pair made for a test, in the forms the programs read: DER, PEM files, transaction pubkeys.
 */
public class TestKeys {
    /**
     * The provider is passed explicitly everywhere, so it never has to be registered with
     * Security.
     */
    public static final BouncyCastleProvider BC = new BouncyCastleProvider();
    public final KeyPair pair;

    public TestKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        pair = generator.generateKeyPair();
    }

    /** 04||X||Y. */
    public byte[] point() {
        // Uncompressed encoding: 65 bytes, 04||X||Y.
        return ((BCECPublicKey) pair.getPublic()).getQ().getEncoded(false);
    }

    /** X||Y, as GmUtils takes a public key. */
    public byte[] xy() {
        // Drops the 0x04 prefix, leaving 64 bytes.
        return Arrays.copyOfRange(point(), 1, 65);
    }

    /** The key as a transaction's pubkeys list holds it. */
    public String pubkey() {
        // Base64 of all 65 bytes, prefix included.
        return Base64.getEncoder().encodeToString(point());
    }

    /** Writes the private key as PKCS#8 PEM, encrypted with pwd unless it is null. */
    public String writePem(Path dir, String pwd) throws Exception {
        // A plain key becomes a PKCS#8 "PRIVATE KEY". With pwd it becomes an AES-256-CBC
        // "ENCRYPTED PRIVATE KEY". These cover both readPrivateKey paths.
        PemObject pem = pwd == null ? new PemObject("PRIVATE KEY", pair.getPrivate().getEncoded())
                : new JcaPKCS8Generator(pair.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                        .setProvider(BC).setPassword(pwd.toCharArray()).build()).generate();
        // Each call gets a unique name, so several keys share one directory without overwriting
        // each other.
        Path file = Files.createTempFile(dir, "key", ".pem");
        // Closing the writer flushes the file before its path is returned.
        try (PemWriter writer = new PemWriter(Files.newBufferedWriter(file))) {
            writer.writeObject(pem);
        }
        return file.toString();
    }
}
