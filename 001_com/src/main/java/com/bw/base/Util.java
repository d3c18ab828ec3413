package com.bw.base;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex and string helpers shared by com.bw and com.telrorix.
 */
public class Util {

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String getHexString(byte[] bytes) {
		// Lower-case hex, two digits per byte: {0x0A, 0xFF} gives "0aff".
		return Hex.toHexString(bytes);
	}

	/**
	 * Same output as getHexString.
	 */
	public static String encodeHexString(byte[] bytes) {
		return getHexString(bytes);
	}

	/**
	 * Upper-case hex, two digits per byte.
	 */
	public static String byteToHex(byte[] bytes) {
		return getHexString(bytes).toUpperCase();
	}

	public static String byteToString(byte[] bytes) {
		// Decodes with the platform default charset, so non-ASCII bytes can read differently from
		// one machine to another.
		return new String(bytes);
	}

	/**
	 * Two hex digits per byte, either case.
	 */
	public static byte[] hexStringToBytes(String hex) {
		return Hex.decode(hex);
	}
}
