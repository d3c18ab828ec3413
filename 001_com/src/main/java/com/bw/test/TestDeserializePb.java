/*
 * Builds protobuf transaction messages from placeholder bytes and prepares three byte elements,
 * printing each one as hex and as Base64. The transaction gets only its header; the TXInput,
 * TXOutput and MultiSignTempData built along the way are never attached to it. Element 0 is a
 * fixed string encrypted with SMS4 through the reflectively loaded TelroRix class. Elements 1 and
 * 2 each merge a public-key hash with the symmetric key encrypted under SM2 for that key. At the
 * end the transaction is written to JSON with JsonFormat and parsed back into a new builder.
 */
package com.bw.test;

import com.bw.base.CalculatePubkHash;
import com.bw.base.Util;
import com.bw.bitstream.BitStream;
import com.telrorix.base.ParsePemKey;
import com.telrorix.base.SM2EncryptAndDecrypt;
import com.telrorix.utils.ReadFiletoBytes;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import transaction.TransactionOuterClass;

public class TestDeserializePb {

    public static void main(String[] args) throws Exception {
        int version = 1;
        // Milliseconds since the epoch, turned into a string and parsed straight back, so
        // timestamp equals the original long.
        String timestampstr = String.valueOf(new Date().getTime());
        long timestamp = Long.parseLong(timestampstr);
        byte[]  transactionHash="transactionHashxxx".getBytes();
        byte[]  transactionSign="transactionSignxxx".getBytes();
        byte[] bigNum="bigNumxxx".getBytes();
        //transaction.TransactionOuterClass.TransactionHeader
        transaction.TransactionOuterClass.TransactionHeader.Builder hdbuilder = transaction.TransactionOuterClass.TransactionHeader.newBuilder();
        hdbuilder.setVersion(version);
        hdbuilder.setTimestamp(timestamp);
        // ByteString.copyFrom takes a copy, so later changes to the source array do not reach the
        // message.
        hdbuilder.setTransactionHash(ByteString.copyFrom(transactionHash));

        byte[] txId="txIdxxx".getBytes();
        int vout = 1;

        //transaction.TransactionOuterClass.TXInput
        transaction.TransactionOuterClass.TXInput.Builder inputbuilder = transaction.TransactionOuterClass.TXInput.newBuilder();
        inputbuilder.setTxId(ByteString.copyFrom(txId));
        inputbuilder.setVout(vout);
        inputbuilder.setSignture(ByteString.copyFrom("s".getBytes()));
        inputbuilder.setPubkey(ByteString.copyFrom("p".getBytes()));
        ArrayList<ByteString> signtures = new ArrayList<>();
        signtures.add(ByteString.copyFrom("ss1".getBytes()));
        signtures.add(ByteString.copyFrom("ss2".getBytes()));
        signtures.add(ByteString.copyFrom("ss3".getBytes()));

        // Repeated fields keep insertion order, so signtures holds ss1, ss2 and ss3 in that order;
        // pubkeys below works the same way.
        for (ByteString v : signtures){
            inputbuilder.addSigntures(v);
        }

        ArrayList<ByteString> pubkeys = new ArrayList<>();
        pubkeys.add(ByteString.copyFrom("p1".getBytes()));
        pubkeys.add(ByteString.copyFrom("p2".getBytes()));
        pubkeys.add(ByteString.copyFrom("p3".getBytes()));

        for (ByteString v : pubkeys){
            inputbuilder.addPubkeys(v);
        }

        int value=1;
        byte[] tokenType="tokenType".getBytes();
        byte[] pubkeyHash="pubkeyHash".getBytes();

        //transaction.TransactionOuterClass.TXOutput
        transaction.TransactionOuterClass.TXOutput.Builder outputbuilder = transaction.TransactionOuterClass.TXOutput.newBuilder();
        outputbuilder.setValue(value);
        outputbuilder.setTokenType(ByteString.copyFrom("tokenType".getBytes()));
        outputbuilder.setPubkeyHash(ByteString.copyFrom("pubkeyHash".getBytes()));

        String multiaddr="multiaddr";
        String data="data";
        String hash="hash";
        //transaction.TransactionOuterClass.MultiSignTempData
        TransactionOuterClass.MultiSignTempData.Builder multiSignTempData = transaction.TransactionOuterClass.MultiSignTempData.newBuilder();
        // build() takes an immutable snapshot of each builder at this point.
        multiSignTempData.addIn(inputbuilder.build());
        multiSignTempData.addOut(outputbuilder.build());
        multiSignTempData.setMultiaddr(multiaddr);
        multiSignTempData.setData(data);
        multiSignTempData.setHash(hash);

        transaction.TransactionOuterClass.TransactionHeader header = hdbuilder.build();
        //transaction.TransactionOuterClass.Transaction
        transaction.TransactionOuterClass.Transaction.Builder txBuilder = transaction.TransactionOuterClass.Transaction.newBuilder();
        // Only the header goes into the transaction, so the JSON printed later holds only header
        // fields.
        txBuilder.setHeader(header);

        // TelroRix is loaded by name from the default package at run time, so it must be on the
        // classpath or this throws ClassNotFoundException.
        Class<?> telrorix = Class.forName("TelroRix");

        // The 16-byte key is used twice: as the SMS4 key for element 0 and as the plaintext that
        // SM2 encrypts for elements 1 and 2.
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] iv = new byte[16];
        // getMethod finds only a public method with exactly the parameters (String, byte[],
        // byte[], byte[]). newInstance needs an accessible no-argument constructor.
        Method sm4SymmetricEncryptMethod = telrorix.getMethod("symmetricEncrypt", new Class[]{String.class, byte[].class, byte[].class, byte[].class});
        // invoke returns Object, so the cast to byte[] throws ClassCastException if the method
        // returns anything else.
        byte[] ciphertext = (byte[])sm4SymmetricEncryptMethod.invoke(telrorix.newInstance(), "SMS4","01234567".getBytes(),key,iv );
        System.out.println("存证内容："+"01234567");
        System.out.println("存证内容16进制："+Util.byteToHex("01234567".getBytes()));
        System.out.println("存证内容sm4加密："+Util.encodeHexString(ciphertext));
        System.out.println("sm4密文长度："+ciphertext.length);
        byte[] arg0 = ciphertext;
        System.out.println("args0长度："+arg0.length);

        CalculatePubkHash calculatePubkHash = new CalculatePubkHash();
        ReadFiletoBytes readFiletoBytes = new ReadFiletoBytes();

        //getBytesFromFile
        String dataPath = "I:\\cert\\gm\\pub1.pem";
        // The raw PEM file bytes are hashed, while readKeyFromPem below parses the same file
        // separately for the key itself.
        byte[] originalPubk1Bytes = readFiletoBytes.getBytesFromFile(dataPath);

        byte[] pub1Hash = calculatePubkHash.calculatePubkHashmethod(originalPubk1Bytes);

        ParsePemKey parsePemKey = new ParsePemKey();
        byte[] sm2PublicKey1 = parsePemKey.readKeyFromPem("I:\\cert\\gm\\pub1.pem");

        SM2EncryptAndDecrypt sm2EncryptAndDecrypt = new SM2EncryptAndDecrypt();
        // Encrypts the symmetric key under the first public key.
        byte[] behindCutout1 = sm2EncryptAndDecrypt.sm2EncryptMethod(key,sm2PublicKey1);

        BitStream bitStream = new BitStream();
        // arg1 pairs the pub1.pem hash with the key encrypted for pub1.pem.
        byte[] arg1  = bitStream.byteMerger(pub1Hash,behindCutout1);

        //getBytesFromFile
        String pub2 = "I:\\cert\\gm\\pub0.pem";
        // The second element repeats the same steps for pub0.pem.
        byte[] originalPubk2Bytes = readFiletoBytes.getBytesFromFile(pub2);

        byte[] pub2Hash = calculatePubkHash.calculatePubkHashmethod(originalPubk2Bytes);
        byte[] sm2PublicKey2 = parsePemKey.readKeyFromPem("I:\\cert\\gm\\pub0.pem");

        byte[] behindCutout2 = sm2EncryptAndDecrypt.sm2EncryptMethod(key,sm2PublicKey2);

        byte[] arg2  = bitStream.byteMerger(pub2Hash,behindCutout2);

        // Each element is printed in hex first and then in Base64 below.
        System.out.println("传入elem0::::::::"+Util.byteToHex(arg0));
        System.out.println("传入elem1::::::::"+Util.byteToHex(arg1));
        System.out.println("传入elem2::::::::"+Util.byteToHex(arg2));

        System.out.println("传入elem0::::::::"+Base64.getEncoder().encodeToString(arg0));
        System.out.println("传入elem1::::::::"+Base64.getEncoder().encodeToString(arg1));
        System.out.println("传入elem2::::::::"+Base64.getEncoder().encodeToString(arg2));

        // JsonFormat.printToString writes only the fields that are set, here just the header.
        String jsonFormat = JsonFormat.printToString(txBuilder.build());
        System.out.println("proto序列化插件处理结果："+jsonFormat);

        transaction.TransactionOuterClass.Transaction.Builder newTx = transaction.TransactionOuterClass.Transaction.newBuilder();
        // merge parses the JSON back into newTx, which is not used after this.
        JsonFormat.merge(jsonFormat, newTx);
    }
}
