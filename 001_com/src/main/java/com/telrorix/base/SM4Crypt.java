/*
 * Encrypts and decrypts with SM4 through TelroRix methods looked up by reflection, passing the
 * algorithm name SMS4 with a caller-supplied key and IV. Encryption also echoes the plaintext as
 * UTF-8 text and as hex, and each direction prints its output bytes in hex.
 */
package com.telrorix.base;

import com.bw.base.Util;

import java.lang.reflect.Method;

public class SM4Crypt {

	public static byte[] sm4SymmetricEncryptMethod( byte[] plaintext, byte[] sm4_key,byte[] sm4_iv)throws Exception {
 		Class <?> telroRix = Class.forName("TelroRix");
 		
 		//1️⃣ 原文 ---> byte[]
 		String plainText;
 		// Decoding as UTF-8 serves only the printout; the bytes passed to encryption are the
 		// original array.
 		plainText = new String(plaintext,"UTF-8");
        System.out.println("原文："+plainText);
 		System.out.println("原文16进制:"+Util.byteToHex(plaintext));

 		//// 2️⃣加密
 		Method sm4SymmetricEncryptMethod = telroRix.getMethod("symmetricEncrypt", String.class,byte[].class,byte[].class,byte[].class);
 		byte[] ciphertext = (byte[])sm4SymmetricEncryptMethod.invoke(telroRix.newInstance(), "SMS4",plaintext, sm4_key,sm4_iv);
	    	
	 	///// 4️⃣打印密文
	 	System.out.print("Ciphertext: ");
        for(int i=0; i<ciphertext.length; i++)
            System.out.printf("%02X",ciphertext[i]);
        System.out.println("");
    	return ciphertext;
}
	
	
	public static byte[] sm4SymmetricDecryptMethod( byte[] ciphertext,byte[] sm4_key,byte[] sm4_iv)throws Exception {
 		Class <?> telroRix = Class.forName("TelroRix");
 		Method sm4SymmetricDecryptMethod = telroRix.getMethod("symmetricDecrypt",
        		String.class,byte[].class,byte[].class,byte[].class);
        // Decryption needs the same key and IV that produced the ciphertext.
        byte[] plaintext = (byte[])sm4SymmetricDecryptMethod.invoke(telroRix.newInstance(), "SMS4",ciphertext, sm4_key,sm4_iv);
        
 /////6️⃣打印字节数组的原文
 		System.out.print("Plaintext 解析原文16进制: ");
 		for(int i=0; i<plaintext.length; i++)
 			System.out.printf("%02X",plaintext[i]);
 		System.out.println("");
 		
 		return plaintext;
 	}
 	    
}
