package com.telrorix.mytest;

import java.lang.reflect.Method;

/**
 * 通过反射调用GmSSL计算"abc"的SM3摘要并输出。
 */

public abstract class TestSM3 {

	/**
	 * TelroRix must be on the classpath in the default package, or Class.forName throws before the
	 * try body continues.
	 */
	public static void main(String[] args) throws ClassNotFoundException {
		try {

			Class<?> TelroRixClass = Class.forName("TelroRix");

			Method digestMethod = TelroRixClass.getMethod("digest", new Class[] { String.class, byte[].class });
			// A new TelroRix instance is created per call via the no-argument constructor.
			byte[] dgst = (byte[]) digestMethod.invoke(TelroRixClass.newInstance(), new Object[] { "SM3", "abc".getBytes() });
			System.out.println("sm3哈希长度：" + dgst.length);

			System.out.print("SM3(\"abc\") = ");
			// Printed as uppercase hex, two characters per byte.
			for (int i = 0; i < dgst.length; i++) {
				System.out.printf("%02X", dgst[i]);
			}
			System.out.println("");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
