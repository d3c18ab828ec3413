/*
 * Adds this signer's signature to multi-signature issue data given as JSON. The message is the
 * concatenation of fields chosen by MultiSignIssueRecombineBytes, hashed with SM3. The private key
 * is read from PEM, optionally with a password, and its public key is derived. Every public key in
 * every input is compared with the derived key, and each match receives a Base64 signature at the
 * same index. The updated JSON is returned, or a fixed text when nothing matched.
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

public class MultiSignIssue {

	public String multiSignIssueMethod(String jsonFormat, String privkPath) throws Exception {

		MultiSignIssueRecombineBytes multiRecombineBytes = new MultiSignIssueRecombineBytes();
		// The field order chosen by RecombineBytesMethod defines the signed message, so any other
		// party computing this hash must use the same order.
		ArrayList<ByteString> pbByteStringsArrayList = multiRecombineBytes.RecombineBytesMethod(jsonFormat);

		ByteStringArrayListToBytes byteStringArrayListToBytes =	new ByteStringArrayListToBytes();
		ArrayList<byte[]> arrayListByteString = byteStringArrayListToBytes.pbByteStringArrayListToBytesArrayList(pbByteStringsArrayList);
		byte[] bytes = byteStringArrayListToBytes.bytesArrayListToBytesMethod(arrayListByteString);

		GmUtils gmUtils = new GmUtils();
		// The signature is computed over this SM3 hash, not over the concatenated bytes
		// themselves.
		byte[] sm3bytes = gmUtils.sm3Hash(bytes);
		System.out.println("++++++++++++签名数据++++++++++++++"+Util.byteToHex(sm3bytes));
		TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();

		byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);

		byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk);

		byte[] pubkbytes = gmUtils.priToPubKey(privateKey);

		String pubkHex16 =new String(Hex.encode(pubkbytes));
		System.out.println("pubkHex16:"+ pubkHex16);

		TransactionOuterClass.MultiSignTempData.Builder multiSignIssue
				= TransactionOuterClass.MultiSignTempData.newBuilder();
		// The JSON is parsed a second time here, independently of the parse inside
		// RecombineBytesMethod, to get a builder that can be edited and printed.
		JsonFormat.merge(jsonFormat, multiSignIssue);

		int i=0;
		int j=0;
		boolean flag= false;
		for(i=0; i<multiSignIssue.getInList().size(); i++) {
				TransactionOuterClass.TXInput txInputElem = multiSignIssue.getIn(i);

				for(j=0; j<txInputElem.getPubkeysList().size(); j++) {
					// Each stored public key is UTF-8 Base64 text inside the ByteString, so it is
					// decoded from text before comparison.
					byte[] pub = Base64.getDecoder().decode(multiSignIssue.getIn(i).getPubkeys(j).toStringUtf8());
					// The first decoded byte is dropped, so a stored key matches only when it
					// equals the derived key with one extra leading byte. An empty entry makes the
					// length -1, and the array allocation throws NegativeArraySizeException.
					byte[] pubout = new byte[pub.length-1];
					System.arraycopy(pub, 1, pubout, 0, pub.length-1);

					// The comparison ignores case, so the two hex encoders may differ in letter
					// case.
					if(Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
							byte[] sig = gmUtils.sm2Sign(privateKey, sm3bytes);
							flag =true;
							TransactionOuterClass.TXInput.Builder inputBuilder = multiSignIssue.getInBuilder(i);
							// setSigntures replaces index j, so the signatures list must already
							// hold at least j+1 entries; otherwise protobuf throws
							// IndexOutOfBoundsException. The signature is stored as Base64 text,
							// the same form in which public keys are read.
							inputBuilder.setSigntures(j,ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));
							multiSignIssue.setIn(i,inputBuilder.build());
					}
				}
		}
		// flag is true if any public key in any input matched, even when other inputs had no
		// match.
		if(flag==true) {
			String resjsonFormat = JsonFormat.printToString(multiSignIssue.build());
			return resjsonFormat;
		}else {
			// A plain message is returned instead of JSON, so callers have to tell the two apart
			// by content.
			String resjsonFormat ="The private key is not matching";
			return resjsonFormat;
		}

	}
	/**
	 * Same flow as the two-argument overload, except that the PEM key is decrypted with pwd, and
	 * the Base64 public key and the parsed builder are also printed.
	 */
	public String multiSignIssueMethod(String jsonFormat, String privkPath, String pwd) throws Exception {
		MultiSignIssueRecombineBytes multiRecombineBytes = new MultiSignIssueRecombineBytes();
		ArrayList<ByteString> pbByteStringsArrayList = multiRecombineBytes.RecombineBytesMethod(jsonFormat);

		ByteStringArrayListToBytes byteStringArrayListToBytes =	new ByteStringArrayListToBytes();
		ArrayList<byte[]> arrayListByteString = byteStringArrayListToBytes.pbByteStringArrayListToBytesArrayList(pbByteStringsArrayList);
		byte[] bytes = byteStringArrayListToBytes.bytesArrayListToBytesMethod(arrayListByteString);

		GmUtils gmUtils = new GmUtils();
		byte[] sm3bytes = gmUtils.sm3Hash(bytes);
		TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();

		byte[] pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);

		byte[] privateKey = parseEncryptionKey.readPrivateKey(pemPrivk, pwd);

		byte[] pubkbytes = gmUtils.priToPubKey(privateKey);

		String pubkHex16 =new String(Hex.encode(pubkbytes));
		System.out.println("pubkHex16:"+ pubkHex16);


		String pubkbs64 = Base64.getEncoder().encodeToString(pubkbytes);
		System.out.println("pubkbs64:"+ pubkbs64);

		TransactionOuterClass.MultiSignTempData.Builder multiSignIssue
				= TransactionOuterClass.MultiSignTempData.newBuilder();
		JsonFormat.merge(jsonFormat, multiSignIssue);
		System.out.println(multiSignIssue);

		int i=0;
		int j=0;
		boolean flag= false;
		for(i=0; i<multiSignIssue.getInList().size(); i++) {
				TransactionOuterClass.TXInput txInputElem = multiSignIssue.getIn(i);

				for(j=0; j<txInputElem.getPubkeysList().size(); j++) {
					byte[] pub = Base64.getDecoder().decode(multiSignIssue.getIn(i).getPubkeys(j).toStringUtf8());
					byte[] pubout = new byte[pub.length-1];
					System.arraycopy(pub, 1, pubout, 0, pub.length-1);

					if(Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
							byte[] sig = gmUtils.sm2Sign(privateKey, sm3bytes);

							flag =true;
							TransactionOuterClass.TXInput.Builder inputBuilder = multiSignIssue.getInBuilder(i);
							inputBuilder.setSigntures(j,ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));

							multiSignIssue.setIn(i,inputBuilder.build());
					}
				}
		}
		if(flag==true) {
			String resjsonFormat = JsonFormat.printToString(multiSignIssue.build());
			return resjsonFormat;
		}else {
			String resjsonFormat ="The private key is not matching";
			return resjsonFormat;
		}
	}
}
