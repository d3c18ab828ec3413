/*
 * Produces a single-signer signature for a coin-issue transaction given as protobuf JSON.
 * SingleSignIssueRecombineBytes extracts the fields to be signed, and ByteStringArrayListToBytes
 * joins them into one array. That array is SM3-hashed, and the hash is SM2-signed with the key
 * from the PEM file. The signature is written only if the key's public key matches the first
 * public key of the first input; otherwise the fixed mismatch message is returned in place of
 * JSON.
 */
package com.bw.base;

import com.gmsm.utils.GmUtils;
import com.gmsm.utils.TjParseEncryptionKey;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.ArrayList;
import java.util.Base64;

import org.bouncycastle.util.encoders.Hex;

import transaction.TransactionOuterClass;

/**
 * 单签发币
 */
public class SingleSignIssue{
    /**
     * 发币签名
     */
    public String singleSignIssueMethod(String jsonFormat, String privkPath, String pwd) throws Exception {
        SingleSignIssueRecombineBytes signRecombineBytes = new SingleSignIssueRecombineBytes();
        ArrayList<ByteString> pbByteStringsArrayList = signRecombineBytes.RecombineBytesMethod(jsonFormat);
        ByteStringArrayListToBytes byteStringArrayListToBytes = new ByteStringArrayListToBytes();
        ArrayList<byte[]> arrayListByteString = byteStringArrayListToBytes.pbByteStringArrayListToBytesArrayList(pbByteStringsArrayList);
        // The joined bytes follow list order: txid, token type, the 8-byte value, then a 4-byte
        // zero.
        byte[] bytes = byteStringArrayListToBytes.bytesArrayListToBytesMethod(arrayListByteString);
        GmUtils gmUtils = new GmUtils();
        byte[] sm3bytes = gmUtils.sm3Hash(bytes);
        // Prints the hex digest to standard output; the overload without a password does not.
        System.out.println("++++++++++++签名数据++++++++++++++" + Util.byteToHex(sm3bytes));
        //签名数据
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk, pwd);

        // Unlike the transfer signer, the signature here covers the SM3 digest rather than the raw
        // joined bytes.
        byte[] sig = gmUtils.sm2Sign(privateKey, sm3bytes);

        //匹配公钥，拼接构造json格式并返回

        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        String pubkHex16 = new String(Hex.encode(pubkbytes));

        TransactionOuterClass.MultiSignTempData.Builder singleSignIssue = TransactionOuterClass.MultiSignTempData.newBuilder();
        // The JSON is parsed a second time into a fresh builder, and that builder is the one
        // modified and printed.
        JsonFormat.merge(jsonFormat, singleSignIssue);
        String resjsonFormat = "";
        boolean flag = false;
        // Only the first public key of the first input is checked; an empty In or Pubkeys list
        // makes these getters throw IndexOutOfBoundsException.
        byte[] pub = Base64.getDecoder().decode(singleSignIssue.getIn(0).getPubkeys(0).toStringUtf8());
        byte[] pubout = new byte[pub.length - 1];
        // Drops the first byte of the decoded key before comparing it with the hex from
        // priToPubKey; an empty decoded key gives a negative length and
        // NegativeArraySizeException.
        System.arraycopy(pub, 1, pubout, 0, pub.length - 1);
        // The case-insensitive compare tolerates a letter-case difference from Hex.encode, whose
        // output is lowercase.
        if (Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
            // Replaces slot 0 of the input's signature list with the Base64 text of the signature.
            // The list must already hold at least one entry, or the builder throws
            // IndexOutOfBoundsException.
            TransactionOuterClass.TXInput.Builder inputBuilder = singleSignIssue.getInBuilder(0).setSigntures(0, ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));
            singleSignIssue.setIn(0, inputBuilder.build());
            resjsonFormat = JsonFormat.printToString(singleSignIssue.build());
            flag = true;
        }
        if (!flag) {
            resjsonFormat = "The private key is not matching";
        }
        return resjsonFormat;
    }

    /**
     * Same steps as the password overload, but the PEM key is read without a password and the
     * digest is not printed.
     */
    public String singleSignIssueMethod(String jsonFormat, String privkPath) throws Exception {
        SingleSignIssueRecombineBytes signRecombineBytes = new SingleSignIssueRecombineBytes();
        ArrayList<ByteString> pbByteStringsArrayList = signRecombineBytes.RecombineBytesMethod(jsonFormat);
        ByteStringArrayListToBytes byteStringArrayListToBytes = new ByteStringArrayListToBytes();
        ArrayList<byte[]> arrayListByteString = byteStringArrayListToBytes.pbByteStringArrayListToBytesArrayList(pbByteStringsArrayList);
        byte[] bytes = byteStringArrayListToBytes.bytesArrayListToBytesMethod(arrayListByteString);
        GmUtils gmUtils = new GmUtils();
        byte[] sm3bytes = gmUtils.sm3Hash(bytes);
        //签名数据
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk);

        byte[] sig = gmUtils.sm2Sign(privateKey, sm3bytes);

        //匹配公钥，拼接构造json格式并返回

        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        String pubkHex16 = new String(Hex.encode(pubkbytes));

        TransactionOuterClass.MultiSignTempData.Builder singleSignIssue = TransactionOuterClass.MultiSignTempData.newBuilder();
        JsonFormat.merge(jsonFormat, singleSignIssue);
        String resjsonFormat = "";
        boolean flag = false;
        byte[] pub = Base64.getDecoder().decode(singleSignIssue.getIn(0).getPubkeys(0).toStringUtf8());
        byte[] pubout = new byte[pub.length - 1];
        System.arraycopy(pub, 1, pubout, 0, pub.length - 1);
        if (Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
            TransactionOuterClass.TXInput.Builder inputBuilder = singleSignIssue.getInBuilder(0).setSigntures(0, ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));
            singleSignIssue.setIn(0, inputBuilder.build());
            resjsonFormat = JsonFormat.printToString(singleSignIssue.build());
            flag = true;
        }
        if (!flag) {
            resjsonFormat = "The private key is not matching";
        }
        return resjsonFormat;
    }
}
