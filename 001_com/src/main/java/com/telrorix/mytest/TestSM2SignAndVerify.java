package com.telrorix.mytest;

import java.lang.reflect.Method;

/**
 * Signs "abc" with an SM2 private key and verifies it with the matching public key, both
 * DER-encoded, through the TelroRix class loaded by reflection.
 */
public class TestSM2SignAndVerify {
	public static void main(String[] args) throws ClassNotFoundException {

		
		try {

			// The raw bytes are passed as the digest argument; this same array must go to both
			// sign and verify or verification cannot succeed.
			byte[] dgst = ("abc").getBytes();

			/* DER编码的SM2私钥（SEC1 ECPrivateKey格式），在此填入实际私钥 */
			byte[] sm2PrivateKey = new byte[121];

			/* DER编码的SM2公钥（X.509 SubjectPublicKeyInfo格式） */
			byte[] sm2PublicKey = new byte[] { 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte)0x86, 0x48, (byte)0xCE, 0x3D, 0x02,
					0x01, 0x06, 0x08, 0x2A, (byte)0x81, 0x1C, (byte)0xCF, 0x55, 0x01, (byte)0x82, 0x2D, 0x03, 0x42,
					0x00, 0x04, (byte)0xB1, 0x1E, 0x4C, (byte)0x8C, (byte)0xA9, 0x02, (byte)0xF2, (byte)0x8D,
					(byte)0x8B, (byte)0x98, (byte)0xD2, (byte)0xD0, (byte)0xC4, (byte)0xF1, 0x60, (byte)0x91, (byte)0xFB, 0x61,
					0x62, 0x00, (byte)0xCF, (byte)0x93, 0x4E, 0x3F, (byte)0xCA, (byte)0xFD, (byte)0xF7, (byte)0x9D, 0x76,
					(byte)0xB8, 0x2B, (byte)0xB3, 0x30, (byte)0x98, 0x65, (byte)0xF5, 0x12, (byte)0xAB, 0x45,
					0x78, 0x29, (byte)0x87, (byte)0xDC, 0x74, 0x07, 0x75, (byte)0xD0, 0x68, (byte)0xAD,
					(byte)0x85, 0x71, 0x08, (byte)0xC2, 0x19, (byte)0xF0, (byte)0xF4, (byte)0xCA, 0x6E, (byte)0xE1,
					(byte)0xEA, (byte)0x86, (byte)0xE6, 0x21, 0x76
					};

			/* 通过反射调用方法传递密钥参数 */

			Class<?> TelroRixClass = Class.forName("TelroRix");

			// getMethod needs the exact parameter types; a signature mismatch throws
			// NoSuchMethodException, caught below.
			Method signMethod = TelroRixClass.getMethod("sign", new Class[] { String.class, byte[].class, byte[].class });

			/* 调用签名方法，传递dgst，用私钥对其签名生成签名值结果 */
			byte[] sig = (byte[]) signMethod.invoke(TelroRixClass.newInstance(), new Object[] { "sm2sign", dgst, sm2PrivateKey });

			System.out.print("SM2 Signature : ");
			// Prints each byte as two uppercase hex digits, so the output is twice the signature
			// length in characters.
			for (int i = 0; i < sig.length; i++) {
				System.out.printf("%02X", sig[i]);
			}
			System.out.print("\n");

			/* 通过反射获取验签方法，用公钥进行验证 */
			Method verifyMethod = TelroRixClass.getMethod("verify",
					new Class[] { String.class, byte[].class, byte[].class, byte[].class });

			/* 调用验签方法，传递dgst、签名值sig、公钥完成验签操作 */
			int vret = (Integer) verifyMethod.invoke(TelroRixClass.newInstance(), new Object[] { "sm2sign", dgst, sig, sm2PublicKey });

			// The integer is printed as returned; its meaning comes from TelroRix.verify.
			System.out.println("Verification result = " + vret);
			System.out.println("");
			
			

		} catch (Exception e) {
			// Any failure, including reflection errors and exceptions thrown inside TelroRix, lands
			// here and ends the run after a stack trace.
			e.printStackTrace();
		}

	}

}
