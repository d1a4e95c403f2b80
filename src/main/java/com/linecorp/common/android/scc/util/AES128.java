/*
 * Encrypts and decrypts strings with AES under a 128-bit key derived from a seed string, and
 * converts between bytes and uppercase hex text. encrypt returns the ciphertext as hex, and
 * decrypt takes that hex back. Both derive the key the same way, so text round-trips only when
 * decrypt gets the same seed.
 */
package com.linecorp.common.android.scc.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {

	private static void appendHex(StringBuffer sb, byte b) {
		// The high nibble is written first. Masking with 0x0f drops sign extension, so byte -1
		// gives "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {

		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);

		return new String(result);
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		return cipher.doFinal(encrypted);
	}

	public static String encrypt(String seed, String cleartext) throws Exception {

		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());

		return toHex(result);
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		return cipher.doFinal(clear);
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	private static byte[] getRawKey(byte[] seed) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// The key comes from a SHA1PRNG of the "Crypto" provider seeded with the seed bytes.
		// Decrypting depends on that generator giving the same key for the same seed.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");

		sr.setSeed(seed);
		kgen.init(128, sr);

		return kgen.generateKey().getEncoded();
	}

	private static final String HEX = "0123456789ABCDEF";

	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		// Each pair of hex digits becomes one byte, and an odd trailing digit is ignored: "0AFF"
		// gives {10, -1}.
		for (int i = 0; i < len; i++) result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String toHex(byte[] buf) {
		if (buf == null) return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
}
