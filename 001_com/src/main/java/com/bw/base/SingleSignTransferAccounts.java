/*
 * Signs every input of a transfer transaction that lists the public key derived from the given PEM
 * private key. For each input, every stored public key is Base64-decoded, stripped of its first
 * byte and compared in hex with the derived key. On a match, the input's decoded txid followed by
 * its m value as 4 bytes is SM2-signed and written as Base64 into that input's first signature
 * slot. The rebuilt transaction JSON is returned if any input matched, otherwise the fixed
 * mismatch message. The two overloads differ only in how the key is read.
 */
package com.bw.base;

import com.bw.bitstream.BitStream;
import com.gmsm.utils.GmUtils;
import com.gmsm.utils.TjParseEncryptionKey;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.Base64;

import org.bouncycastle.util.encoders.Hex;

import transaction.TransactionOuterClass;

/**
 * 转账单签
 */
public class SingleSignTransferAccounts{

    public String singleSignTransferAccountsMethod(String jsonFormat, String privkPath) throws Exception {
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk);
        //由私钥获取公钥信息，再按匹配的输入取txid和m值签名
        GmUtils gmUtils = new GmUtils();
        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        String pubkHex16 = new String(Hex.encode(pubkbytes));
        TransactionOuterClass.MultiSignTempData.Builder singletransfer = TransactionOuterClass.MultiSignTempData.newBuilder();
        JsonFormat.merge(jsonFormat, singletransfer);
        int m = 0;
        byte[] sig = null;
        String resjsonFormat = "";
        boolean flag = false;

        // All inputs are scanned, so one call can sign several inputs; flag records whether at
        // least one matched.
        for (int i = 0; i < singletransfer.getInList().size(); i++) {
            TransactionOuterClass.TXInput txInputElem = singletransfer.getIn(i);
            // If the same key appears twice in one input, that input is signed twice and the
            // second signature overwrites slot 0.
            for (int j = 0; j < txInputElem.getPubkeysList().size(); j++) {
                byte[] pub = Base64.getDecoder().decode(singletransfer.getIn(i).getPubkeys(j).toStringUtf8());
                // An empty decoded key gives length -1 here and throws NegativeArraySizeException.
                byte[] pubout = new byte[pub.length - 1];
                System.arraycopy(pub, 1, pubout, 0, pub.length - 1);
                if (Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
                    byte[] txid = Base64.getDecoder().decode(singletransfer.getIn(i).getTxId().toByteArray());
                    m = singletransfer.getIn(i).getM();
                    BitStream bss = new BitStream();
                    byte[] mBytes = bss.PutUint32(m);
                    // The message is the raw txid with the 4 m bytes appended, passed to sm2Sign
                    // without the separate SM3 step the issue signer applies; a 32-byte txid gives
                    // a 36-byte message.
                    byte[] recombineBytes = BitStream.byteMerger(txid, mBytes);
                    flag = true;
                    sig = gmUtils.sm2Sign(privateKey, recombineBytes);
                    // setSigntures needs the input to already carry at least one signature entry,
                    // otherwise the builder throws IndexOutOfBoundsException; setIn then puts the
                    // updated input back at index i.
                    TransactionOuterClass.TXInput.Builder inputBuilder = singletransfer.getInBuilder(i).setSigntures(0, ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));
                    singletransfer.setIn(i, inputBuilder.build());
                }
            }
        }

        if (flag) {
            resjsonFormat = JsonFormat.printToString(singletransfer.build());
        } else {
            resjsonFormat = "The private key is not matching";
        }
        return resjsonFormat;
    }
    /**
     * Same as the overload above except that the PEM key is opened with pwd.
     */
    public String singleSignTransferAccountsMethod(String jsonFormat, String privkPath, String pwd) throws Exception {
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk, pwd);
        //由私钥获取公钥信息，再按匹配的输入取txid和m值签名
        GmUtils gmUtils = new GmUtils();
        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        String pubkHex16 = new String(Hex.encode(pubkbytes));
        TransactionOuterClass.MultiSignTempData.Builder singletransfer = TransactionOuterClass.MultiSignTempData.newBuilder();
        JsonFormat.merge(jsonFormat, singletransfer);
        int m = 0;
        byte[] sig = null;
        String resjsonFormat = "";
        boolean flag = false;

        for (int i = 0; i < singletransfer.getInList().size(); i++) {
            TransactionOuterClass.TXInput txInputElem = singletransfer.getIn(i);
            for (int j = 0; j < txInputElem.getPubkeysList().size(); j++) {
                byte[] pub = Base64.getDecoder().decode(singletransfer.getIn(i).getPubkeys(j).toStringUtf8());
                byte[] pubout = new byte[pub.length - 1];
                System.arraycopy(pub, 1, pubout, 0, pub.length - 1);
                if (Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
                    byte[] txid = Base64.getDecoder().decode(singletransfer.getIn(i).getTxId().toByteArray());
                    m = singletransfer.getIn(i).getM();
                    BitStream bss = new BitStream();
                    byte[] mBytes = bss.PutUint32(m);
                    byte[] recombineBytes = BitStream.byteMerger(txid, mBytes);
                    flag = true;
                    sig = gmUtils.sm2Sign(privateKey, recombineBytes);
                    TransactionOuterClass.TXInput.Builder inputBuilder = singletransfer.getInBuilder(i).setSigntures(0, ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));
                    singletransfer.setIn(i, inputBuilder.build());
                }
            }
        }

        if (flag) {
            resjsonFormat = JsonFormat.printToString(singletransfer.build());
        } else {
            resjsonFormat = "The private key is not matching";
        }
        return resjsonFormat;
    }
}
