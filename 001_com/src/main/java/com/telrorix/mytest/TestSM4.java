/*
 * Encrypts the ASCII text "01234567" with SMS4 through the reflectively loaded TelroRix class,
 * then decrypts the result and prints both as hex. Encryption and decryption each use a fresh
 * TelroRix instance, so only the ciphertext, key and iv arrays link the two calls.
 */
package com.telrorix.mytest;

import com.bw.base.Util;

import java.lang.reflect.Method;

public class TestSM4 {

	public static void main(String[] args) throws ClassNotFoundException {

		try {

			Class<?> TelroRixClass = Class.forName("TelroRix");

			// The 16-byte key repeats 01 to 08 twice, and this same array goes to decryption.
			byte[] key = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
					0x07, 0x08, };
			byte[] iv = new byte[16];

			System.out.println("原文："+"01234567");
			// Printing the plaintext hex here lets it be compared with the decrypted hex printed
			// last.
			System.out.println("原文16进制:" + Util.byteToHex("01234567".getBytes()));
			// 获取对称加密方法
			Method symmetricEncryptMethod = TelroRixClass.getMethod("symmetricEncrypt",
					new Class[] { String.class, byte[].class, byte[].class, byte[].class });

			/* 对明文进行SM4加密 */
			byte[] ciphertext = (byte[]) symmetricEncryptMethod.invoke(TelroRixClass.newInstance(),
					new Object[] { "SMS4", "01234567".getBytes(), key, iv });
			// The 8-byte plaintext is not block-aligned, so this length depends on how TelroRix pads.
			System.out.println("sm4密文长度：" + ciphertext.length);

			System.out.print("Ciphertext: ");
			for (int i = 0; i < ciphertext.length; i++) {
				System.out.printf("%02X", ciphertext[i]);
			}
			System.out.println("");

			/* 解密使用的key和iv要和加密用的一样 */

			Method symmetricDecryptMethod = TelroRixClass.getMethod("symmetricDecrypt",
					new Class[] { String.class, byte[].class, byte[].class, byte[].class });

			byte[] plaintext = (byte[]) symmetricDecryptMethod.invoke(TelroRixClass.newInstance(),
					new Object[] { "SMS4", ciphertext, key, iv });
			System.out.print("Plaintext 解析原文16进制: ");
			for (int i = 0; i < plaintext.length; i++) {
				System.out.printf("%02X", plaintext[i]);
			}
			System.out.println("");

		} catch (Exception e) {
			// Reflection errors and exceptions thrown inside TelroRix all end the run here.
			e.printStackTrace();
		}

	}

}
