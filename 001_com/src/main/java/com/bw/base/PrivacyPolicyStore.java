/*
 * Decrypts a privacy-store payload carried in a transaction, for the holder of a given private
 * key. The transaction JSON becomes a transaction builder, and its data field is Base64-decoded
 * into a JSON object with a "Data" string and a "Secret" array of Cipher/Pubkey entries. The key
 * file is read to derive a Base58 address. The first Secret entry whose decoded cipher begins with
 * that address has its remaining bytes SM2-decrypted into a key, and that key SM4-decrypts Data.
 * The two overloads differ only in whether the private key is read with a password.
 */
package com.bw.base;

import com.gmsm.utils.Base58;
import com.gmsm.utils.GmUtils;
import com.gmsm.utils.TjParseEncryptionKey;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.java.entity.PrivacyStore;
import com.sdk.java.entity.SecretObj;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import transaction.TransactionOuterClass;

public class PrivacyPolicyStore {

    /**
     * 隐私政策存储解密
     * @param jsonFormat 交易json
     * @param privkPath 私钥文件路径
     */
    public String privacyPolicyStoreMethod(String jsonFormat,String privkPath) throws Exception {
        DeserializePbTx depb = new DeserializePbTx();
        TransactionOuterClass.Transaction.Builder newTx = depb.deserializePbTxMethod(jsonFormat);
        byte[] datajsonstr = Base64.getDecoder().decode(newTx.getData().toStringUtf8());
        JsonParser parse = new JsonParser();
        // Skips the first character of the decoded data and parses from the second. The rest must
        // be a JSON object or the cast throws ClassCastException, and a missing "Data" or "Secret"
        // key makes the following get calls fail on null.
        JsonObject json = (JsonObject) parse.parse(new String(datajsonstr).substring(1));
        PrivacyStore privacyStore = new PrivacyStore();
        privacyStore.setData(json.get("Data").getAsString());
        privacyStore.setSecret(json.get("Secret").getAsJsonArray());
        List<SecretObj> secretObjList =  new ArrayList<SecretObj>();
        JsonArray items = privacyStore.getSecret();
        // Each Secret entry must be an object with string Cipher and Pubkey fields; a missing
        // field makes get return null and the getAsString call throw.
        for (int i = 0; i < items.size(); i++) {
            SecretObj secretObj = new SecretObj();
            JsonObject data = (JsonObject) items.get(i);
            secretObj.setCipher(data.get("Cipher").getAsString());
            secretObj.setPubkey(data.get("Pubkey").getAsString());
            secretObjList.add(secretObj);
        }
        Base64.getDecoder().decode(privacyStore.getData());
        //由私钥推出公钥，对公钥做sm3哈希并用Base58编码得到地址
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk);
        GmUtils gmUtils = new GmUtils();
        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        byte[] addr = gmUtils.sm3Hash(pubkbytes);

        Base58 base58 = new Base58();
        // The Base58 text of the public key's SM3 hash; its ASCII bytes are the marker looked for
        // at the head of each cipher to find the entry belonging to this key.
        String str = base58.encode(addr);
        int alllen = 0;
        for (int i=0;i<secretObjList.size();i++){
            byte[] bytes1 = Base64.getDecoder().decode(secretObjList.get(i).getPubkey());
            alllen += bytes1.length;
        }
        // Starts as the mismatch message, so when no entry matches or Secret is empty the final
        // return yields this text instead of plaintext.
        byte[] buf = "The private key is not matching".getBytes();
        for (int i=0;i<secretObjList.size();i++){
            byte[] elembytes = Base64.getDecoder().decode(secretObjList.get(i).getCipher());
            // Copies as many leading cipher bytes as the address has; a cipher shorter than the
            // address makes arraycopy throw IndexOutOfBoundsException.
            byte[] precedingCutOut = new byte[str.getBytes().length];
            System.arraycopy(elembytes, 0, precedingCutOut, 0, str.getBytes().length);
            // Both sides are hex-encoded and compared as strings, which amounts to a byte-for-byte
            // match. For example, with a 44-character address and a cipher that decodes to 160
            // bytes, bytes 0 to 43 are compared and the other 116 are handed to SM2.
            if(Util.byteToHex(str.getBytes()).equals(Util.byteToHex(precedingCutOut))){
                byte[] behindCutOut = new byte[elembytes.length - str.getBytes().length];
                System.arraycopy(elembytes, str.getBytes().length, behindCutOut, 0, elembytes.length - str.getBytes().length);
                // The bytes after the address are SM2-decrypted with the private key. The
                // recovered key goes to SM4 as a hex string, and the SM4 input is the Data
                // string's own bytes as they appear in the JSON.
                byte[] key = gmUtils.sm2Decrypt(privateKey, behindCutOut);
                buf = gmUtils.sm4Decrypt(Util.byteToHex(key), privacyStore.getData().getBytes());
                // Returns on the first matching entry, so later entries are never examined.
                return new String(buf, "utf-8");
            }
        }

        return Util.byteToString(buf);
    }
    /**
     * 隐私政策存储解密
     * @param jsonFormat 交易json
     * @param privkPath 私钥文件路径
     * @param pwd 私钥密码
     */
    public String privacyPolicyStoreMethod(String jsonFormat,String privkPath, String pwd) throws Exception {
        DeserializePbTx depb = new DeserializePbTx();
        TransactionOuterClass.Transaction.Builder newTx = depb.deserializePbTxMethod(jsonFormat);
        byte[] datajsonstr = Base64.getDecoder().decode(newTx.getData().toStringUtf8());
        JsonParser parse = new JsonParser();
        JsonObject json = (JsonObject) parse.parse(new String(datajsonstr).substring(1));
        PrivacyStore privacyStore = new PrivacyStore();
        privacyStore.setData(json.get("Data").getAsString());
        privacyStore.setSecret(json.get("Secret").getAsJsonArray());
        List<SecretObj> secretObjList =  new ArrayList<SecretObj>();
        JsonArray items = privacyStore.getSecret();
        for (int i = 0; i < items.size(); i++) {
            SecretObj secretObj = new SecretObj();
            JsonObject data = (JsonObject) items.get(i);
            secretObj.setCipher(data.get("Cipher").getAsString());
            secretObj.setPubkey(data.get("Pubkey").getAsString());
            secretObjList.add(secretObj);
        }
        Base64.getDecoder().decode(privacyStore.getData());
        //由私钥推出公钥，对公钥做sm3哈希并用Base58编码得到地址
        TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();
        byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);
        // Same flow as the overload above except that the PEM key is opened with pwd.
        byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk, pwd);
        GmUtils gmUtils = new GmUtils();
        byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
        byte[] addr = gmUtils.sm3Hash(pubkbytes);

        Base58 base58 = new Base58();
        String str = base58.encode(addr);
        int alllen = 0;
        for (int i=0;i<secretObjList.size();i++){
            byte[] bytes1 = Base64.getDecoder().decode(secretObjList.get(i).getPubkey());
            alllen += bytes1.length;
        }
        byte[] buf = "The private key is not matching".getBytes();
        for (int i=0;i<secretObjList.size();i++){
            byte[] elembytes = Base64.getDecoder().decode(secretObjList.get(i).getCipher());
            byte[] precedingCutOut = new byte[str.getBytes().length];
            System.arraycopy(elembytes, 0, precedingCutOut, 0, str.getBytes().length);
            if(Util.byteToHex(str.getBytes()).equals(Util.byteToHex(precedingCutOut))){
                byte[] behindCutOut = new byte[elembytes.length - str.getBytes().length];
                System.arraycopy(elembytes, str.getBytes().length, behindCutOut, 0, elembytes.length - str.getBytes().length);
                byte[] key = gmUtils.sm2Decrypt(privateKey, behindCutOut);
                buf = gmUtils.sm4Decrypt(Util.byteToHex(key), privacyStore.getData().getBytes());
                return new String(buf, "utf-8");
            }
        }

        return Util.byteToString(buf);
    }
}
