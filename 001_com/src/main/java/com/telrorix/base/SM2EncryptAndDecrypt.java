/*
 * Wraps SM2 public-key encryption and private-key decryption. Each call resolves the TelroRix
 * class by name, creates a fresh instance through its no-argument constructor and invokes the
 * matching method with the same algorithm string. Both methods print the resulting bytes as
 * uppercase hex.
 */
package com.telrorix.base;

import java.lang.reflect.Method;

/**
 * TelroRix is loaded by reflection, so a missing class or method throws at call time.
 */
public class SM2EncryptAndDecrypt {

	 public static byte[] sm2EncryptMethod(byte[] dgst,byte [] sm2PublicKey)throws Exception {
    	Class <?> telroRix = Class.forName("TelroRix");
 		
    	Method md = telroRix.getMethod("publicKeyEncrypt", String.class,byte[].class,byte[].class);
 		// Decryption passes this same algorithm string, so the two must change together.
 		byte[] sm2Ciphertext = (byte[])md.invoke(telroRix.newInstance(), "sm2encrypt-with-sm3", dgst,sm2PublicKey);
 		
 		System.out.print("SM2 Ciphertext 密文  : ");
 		for(int i=0; i<sm2Ciphertext.length; i++)
 			System.out.printf("%02X",sm2Ciphertext[i]);	
 		System.out.print("\n");
 		
 		return sm2Ciphertext;
 	}  
	 
	 
	 public static byte[] sm2DecryptMethod(byte[] sm2Ciphertext,byte [] sm2PrivateKey)throws Exception {
		 	Class <?> telroRix = Class.forName("TelroRix");
	 		
		    Method mdDecrypt = telroRix.getMethod("publicKeyDecrypt", String.class,byte[].class,byte[].class);
 		    byte[] sm2Plaintext = (byte[])mdDecrypt.invoke(telroRix.newInstance(), "sm2encrypt-with-sm3", sm2Ciphertext,sm2PrivateKey);
	    	
	 		//打印字节数组的原文
	        System.out.print("SM2 Plaintext 解析原文16进制: ");
	        // Each byte prints as two uppercase hex digits, so 3 bytes give 6 characters.
	        for(int i=0; i<sm2Plaintext.length; i++)
	            System.out.printf("%02X",sm2Plaintext[i]);
	        System.out.print("\n");
	        System.out.print("\n");
	    	return sm2Plaintext;
	 }      

}
