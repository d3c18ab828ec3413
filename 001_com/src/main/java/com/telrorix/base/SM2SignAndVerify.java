/*
 * Signs a digest with an SM2 private key and verifies a signature against a public key. Both use
 * TelroRix methods found by reflection, with a new instance per call and the algorithm name
 * sm2sign.
 */
package com.telrorix.base;

import java.lang.reflect.Method;

public class SM2SignAndVerify {


	 public static byte[] sm2SignMethod(byte[] dgst,byte[]sm2PemPrivateKey)throws Exception {
    	Class <?> telroRix = Class.forName("TelroRix");
 		
 		Method mdSign = telroRix.getMethod("sign", String.class,byte[].class,byte[].class);
 		byte[] sig = (byte[])mdSign.invoke(telroRix.newInstance(), "sm2sign", dgst,sm2PemPrivateKey);
 		
 		System.out.print("SM2 Signature : ");
 		for(int i=0; i<sig.length; i++)
 			System.out.printf("%02X",sig[i]);	
 		System.out.print("\n");
 		return sig;
	 }

	    /**
	     * Returns true only when TelroRix's verify result is exactly 1; any other value gives false.
	     */
	    public static boolean sm2VerifyMethod(byte[] dgst,byte[] sig,byte[]sm2PemPublicKey)throws Exception {
    	Class <?> telroRix = Class.forName("TelroRix");
    	Method methodVerify = telroRix.getMethod("verify", String.class,byte[].class,byte[].class,byte[].class);
		// The result is unboxed from Integer, and verify must be given the same algorithm name
		// that signing used.
		int vret = (Integer)methodVerify.invoke( telroRix.newInstance(),"sm2sign", dgst,sig,sm2PemPublicKey);
        
    	System.out.println("Verification result = "+vret);
		System.out.println("");
		
		if(vret==1){
			return true;
		}else{
			return false;
		}
	 }
}
