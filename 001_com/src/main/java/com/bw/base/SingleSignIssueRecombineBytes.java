/*
 * Parses a transaction JSON and returns, in signing order, the pieces a single-signer issue signs.
 * These are the Base64-decoded txid of the first input, the Base64-decoded token type of the first
 * output, that output's value as 8 bytes from PutUint64, and 4 bytes from PutUint32(0).
 */
package com.bw.base;

import com.bw.bitstream.BitStream;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import transaction.TransactionOuterClass;

/**
 * 单签发币的签名数据重组
 */
public class SingleSignIssueRecombineBytes {

    /**
     * 按照需要签名的数据要求，重组签名数据。
     *
     * @param jsonFormat 交易json
     * @return txid、币种、数额和固定的0
     * @throws JsonFormat.ParseException json解析失败
     */
    public ArrayList<ByteString> RecombineBytesMethod(String jsonFormat) throws JsonFormat.ParseException {
        TransactionOuterClass.MultiSignTempData.Builder multiSignIssue = TransactionOuterClass.MultiSignTempData.newBuilder();
        JsonFormat.merge(jsonFormat, multiSignIssue);
        ArrayList<ByteString> res = new ArrayList();
        List<TransactionOuterClass.TXInput> ins = multiSignIssue.getInList();
        // Only index 0 of In and Out is read; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        ByteString inbs = ins.get(0).getTxId();
        // The txid field holds Base64 text, so its bytes are decoded before being added; the token
        // type at the next step is handled the same way.
        res.add(ByteString.copyFrom(Base64.getDecoder().decode(inbs.toByteArray())));

        List<TransactionOuterClass.TXOutput> outs = multiSignIssue.getOutList();
        ByteString outbs = outs.get(0).getTokenType();
        res.add(ByteString.copyFrom(Base64.getDecoder().decode(outbs.toByteArray())));

        long v = multiSignIssue.getOut(0).getValue();
        BitStream bs = new BitStream();
        byte[] b = bs.PutUint64(v);
        res.add(ByteString.copyFrom(b));
        res.add(ByteString.copyFrom(bs.PutUint32(0)));
        return res;
    }

    /**
     * 将公钥X、Y拼接为64字节，返回空列表
     *
     * @param pubkX
     * @param pubkY
     */
    public ArrayList<ByteString> genPubkeyHashMethod(byte[] pubkX, byte[] pubkY) throws JsonFormat.ParseException {
        byte[] data = new byte[64];
        System.arraycopy(pubkX, 0, data, 0, 32);
        System.arraycopy(pubkY, 0, data, 32, 32);
        ArrayList<ByteString> res = new ArrayList();
        return res;
    }

}
