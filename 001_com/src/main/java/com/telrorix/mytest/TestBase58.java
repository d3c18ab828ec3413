/*
 * Creates a Base58 instance and turns a fixed hex string into a byte array through
 * Util.hexStringToBytes, then returns.
 */
package com.telrorix.mytest;

import com.gmsm.utils.Base58;
import com.bw.base.Util;

public class TestBase58 {  
    public static void main(String[] args) throws Exception {  
    	Base58  base58 = new Base58();
    	String src = "046445a6079449bbc58226b1a7263a128758a4ec24b0b14960757ad21a0d033e679a57d2b9f9d7e819341c1cbbb1df3b6cdb82a1b4a7a7fa5bb17dccd0e0cd5bb5";
    	byte[] pub =  Util.hexStringToBytes(src);
    }  
}
