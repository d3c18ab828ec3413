/*
 * Checks the four signers by verifying their output here with GmUtils. The keys are made once in
 * keys and written as plain and password-protected PEM files into one temp directory that every
 * test shares. json builds MultiSignTempData text with one input whose pubkeys come from the given
 * keys and whose signature slots start empty; signature parses a signer's output back and decodes
 * one slot. Issues must sign the SM3 hash from issueHash, transfers the raw bytes from
 * transferData, and a key absent from pubkeys must give the not-matching message.
 */
package com.bw.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmsm.utils.GmUtils;
import com.googlecode.protobuf.format.JsonFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.Base64;

import org.bouncycastle.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import transaction.TransactionOuterClass;

/**
 * Each signer on a transaction whose pubkeys belong to keys made here, with a plain and a
 * password-protected PEM key, and with a key that matches no input.
 */
class SignersTest {
    static final byte[] TXID = "txid-0123456789".getBytes();
    static final byte[] TOKEN = "TOKEN-B1".getBytes();
    /**
     * Above 2^32, so a value cut to 4 bytes would not match issueHash.
     */
    static final long VALUE = 90000001234567890L;
    static final String NOT_MATCHING = "The private key is not matching";

    @TempDir
    static Path dir;
    static TestKeys key1, key2;
    static String key1Plain, key1Locked, key2Plain, key2Locked, strangerPem;

    @BeforeAll
    static void keys() throws Exception {
        key1 = new TestKeys();
        key2 = new TestKeys();
        key1Plain = key1.writePem(dir, null);
        key1Locked = key1.writePem(dir, "123");
        key2Plain = key2.writePem(dir, null);
        key2Locked = key2.writePem(dir, "124");
        // A key listed in no transaction, for the not-matching cases.
        strangerPem = new TestKeys().writePem(dir, null);
    }

    /** One input holding the given pubkeys with as many empty signature slots, m = 2. */
    static String json(TestKeys... keys) {
        StringBuilder slots = new StringBuilder(), pubkeys = new StringBuilder();
        for (TestKeys key : keys) {
            // A comma goes only before the second and later entries; two keys give slots "","" and
            // two quoted Base64 pubkeys.
            slots.append(slots.length() == 0 ? "" : ",").append("\"\"");
            pubkeys.append(pubkeys.length() == 0 ? "" : ",").append('"').append(key.pubkey()).append('"');
        }
        // Field names follow the transaction's JSON, including signtures; m is always 2, the value
        // transferData encodes.
        return "{\"in\": [{\"txId\": \"" + Base64.getEncoder().encodeToString(TXID) + "\",\"signtures\": [" + slots
                + "],\"pubkeys\": [" + pubkeys + "],\"m\": 2}],\"out\": [{\"value\": " + VALUE + ",\"tokenType\": \""
                + Base64.getEncoder().encodeToString(TOKEN) + "\",\"pubkeyHash\": \"aGFzaA==\"}],\"multiaddr\": \"addr\"}";
    }

    /**
     * Writes value little-endian into 8 bytes and keeps the first size bytes; 2 with size 4 gives
     * 02 00 00 00.
     */
    static byte[] littleEndian(long value, int size) {
        return Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(), size);
    }

    /** What an issue signs: SM3 of txId, token type, value (8 bytes) and the last field (4 bytes). */
    static byte[] issueHash(int last) {
        // The last field is 0 for single-sign issues and 2, the m of json, for multi-sign issues,
        // as the tests pass it.
        return GmUtils.sm3Hash(Arrays.concatenate(TXID, TOKEN, littleEndian(VALUE, 8), littleEndian(last, 4)));
    }

    /** What a transfer signs: txId and m (4 bytes), unhashed. */
    static byte[] transferData() {
        return Arrays.concatenate(TXID, littleEndian(2, 4));
    }

    static byte[] signature(String json, int slot) throws Exception {
        TransactionOuterClass.MultiSignTempData.Builder tx = TransactionOuterClass.MultiSignTempData.newBuilder();
        JsonFormat.merge(json, tx);
        // Slots hold Base64 text as UTF-8 bytes; an empty slot decodes to zero bytes, which the
        // multi-sign tests check.
        return Base64.getDecoder().decode(tx.getIn(0).getSigntures(slot).toStringUtf8());
    }

    static void assertSigned(String json, int slot, TestKeys key, byte[] data) throws Exception {
        assertTrue(GmUtils.sm2Verify(key.xy(), data, signature(json, slot)), "slot " + slot);
    }

    @Test
    void singleSignIssue() throws Exception {
        SingleSignIssue signer = new SingleSignIssue();
        assertSigned(signer.singleSignIssueMethod(json(key1), key1Plain), 0, key1, issueHash(0));
        assertSigned(signer.singleSignIssueMethod(json(key1), key1Locked, "123"), 0, key1, issueHash(0));
        assertEquals(NOT_MATCHING, signer.singleSignIssueMethod(json(key1), strangerPem));
        // The password opens key1's file, but json(key2) lists only key2, so the key does not
        // match.
        assertEquals(NOT_MATCHING, signer.singleSignIssueMethod(json(key2), key1Locked, "123"));
    }

    @Test
    void singleSignTransferAccounts() throws Exception {
        SingleSignTransferAccounts signer = new SingleSignTransferAccounts();
        assertSigned(signer.singleSignTransferAccountsMethod(json(key1), key1Plain), 0, key1, transferData());
        assertSigned(signer.singleSignTransferAccountsMethod(json(key1), key1Locked, "123"), 0, key1, transferData());
        assertEquals(NOT_MATCHING, signer.singleSignTransferAccountsMethod(json(key1), strangerPem));
        assertEquals(NOT_MATCHING, signer.singleSignTransferAccountsMethod(json(key2), key1Locked, "123"));
    }

    @Test
    void multiSignIssueFillsEachKeysSlotInTurn() throws Exception {
        MultiSignIssue signer = new MultiSignIssue();
        // key1 fills slot 0 and slot 1 stays empty; the next call signs that output with key2, and
        // both signatures must then verify.
        String first = signer.multiSignIssueMethod(json(key1, key2), key1Locked, "123");
        assertSigned(first, 0, key1, issueHash(2));
        assertEquals(0, signature(first, 1).length);
        String both = signer.multiSignIssueMethod(first, key2Plain);
        assertSigned(both, 0, key1, issueHash(2));
        assertSigned(both, 1, key2, issueHash(2));
        assertEquals(NOT_MATCHING, signer.multiSignIssueMethod(json(key1, key2), strangerPem));
        assertEquals(NOT_MATCHING, signer.multiSignIssueMethod(json(key1), key2Locked, "124"));
    }

    @Test
    void multiSignTransferAccountsFillsEachKeysSlotInTurn() throws Exception {
        MultiSignTransferAccounts signer = new MultiSignTransferAccounts();
        // Signing with key2 first fills slot 1, so the slot follows the key's place in pubkeys,
        // not the order of the calls.
        String first = signer.multiSignTransferAccountsMethod(json(key1, key2), key2Locked, "124");
        assertSigned(first, 1, key2, transferData());
        assertEquals(0, signature(first, 0).length);
        String both = signer.multiSignTransferAccountsMethod(first, key1Plain);
        assertSigned(both, 0, key1, transferData());
        assertSigned(both, 1, key2, transferData());
        assertEquals(NOT_MATCHING, signer.multiSignTransferAccountsMethod(json(key1, key2), strangerPem));
        assertEquals(NOT_MATCHING, signer.multiSignTransferAccountsMethod(json(key2), key1Locked, "123"));
    }
}
