package com.sdk.java.entity;

/**
 * One Secret entry of a privacy-store payload: Cipher and Pubkey as Base64 text.
 */
public class SecretObj {
    /**
     * In the test, this is Base64 of the recipient's Base58 address followed by the SM2-wrapped
     * data key.
     */
    private String cipher;
    /**
     * Base64 of 04||X||Y, as TestKeys.pubkey builds it.
     */
    private String pubkey;

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getPubkey() {
        return pubkey;
    }

    public void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }
}
