/*
 * Turns a list of protobuf ByteStrings into a list of byte arrays, then concatenates byte arrays
 * into one array in list order. Two concatenation variants return the same bytes: one copies with
 * a running offset, the other boxes every byte.
 */
package com.bw.base;

import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.ArrayList;

public class ByteStringArrayListToBytes {
	
	public ArrayList<byte[]> pbByteStringArrayListToBytesArrayList( ArrayList<ByteString> pbByteStringArrayList) throws JsonFormat.ParseException {
		
		ArrayList<byte[]> bytesArrayList = new ArrayList<byte[]>();
		for(int i=0; i<pbByteStringArrayList.size();i++) {
			bytesArrayList.add(pbByteStringArrayList.get(i).toByteArray());
		}
				
		return bytesArrayList;
	}
	
	
	/**
	 * The lengths are summed first to size the output. For arrays of 3 and 2 bytes, the result is
	 * 5 bytes, with the second array copied starting at offset 3. An empty list yields a
	 * zero-length array.
	 */
	public byte[] bytesArrayListToBytesMethod(ArrayList<byte[]> bytesArrayList) throws JsonFormat.ParseException {
		int num=0;
		for(int i=0; i<bytesArrayList.size();i++) {
			num += bytesArrayList.get(i).length;
		}
		
		int k = 0;
		byte[] allbytes = new byte[num];
		for(int i=0; i<bytesArrayList.size();i++) {
			// Leading empty arrays leave k at 0, so this branch copies at offset 0 exactly as the
			// else branch would; both branches place the array at offset k.
			if(k==0) {
				System.arraycopy(bytesArrayList.get(i), 0, allbytes, 0, bytesArrayList.get(i).length);
				k = bytesArrayList.get(i).length;
			}else {
				System.arraycopy(bytesArrayList.get(i), 0, allbytes,k, bytesArrayList.get(i).length);
				k += bytesArrayList.get(i).length;
			}
		}

		
		return allbytes;
	}
	
	/**
	 * Each byte is boxed into an ArrayList<Byte> and unboxed back, so memory use grows with the
	 * total byte count.
	 */
	public byte[] bytesArrayListToBytesMethod2(ArrayList<byte[]> bytesArrayList) throws JsonFormat.ParseException {
		ArrayList<Byte> ByteList = new ArrayList();
		for(int i=0; i<bytesArrayList.size();i++) {
			byte[] y = bytesArrayList.get(i);
			for(int j=0; j<y.length;j++) {
				ByteList.add(y[j]);
			}
		}
		
		int len = 0;
		for(int i=0; i<bytesArrayList.size();i++) {
			len += bytesArrayList.get(i).length;
		}
		byte[] allbytes = new byte[len];
		Byte[] res = new Byte[len];
		ByteList.toArray(res);
		for (int i=0; i < res.length; i++) {
			allbytes[i] = res[i].byteValue();
		}
					
		return allbytes;
	}

}
