/*
 * Java front end to a native library: each algorithm listing, sizing and crypto operation below is
 * declared native and runs inside the library loaded when the class initializes. `main` runs a
 * demonstration with the SM2 algorithm names on the three input bytes of "abc". It signs with a
 * PEM private key, writes the signature to a file and verifies the bytes read back from that file
 * against the PEM public key. It then encrypts with the public key and decrypts with the private
 * key, printing every result as hex.
 */
import com.telrorix.base.ParsePemKey;
import com.telrorix.utils.BytesToFile;
import com.telrorix.utils.ReadFiletoBytes;

public class TelroRix {
	static {
		// Loading in the static initializer makes the native methods resolvable before any
		// instance exists; if the library cannot be found, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("MyTelrorix");
	}

	public native String[] getVersions();
	public native String[] getCiphers();
	public native String[] getDigests();
	public native String[] getMacs();
	public native String[] getSignAlgorithms();
	public native String[] getPublicKeyEncryptions();
	public native String[] getDeriveKeyAlgorithms();

	public native byte[] generateRandom(int size);
	public native int getCipherIVLength(String algorithm);
	public native int getCipherKeyLength(String algorithm);
	public native int getCipherBlockSize(String algorithm);

	public native byte[] symmetricEncrypt(String algorithm, byte[] plaintext, byte[] key, byte[] iv);
	public native byte[] symmetricDecrypt(String algorithm, byte[] ciphertext, byte[] key, byte[] iv);

	public native int getDigestLength(String algorithm);
	public native int getDigestBlockSize(String algorithm);

	public native byte[] digest(String algorithm, byte[] data);

	public native String[] getMacLength(String algorithm);

	public native byte[] mac(String algorithm, byte[] data, byte[] key);

	public native byte[] sign(String algorithm, byte[] data, byte[] key);
	public native int verify(String algorithm, byte[] data, byte[] sig, byte[] key);
	public native byte[] publicKeyEncrypt(String algorithm, byte[] data, byte[] key);
	public native byte[] publicKeyDecrypt(String algorithm, byte[] data, byte[] key);
	public native byte[] deriveKey(String algorithm, int keylen, byte[] d1, byte[] d2);

	public native String[] getErrorStrings();


	public static void main(String[] args) throws Exception {
		TelroRix telrorix = new TelroRix();

		// These are the raw bytes of the text in the platform default charset, passed as the data
		// argument to sign, verify and encrypt.
		byte[] dgst = "abc".getBytes();

		ParsePemKey parsePemKey = new ParsePemKey();
		String refPathPrik = "/home/user/keys/priv.pem";
		// Both keys come from PEM files at fixed paths, so the demo depends on those files
		// existing.
		byte[] sm2PrivateKey = parsePemKey.readKeyFromPem(refPathPrik);

		String refPathPubk = "/home/user/keys/pub.pem";
		byte[] sm2PublicKey = parsePemKey.readKeyFromPem(refPathPubk);

		byte[] sig = telrorix.sign("sm2sign", dgst, sm2PrivateKey);
		// The signature goes through a file so that the verification at the next step checks the
		// bytes that were read back, not the in-memory array.
		BytesToFile.writeToFile(sig, "/home/user/keys/o.txt");
		System.out.print("SM2 Signature : ");
		// `%02X` formats each byte as two uppercase hex digits; a negative byte is printed as its
		// unsigned value, so -1 shows as FF.
		for (int i = 0; i < sig.length; i++) System.out.printf("%02X", sig[i]);
		System.out.print("\n");

		byte[] sigData = ReadFiletoBytes.getBytesFromFile("/home/user/keys/o.txt");
		// The native call reports the result as an int, and it is printed without interpretation.
		int vret = telrorix.verify("sm2sign", dgst, sigData, sm2PublicKey);
		System.out.println("Verification result = " + vret);

		byte[] sm2Ciphertext = telrorix.publicKeyEncrypt("sm2encrypt-with-sm3", dgst, sm2PublicKey);
		System.out.print("SM2 Ciphertext : ");
		for (int i = 0; i < sm2Ciphertext.length; i++) System.out.printf("%02X", sm2Ciphertext[i]);
		System.out.print("\n");

		// Decryption uses the same algorithm name as encryption and the private key that pairs
		// with the public key used above.
		byte[] sm2Plaintext = telrorix.publicKeyDecrypt("sm2encrypt-with-sm3", sm2Ciphertext, sm2PrivateKey);
		System.out.print("SM2 Plaintext : ");
		for (int i = 0; i < sm2Plaintext.length; i++) System.out.printf("%02X", sm2Plaintext[i]);
		System.out.print("\n");
	}

}
