package com.telrorix.base;

import java.lang.reflect.Method;

public class SM3Hash {
	
	/**
	 * Computes the SM3 digest of data through TelroRix loaded by reflection, prints it as hex and
	 * returns it.
	 */
	public static byte[] sm3HashMethod(byte[] data)throws Exception {
    	Class <?> telroRix = Class.forName("TelroRix");
    	Method sm3DigestMethod = telroRix.getMethod("digest", String.class,byte[].class);
		byte[] dgst = (byte[])sm3DigestMethod.invoke( telroRix.newInstance(),"SM3", data);

		System.out.print("SM3 = ");
        for(int i=0; i<dgst.length; i++)
            System.out.printf("%02X",dgst[i]);
        System.out.println("");
    	return dgst;
	}	    
}
