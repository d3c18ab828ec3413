/*
 * Returns the digest that SM3Hash computes over the given public-key bytes.
 */
package com.bw.base;

import com.telrorix.base.SM3Hash;

public class CalculatePubkHash {

	public byte[] calculatePubkHashmethod(byte[] pubk) throws Exception {
		SM3Hash sm3hash = new SM3Hash();
		byte[] pubkHash = sm3hash.sm3HashMethod(pubk);

		return pubkHash;
	}

}
