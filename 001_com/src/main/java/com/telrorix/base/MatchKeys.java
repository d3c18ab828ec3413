/*
 * Checks whether a public and a private SM2 key belong together by encrypting a fixed sample
 * string with one key, decrypting with the other and comparing the result to the input.
 */
package com.telrorix.base;

import com.bw.base.Util;

import java.util.Arrays;

public class MatchKeys {

	
	 public static boolean MatchKeysMethod(byte [] sm2PublicKey,byte [] sm2PrivateKey)throws Exception {
		 //1️⃣ 原文 ---> byte[]
 		String tmpData = "abc";
 		byte [] dgst;
 		dgst = tmpData.getBytes();
 		String str = new String(dgst,"UTF-8");
	    System.out.println("原文："+str);
 		System.out.println("原文16进制:"+Util.byteToHex(dgst));

		SM2EncryptAndDecrypt sde=new SM2EncryptAndDecrypt();
		byte [] sm2Ciphertext = sde.sm2EncryptMethod(dgst,sm2PublicKey);
		byte [] textBytes=sde.sm2DecryptMethod(sm2Ciphertext,sm2PrivateKey);
		
		if(Arrays.equals(dgst, textBytes)){
			return true;
		}else{
			return false;
		}	
 		
	 }
}
