package com.telrorix.base;

import java.io.FileReader;
import java.io.IOException;

import org.bouncycastle.util.io.pem.PemReader;

public class ParsePemKey {

	/**
	 * Returns the DER bytes of the first PEM block in the file at path (a key as openssl writes it).
	 */
	public byte[] readKeyFromPem(String path) throws IOException {
		// The reader and file are closed even when parsing throws.
		try (PemReader reader = new PemReader(new FileReader(path))) {
			// Only the first PEM block is read; any later blocks are ignored.
			return reader.readPemObject().getContent();
		}
	}
}
