package com.sdk.java.entity;

import com.google.gson.JsonArray;

/**
 * The decoded payload of a privacy-store transaction: the SM4-encrypted Data (Base64 text) and the
 * Secret entries, one per recipient.
 */
public class PrivacyStore {
    /**
     * The Base64 text of the SM4-ECB ciphertext, in the form GmUtils.sm4Decrypt takes.
     */
    private String data;
    /**
     * Each element is one recipient's entry, with the fields of SecretObj.
     */
    private JsonArray secret;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JsonArray getSecret() {
        return secret;
    }

    public void setSecret(JsonArray secret) {
        this.secret = secret;
    }
}
