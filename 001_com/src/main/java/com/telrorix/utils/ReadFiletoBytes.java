package com.telrorix.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadFiletoBytes {

	/**
	 * Returns the whole content of the file at path.
	 */
	public static byte[] getBytesFromFile(String path) throws IOException {
		// Reads the whole file into memory at once; a missing file throws IOException.
		return Files.readAllBytes(Paths.get(path));
	}
}
