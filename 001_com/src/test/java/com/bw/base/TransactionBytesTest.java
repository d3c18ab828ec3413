/*
 * Pins the little-endian layouts from BitStream, checks that both list joins of
 * ByteStringArrayListToBytes concatenate in order, and round-trips a Transaction through
 * JsonFormat text and DeserializePbTx.
 */
package com.bw.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bw.bitstream.BitStream;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import transaction.TransactionOuterClass;

/**
 * The byte layouts the signers build, and the transaction JSON round trip.
 */
class TransactionBytesTest {

    @Test
    void bitStreamIsLittleEndian() {
        assertEquals("e803000000000000", Hex.toHexString(BitStream.PutUint64(1000)));
        // Byte 0x08 comes first, so the lowest byte leads.
        assertEquals("0807060504030201", Hex.toHexString(BitStream.PutUint64(0x0102030405060708L)));
        assertEquals("e8030000", Hex.toHexString(BitStream.PutUint32(1000)));
        // PutUint32 takes an int, so -1 gives four 0xff bytes, the unsigned maximum.
        assertEquals("ffffffff", Hex.toHexString(BitStream.PutUint32(-1)));
        assertEquals("0102", Hex.toHexString(BitStream.byteMerger(new byte[] {1}, new byte[] {2})));
    }

    @Test
    void bothListJoinsGiveTheSameBytesInOrder() throws Exception {
        ByteStringArrayListToBytes joiner = new ByteStringArrayListToBytes();
        // Empty parts are mixed in to show they add no bytes: "", "ab", "", "cde" join to "abcde"
        // by both methods.
        ArrayList<byte[]> parts = joiner.pbByteStringArrayListToBytesArrayList(new ArrayList<>(List.of(
                ByteString.copyFromUtf8(""), ByteString.copyFromUtf8("ab"), ByteString.copyFromUtf8(""), ByteString.copyFromUtf8("cde"))));
        assertArrayEquals("abcde".getBytes(), joiner.bytesArrayListToBytesMethod(parts));
        assertArrayEquals("abcde".getBytes(), joiner.bytesArrayListToBytesMethod2(parts));
    }

    @Test
    void transactionJsonRoundTrips() throws Exception {
        // Only a few header fields and data are set; the byte strings are arbitrary text.
        TransactionOuterClass.Transaction tx = TransactionOuterClass.Transaction.newBuilder()
                .setHeader(TransactionOuterClass.TransactionHeader.newBuilder().setVersion(1).setTimestamp(1797000000000L)
                        .setTransactionHash(ByteString.copyFromUtf8("aGFzaA==")))
                .setData(ByteString.copyFromUtf8("ZGF0YQ==")).build();
        String json = JsonFormat.printToString(tx);
        // The printed text must parse back into a message equal to the original, header and data
        // included.
        assertEquals(tx, new DeserializePbTx().deserializePbTxMethod(json).build());
    }
}
