package com.telrorix.mytest;

import com.telrorix.base.ParsePemKey;

import java.lang.reflect.Method;

public class TestSM2 {
    static {
        // Loads the native library before main runs, so the TelroRix class can use its native
        // methods. This throws UnsatisfiedLinkError if MyTelrorix is not on java.library.path.
        System.loadLibrary("MyTelrorix");
    }

    public static void main(String[] args) throws Exception {
        byte[] dgst = "abc".getBytes();
        ParsePemKey key = new ParsePemKey();
        // Both PEM paths are absolute Windows paths. The files must exist there for the run to get
        // past this point.
        byte[] sm2PrivateKey = key.readKeyFromPem("I:\\cert\\tjgm\\priv.pem"); //私钥
        byte[] sm2PublicKey = key.readKeyFromPem("I:\\cert\\tjgm\\pub.pem"); //公钥

        Class<?> myClass = Class.forName("TelroRix");

        Method method1 = myClass.getMethod("sign", String.class,byte[].class,byte[].class);
        Object instance = myClass.newInstance();
        // The same algorithm name, "sm2sign", must be passed to both sign and verify.
        byte[] SM2Signature = (byte[]) method1.invoke(instance,"sm2sign",dgst,sm2PrivateKey);
        System.out.print("SM2 Signature : ");
        // Prints each signature byte as two upper-case hex digits.
        for( int j = 0;j < SM2Signature.length;j++)
            System.out.printf("%02X", SM2Signature[j]);
        System.out.print("\n");

        Method method2 = myClass.getMethod("verify", String.class, byte[].class,byte[].class,byte[].class);
        // Verifies with the public key read from pub.pem. It must belong to the same pair as
        // priv.pem.
        int vret = (int) method2.invoke(myClass.newInstance(),"sm2sign", dgst,SM2Signature,sm2PublicKey);
        System.out.println("Verification result = " + vret);
        System.out.println("");
    }
}
