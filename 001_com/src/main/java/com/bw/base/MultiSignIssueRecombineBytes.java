/*
 * Parses multi-signature issue JSON and collects, in this order, the first input's txId and the
 * first output's token type, both Base64-decoded from their text. It then adds the first output's
 * value as 8 bytes from PutUint64 and the first input's M as 4 bytes from PutUint32. If either the
 * input list or the output list is empty, the first get(0) throws IndexOutOfBoundsException.
 */
package com.bw.base;

import com.bw.bitstream.BitStream;
import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import transaction.TransactionOuterClass;

public class MultiSignIssueRecombineBytes {

	public ArrayList<ByteString> RecombineBytesMethod(String jsonFormat) throws JsonFormat.ParseException {
		TransactionOuterClass.MultiSignTempData.Builder multiSignIssue
			     = TransactionOuterClass.MultiSignTempData.newBuilder();
		JsonFormat.merge(jsonFormat, multiSignIssue);

		ArrayList<ByteString> res = new ArrayList();

		List<TransactionOuterClass.TXInput> ins = multiSignIssue.getInList();
		ByteString inbs = ins.get(0).getTxId();
		// txId holds Base64 text, so its bytes are decoded to get the raw identifier.
		res.add(ByteString.copyFrom(Base64.getDecoder().decode(inbs.toByteArray())));

		List<TransactionOuterClass.TXOutput>  outs = multiSignIssue.getOutList();
		ByteString outbs = outs.get(0).getTokenType();
		res.add(ByteString.copyFrom(Base64.getDecoder().decode(outbs.toByteArray())));

		long v = multiSignIssue.getOut(0).getValue();
		BitStream bs = new BitStream();
		// A single BitStream instance encodes both numbers; the list receives a copy of each
		// encoded array.
		byte[] valBytes = bs.PutUint64(v);
		res.add(ByteString.copyFrom(valBytes));

		int i = multiSignIssue.getIn(0).getM();
		byte[] mBytes = bs.PutUint32(i);
		res.add(ByteString.copyFrom(mBytes));

		return res;
	}

}
