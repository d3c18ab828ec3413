/*
 * Runs one SM2 encrypt and decrypt round trip through the TelroRix class, which is found and
 * called only by reflection. The bytes of "abc" are printed as text and hex, then encrypted with
 * the public key. The ciphertext is decrypted with the private key on a second instance. The
 * result is printed as hex and as UTF-8 text and compared byte by byte with the input. Any
 * Exception along the way is caught and its stack trace printed.
 */
package com.telrorix.mytest;

import com.bw.base.Util;

import java.lang.reflect.Method;
import java.util.Arrays;

public class TestSM2Crypt {
    /**
     * Class.forName sits inside the try, so a missing TelroRix is caught below and main never
     * throws the declared ClassNotFoundException.
     */
    public static void main(String[] args) throws ClassNotFoundException {
        try{
            // getBytes() uses the platform default charset, but for "abc" it gives the three bytes
            // 0x61 0x62 0x63, the value encrypted and later compared.
            byte[] dgst = "abc".getBytes();
            // Decoding as UTF-8 gives back "abc" because the input is plain ASCII. Non-ASCII text
            // could print differently if the default charset is not UTF-8.
            String strSrc = new String(dgst, "UTF-8");
            System.out.println("原文："+strSrc);
            System.out.println("原文16进制:"+Util.byteToHex(dgst));
            // DER 编码的 SM2 私钥，私钥值（第 7~38 字节）为占位，需替换为实际私钥
            byte[] sm2PrivateKey = {
                    (byte)0x30, (byte)0x77, (byte)0x02, (byte)0x01, (byte)0x01, (byte)0x04, (byte)0x20, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xA0,
                    (byte)0x0A, (byte)0x06, (byte)0x08, (byte)0x2A, (byte)0x81, (byte)0x1C, (byte)0xCF, (byte)0x55,
                    (byte)0x01, (byte)0x82, (byte)0x2D, (byte)0xA1, (byte)0x44, (byte)0x03, (byte)0x42, (byte)0x00,
                    (byte)0x04, (byte)0xB1, (byte)0x1E, (byte)0x4C, (byte)0x8C, (byte)0xA9, (byte)0x02, (byte)0xF2,
                    (byte)0x8D, (byte)0x8B, (byte)0x98, (byte)0xD2, (byte)0xD0, (byte)0xC4, (byte)0xF1, (byte)0x60,
                    (byte)0x91, (byte)0xFB, (byte)0x61, (byte)0x62, (byte)0x00, (byte)0xCF, (byte)0x93, (byte)0x4E,
                    (byte)0x3F, (byte)0xCA, (byte)0xFD, (byte)0xF7, (byte)0x9D, (byte)0x76, (byte)0xB8, (byte)0x2B,
                    (byte)0xB3, (byte)0x30, (byte)0x98, (byte)0x65, (byte)0xF5, (byte)0x12, (byte)0xAB, (byte)0x45,
                    (byte)0x78, (byte)0x29, (byte)0x87, (byte)0xDC, (byte)0x74, (byte)0x07, (byte)0x75, (byte)0xD0,
                    (byte)0x68, (byte)0xAD, (byte)0x85, (byte)0x71, (byte)0x08, (byte)0xC2, (byte)0x19, (byte)0xF0,
                    (byte)0xF4, (byte)0xCA, (byte)0x6E, (byte)0xE1, (byte)0xEA, (byte)0x86, (byte)0xE6, (byte)0x21,
                    (byte)0x76
            };

            // Public half handed to publicKeyEncrypt. It must pair with sm2PrivateKey, or the
            // decrypted bytes cannot equal dgst.
            byte[] sm2PublicKey ={
                    (byte)0x30, (byte)0x59, (byte)0x30, (byte)0x13, (byte)0x06, (byte)0x07, (byte)0x2A,
                    (byte)0x86, (byte)0x48, (byte)0xCE, (byte)0x3D, (byte)0x02, (byte)0x01, (byte)0x06,
                    (byte)0x08, (byte)0x2A, (byte)0x81, (byte)0x1C, (byte)0xCF, (byte)0x55, (byte)0x01,
                    (byte)0x82, (byte)0x2D, (byte)0x03, (byte)0x42, (byte)0x00, (byte)0x04, (byte)0xB1,
                    (byte)0x1E, (byte)0x4C, (byte)0x8C, (byte)0xA9, (byte)0x02, (byte)0xF2, (byte)0x8D,
                    (byte)0x8B, (byte)0x98, (byte)0xD2, (byte)0xD0, (byte)0xC4, (byte)0xF1, (byte)0x60,
                    (byte)0x91, (byte)0xFB, (byte)0x61, (byte)0x62, (byte)0x00, (byte)0xCF, (byte)0x93,
                    (byte)0x4E, (byte)0x3F, (byte)0xCA, (byte)0xFD, (byte)0xF7, (byte)0x9D, (byte)0x76,
                    (byte)0xB8, (byte)0x2B, (byte)0xB3, (byte)0x30, (byte)0x98, (byte)0x65, (byte)0xF5,
                    (byte)0x12, (byte)0xAB, (byte)0x45, (byte)0x78, (byte)0x29, (byte)0x87, (byte)0xDC,
                    (byte)0x74, (byte)0x07, (byte)0x75, (byte)0xD0, (byte)0x68, (byte)0xAD, (byte)0x85,
                    (byte)0x71, (byte)0x08, (byte)0xC2, (byte)0x19, (byte)0xF0, (byte)0xF4, (byte)0xCA,
                    (byte)0x6E, (byte)0xE1, (byte)0xEA, (byte)0x86, (byte)0xE6, (byte)0x21, (byte)0x76
            };

            Class<?> myClass = Class.forName("TelroRix");

            // getMethod finds only a public method with exactly the parameter types String,
            // byte[], byte[]. Otherwise it throws NoSuchMethodException.
            Method method1 = myClass.getMethod("publicKeyEncrypt", String.class, byte[].class, byte[].class);
            // newInstance needs a no-argument constructor that the caller can reach.
            Object instance = myClass.newInstance();
            // invoke returns Object, so the cast fails with ClassCastException unless byte[] comes
            // back. The same name string must be passed to publicKeyDecrypt.
            byte[] SM2Ciphertext = (byte[]) method1.invoke(instance,"sm2encrypt-with-sm3", dgst, sm2PublicKey);

            System.out.println("SM2 非对称加密长度: " + SM2Ciphertext.length);
            System.out.print("SM2 Ciphertext : ");
            // %02X prints each byte as two uppercase hex digits. A negative byte such as
            // (byte)0xB1 is printed as B1, not as a sign-extended int.
            for( int j = 0;j < SM2Ciphertext.length;j++)
                System.out.printf("%02X", SM2Ciphertext[j]);
            System.out.print("\n");

            Method method2 = myClass.getMethod("publicKeyDecrypt", String.class, byte[].class,byte[].class);
            // Uses a new TelroRix instance, so decryption does not depend on any state kept by the
            // instance that encrypted.
            byte[] SM2Plaintext = (byte[]) method2.invoke(myClass.newInstance(),"sm2encrypt-with-sm3", SM2Ciphertext, sm2PrivateKey);

            System.out.print("SM2 Plaintext : ");
            for( int j = 0;j < SM2Plaintext.length;j++)
                System.out.printf("%02X", SM2Plaintext[j]);
            System.out.print("\n");

            // If decryption worked, the bytes 0x61 0x62 0x63 decode to "abc" again.
            String strDes = new String(SM2Plaintext, "UTF-8");
            System.out.println("SM2 Plaintext : " + strDes);

            // Arrays.equals checks length first and then each byte. It prints 匹配 (match) only when
            // the round trip returned exactly dgst, and 不匹配 (mismatch) otherwise.
            if(Arrays.equals(dgst, SM2Plaintext)){
                System.out.println("匹配");
            }
            else {
                System.out.println("不匹配");
            }
            System.out.print("\n");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
