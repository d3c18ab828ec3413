/*
 * Signs each matching input of multi-signature transfer data given as JSON. The signer's public
 * key is derived from a PEM private key and compared with every public key of every input. Unlike
 * issue signing, the message differs per input: the decoded txId followed by M's 4 bytes, passed
 * to sm2Sign without a separate SM3 step here. Matching indexes receive Base64 signatures, and the
 * updated JSON or a fixed mismatch text is returned.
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

public class MultiSignTransferAccounts {

	public String multiSignTransferAccountsMethod(String jsonFormat, String privkPath) throws Exception {
		TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();

		byte[]  pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);

		byte[]  privateKey = parseEncryptionKey.readPrivateKey(pemPrivk);

		GmUtils gmUtils = new GmUtils();
		byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
		// The derived key is hex-encoded so it can be compared with the hex of each stored key.
		String pubkHex16 =new String(Hex.encode(pubkbytes));

		TransactionOuterClass.MultiSignTempData.Builder multiTransfer
				 = TransactionOuterClass.MultiSignTempData.newBuilder();
		JsonFormat.merge(jsonFormat, multiTransfer);


		int i = 0;
		int j = 0;
		boolean flag = false;

		for(i=0; i<multiTransfer.getInList().size(); i++) {
			TransactionOuterClass.TXInput txInputElem = multiTransfer.getIn(i);
			for(j=0; j<txInputElem.getPubkeysList().size(); j++) {


				byte[] pub = Base64.getDecoder().decode(multiTransfer.getIn(i).getPubkeys(j).toStringUtf8());
				// Drops the stored key's leading byte before comparing, as in the issue flow; an
				// empty decoded key makes the size -1 and throws NegativeArraySizeException.
				byte[] pubout = new byte[pub.length-1];
				System.arraycopy(pub, 1, pubout, 0, pub.length-1);

				if(Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
					flag =true;
					// The message is rebuilt for each match from that input's own M and txId, so
					// one key that appears in two inputs produces two different signatures.
					int m = multiTransfer.getIn(i).getM();
					BitStream bs = new BitStream();
					byte[] mBytes = bs.PutUint32(m);
					byte[] txid = Base64.getDecoder().decode(multiTransfer.getIn(i).getTxId().toByteArray());
					// An n-byte txId gives a message of n+4 bytes, with M last.
					byte[] recombineBytes = byteMerger(txid, mBytes);

					byte[] sig = gmUtils.sm2Sign(privateKey, recombineBytes);
					gmUtils.sm2Verify(pubkbytes, recombineBytes, sig);

					// getInBuilder edits input i in place; setSigntures needs an existing entry at
					// j, otherwise it throws IndexOutOfBoundsException.
					TransactionOuterClass.TXInput.Builder inputBuilder
							= multiTransfer.getInBuilder(i).setSigntures(j,
								ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));

					multiTransfer.setIn(i,inputBuilder.build());
				}
			}
		}

		// One match anywhere is enough to return the JSON.
		if(flag==true) {
			String resjsonFormat = JsonFormat.printToString(multiTransfer.build());
			return resjsonFormat;
		}else {
			String resjsonFormat ="The private key is not matching";
			return resjsonFormat;
		}
	}
	/**
	 * Identical to the overload above except that the PEM private key is decrypted with pwd.
	 */
	public String multiSignTransferAccountsMethod(String jsonFormat, String privkPath, String pwd) throws Exception {
		TjParseEncryptionKey parseEncryptionKey = new TjParseEncryptionKey();

		byte[]  pemPrivk = parseEncryptionKey.readKeyFromPem(privkPath);

		byte[]  privateKey = parseEncryptionKey.readPrivateKey(pemPrivk, pwd);

		GmUtils gmUtils = new GmUtils();
		byte[] pubkbytes = gmUtils.priToPubKey(privateKey);
		String pubkHex16 =new String(Hex.encode(pubkbytes));

		TransactionOuterClass.MultiSignTempData.Builder multiTransfer = TransactionOuterClass.MultiSignTempData.newBuilder();
		JsonFormat.merge(jsonFormat, multiTransfer);


		int i = 0;
		int j = 0;
		boolean flag = false;

		for(i=0; i<multiTransfer.getInList().size(); i++) {
			TransactionOuterClass.TXInput txInputElem = multiTransfer.getIn(i);
			for(j=0; j<txInputElem.getPubkeysList().size(); j++) {

				byte[] pub = Base64.getDecoder().decode(multiTransfer.getIn(i).getPubkeys(j).toStringUtf8());
				byte[] pubout = new byte[pub.length-1];
				System.arraycopy(pub, 1, pubout, 0, pub.length-1);

				if(Util.getHexString(pubout).equalsIgnoreCase(pubkHex16)) {
					flag =true;
					int m = multiTransfer.getIn(i).getM();
					BitStream bs = new BitStream();
					byte[] mBytes = bs.PutUint32(m);
					byte[] txid = Base64.getDecoder().decode(multiTransfer.getIn(i).getTxId().toByteArray());
					byte[] recombineBytes = byteMerger(txid, mBytes);

					byte[] sig = gmUtils.sm2Sign(privateKey, recombineBytes);
					gmUtils.sm2Verify(pubkbytes, recombineBytes, sig);

					TransactionOuterClass.TXInput.Builder inputBuilder = multiTransfer.getInBuilder(i).setSigntures(j,
									ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(sig)));

					multiTransfer.setIn(i,inputBuilder.build());
				}
			}
		}

		if(flag==true) {
			String resjsonFormat = JsonFormat.printToString(multiTransfer.build());
			return resjsonFormat;
		}else {
			String resjsonFormat ="The private key is not matching";
			return resjsonFormat;
		}
	}
	/**
	 * Big-endian encoding of the int: 258 becomes {0, 0, 1, 2}, and -1 becomes four 0xFF bytes.
	 */
	public static byte[] int2ByteArray(int i) {
		byte[] result = new byte[4];
		result[0] =(byte)((i>>24)&0xFF);
		result[1] = (byte)((i>>16)&0xFF);
		result[2] = (byte)((i>>8)&0xFF);
		result[3] = (byte)(i&0xFF);
		return result;
	}

	/**
	 * Returns byte_1 followed by byte_2, so {1,2} and {3} give {1,2,3}. A null argument throws
	 * NullPointerException when its length is read.
	 */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){
	 	// Two empty inputs return a new empty array; the general path below would return an
	 	// equivalent one.
	 	if(byte_1.length == 0 && byte_2.length == 0) {
	 		byte[]  m = new byte[]{};
	 		return m;
	    }
		byte[] byte_3 = new byte[byte_1.length+byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}
}
