/*
 * Sends a fixed multi-signature transfer template and one private key path to
 * multiSignTransferAccountsMethod and prints the returned string. The template has one input with
 * three public keys, three signature slots holding "0", and m = 3. It also has one output, a
 * multiaddr, a data note and a hash. The input and output builders filled with placeholder bytes
 * at the start have the same field names as the JSON. They are never built or passed on, so they
 * have no effect on the result.
 */
package com.bw.test;

import com.bw.base.MultiSignTransferAccounts;
import com.google.protobuf.ByteString;

import java.util.ArrayList;

public class TestMultiSignTempData {
    //多签转账
    public static void main(String[] args) throws Exception {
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

        // addSigntures appends, so the repeated field holds ss1, ss2 and ss3 in list order.
        for (ByteString v : signtures){
            inputbuilder.addSigntures(v);
        }

        ArrayList<ByteString> pubkeys = new ArrayList<>();
        pubkeys.add(ByteString.copyFrom("p1".getBytes()));
        pubkeys.add(ByteString.copyFrom("p2".getBytes()));
        pubkeys.add(ByteString.copyFrom("p3".getBytes()));

        // pubkeys is filled the same way, giving p1, p2 and p3 in order.
        for (ByteString v : pubkeys){
            inputbuilder.addPubkeys(v);
        }

        int value=1;
        byte[] tokenType="tokenType".getBytes();
        byte[] pubkeyHash="pubkeyHash".getBytes();

        //transaction.TransactionOuterClass.TXOutput
        transaction.TransactionOuterClass.TXOutput.Builder outputbuilder = transaction.TransactionOuterClass.TXOutput.newBuilder();
        // The builder's value is 1, but the JSON sent below carries its own value of
        // 10000000000000.
        outputbuilder.setValue(value);
        outputbuilder.setTokenType(ByteString.copyFrom("tokenType".getBytes()));
        outputbuilder.setPubkeyHash(ByteString.copyFrom("pubkeyHash".getBytes()));

        String multiaddr="multiaddr";
        String data="data";
        String hash="hash";
        // The JSON uses the same field names as the builders above: txId, signtures, pubkeys and m
        // in each input, and value, tokenType and pubkeyHash in each output. Byte fields are
        // Base64 text. The template is passed exactly as written, so every value sent comes from
        // this string and not from the builders.
        String jsonFormat = "{\"in\":[{\"txId\":\"dGpmb2NfY29pbmJhc2U=\",\"signtures\":[\"0\",\"0\",\"0\"],\"pubkeys\":[\"fy+RAc1M6nzIiBqJa8ztm9n5hT0LFxTW2Hd1dVvElycGrwUCf8fdFybb02n6kywXSlajV79uvhJ1z7q4bOEv0A==\",\"395KieRbykirhVWVNoOBANVobjCGXXWuM9uY4T6cbki1tLpmrkY38iI34FbFqiI7RQ9jYSjf1z2++QHTRwZ76Q==\",\"nKZd0Gu2RYW268Ek+IpJokjFMBQovnXkBudTd1RtALFzUnZIxifYDpNtecj51LjrxO5AxDf5fDViMR1Zt+RLgQ==\"],\"m\":3}],\"out\":[{\"value\":10000000000000,\"tokenType\":\"TVQtaE5HSEY=\",\"pubkeyHash\":\"AfhohEfX+10qnNcg15//ako6IzMAlmXVs2x4sROfIR43\"}],\"multiaddr\":\"SrvKGcQvu6ytWMPxTMkDMnpFmJyPaYbmAQEY71zuGaH7bzSAutr\",\"data\":\"MULITADD1发行MT-hNGHF token，数量为：1000\",\"hash\":\"9f22952542d1f1c6224fdc75d0a27b8c9495ba188bcb9090a55b1a11bac70b38\"}";
        String privkPath = "I:\\cert\\sample\\key1.pem";
        MultiSignTransferAccounts multiTransfer = new MultiSignTransferAccounts();
        // Uses the two-argument overload, with no key-file password, unlike TestMultiTransfer.
        String multiTransferres = multiTransfer.multiSignTransferAccountsMethod(jsonFormat, privkPath);
        System.out.println("多签转账结果："+multiTransferres);
    }
    }
