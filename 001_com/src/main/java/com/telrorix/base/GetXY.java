/*
 * Splits an SM2 public key into its 32-byte x and y coordinates, accepting either a 65-byte form
 * with one leading prefix byte or a bare 64-byte form; main runs both extractors on a sample hex
 * key and prints the results.
 */
package com.telrorix.base;

import com.bw.base.Util;

public class GetXY {

	//获得put公钥x坐标
    public static byte[] GetXMethod(byte [] sm2PublicKey) throws Exception {
    	System.out.println(sm2PublicKey.length);
		byte [] x =new byte[32];
		// With 65 bytes, x starts after the prefix byte at offset 1 and y starts at offset 33.
		if (sm2PublicKey.length==65){	   
			System.arraycopy( sm2PublicKey, 1, x, 0, 32 );
	    	return x; 
		}else if (sm2PublicKey.length==64){	  
			System.arraycopy( sm2PublicKey, 0, x, 0, 32 );
	    	return x;
		}else {
			// Any other length yields null, not an exception.
			return null;
		}    
    }
    
    //获得put公钥y坐标
    public static byte[] GetYMethod(byte [] sm2PublicKey) throws Exception {
    	System.out.println(sm2PublicKey.length);
		byte [] y =new byte[32];
		if (sm2PublicKey.length==65){	  
			System.arraycopy( sm2PublicKey, 33, y, 0, 32 );
	    	return y; 
		}else if (sm2PublicKey.length==64){	  
			System.arraycopy( sm2PublicKey, 32, y, 0, 32 );
	    	return y; 
		}else {
			return null;
		}
    }

    public static void main(String args[])throws Exception{
    	
		//传入公钥
    	String str = "0475EFD30D8E3DCD4E69E348698F2FCDD7ACF56C44F0CFC9708A345D26FBF5960AC6E4F3C180167C4064B10DAA30EA69CD69745CDDA694E202795ACA4CA781787A";
		byte []x=GetXMethod(Util.hexStringToBytes(str));
		System.out.println(Util.byteToHex(x));

		byte []y=GetYMethod(Util.hexStringToBytes(str));
		System.out.println(Util.byteToHex(y));
		
    }
}
