/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Each call derives a
 * 32-byte key and a block-sized IV from a password and the salt returned by Lspg.getSeed().
 * getInstance hands out one shared instance, and the cipher and SHA1 digest are static state
 * shared by all four synchronized methods. The one-argument methods take the password from
 * Lspg.getKey(), while the two-argument ones take it from the caller, so decryption must use the
 * same password that encryption used.
 */
package com.linecorp.game.commons.android;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {
	private static final String TAG = AES256.class.getName();

	private static final Object sInstanceLock = new Object();
	private static AES256 mInstance = null;

	private static Cipher m_aesCipher = null;
	private static MessageDigest m_digest = null;

	private static final int KEY_SIZE = 32;
	private static final int KEY_INDEX = 0;
	private static final int IV_INDEX = 1;
	private static final int ROUND = 5;

	private AES256() {
		try {
			m_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			m_digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
			m_aesCipher = null;
			m_digest = null;
		}
	}

	/**
	 * Returns null when the cipher or the digest could not be created. In that case the instance
	 * is cleared, so the next call tries construction again.
	 */
	public static AES256 getInstance() {
		synchronized (sInstanceLock) {
			if (mInstance == null) {
				mInstance = new AES256();
			}
			if (m_aesCipher == null || m_digest == null) {
				mInstance = null;
			}
			return mInstance;
		}
	}

	/**
	 * The key and IV are derived again on every call. Any failure is logged and yields null, so
	 * callers must check the result.
	 */
	public synchronized byte[] encrypt(byte[] plainText) {
		byte[] result = null;
		try {
			byte[][] ret = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					Lspg.getKey().getBytes(), ROUND);
			SecretKeySpec keySpec = new SecretKeySpec(ret[KEY_INDEX], "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ret[IV_INDEX]);
			m_aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			result = m_aesCipher.doFinal(plainText);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return result;
	}

	/**
	 * The caller's passwd replaces the Lspg.getKey() bytes, but the salt still comes from
	 * Lspg.getSeed().
	 */
	public synchronized byte[] encrypt(byte[] passwd, byte[] plainText) {
		byte[] result = null;
		try {
			byte[][] ret = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					passwd, ROUND);
			SecretKeySpec keySpec = new SecretKeySpec(ret[KEY_INDEX], "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ret[IV_INDEX]);
			m_aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			result = m_aesCipher.doFinal(plainText);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return result;
	}

	/**
	 * Output of encrypt(plainText) decrypts here because the key and IV are derived the same way.
	 * A failure in doFinal, for example from bad padding, is logged and returns null.
	 */
	public synchronized byte[] decrypt(byte[] encrypted) {
		byte[] result = null;
		try {
			byte[][] ret = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					Lspg.getKey().getBytes(), ROUND);
			SecretKeySpec keySpec = new SecretKeySpec(ret[KEY_INDEX], "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ret[IV_INDEX]);
			m_aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			result = m_aesCipher.doFinal(encrypted);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return result;
	}
	public synchronized byte[] decrypt(byte[] passwd, byte[] encrypted) {
		byte[] result = null;
		try {
			byte[][] ret = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(),
					passwd, ROUND);
			SecretKeySpec keySpec = new SecretKeySpec(ret[KEY_INDEX], "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ret[IV_INDEX]);
			m_aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			result = m_aesCipher.doFinal(encrypted);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:" + e);
		}
		return result;
	}

	/**
	 * Fills the key and then the IV from chained digests. Each round hashes the previous round's
	 * output (from the second round on), then data, then the first 8 salt bytes, and rehashes the
	 * result count-1 more times. With SHA1 (20 bytes), key 32 and IV 16: round one gives
	 * key[0..19], round two gives key[20..31] and iv[0..7], and round three gives iv[8..15].
	 */
	public static byte[][] EVP_BytesToKey(int key_len, int iv_len, MessageDigest md, byte[] salt, byte[] data,
			int count) {
		byte[][] both = new byte[2][];
		byte[] key = new byte[key_len];
		int key_ix = 0;
		byte[] iv = new byte[iv_len];
		int iv_ix = 0;
		both[0] = key;
		both[1] = iv;
		byte[] md_buf = null;
		int nkey = key_len;
		int niv = iv_len;
		// Null data returns the two newly allocated arrays without filling them.
		if (data == null) {
			return both;
		}
		int i = 0;
		int md_buf_cnt;
		while (true) {
			md.reset();
			if (i > 0) {
				md.update(md_buf);
			}
			md.update(data);
			if (salt != null) {
				// A non-null salt must be at least 8 bytes long; any bytes past the eighth are
				// ignored.
				md.update(salt, 0, 8);
			}
			md_buf = md.digest();
			md_buf_cnt = 1;
			while (md_buf_cnt < count) {
				md.reset();
				md.update(md_buf);
				md_buf = md.digest();
				md_buf_cnt++;
			}
			i = 0;
			if (nkey > 0) {
				while (true) {
					if (nkey == 0)
						break;
					if (i == md.getDigestLength())
						break;
					key[key_ix++] = md_buf[i];
					nkey--;
					i++;
				}
			}
			// The IV continues from position i of the same digest, so this loop runs only when the
			// key left unused digest bytes.
			if (niv > 0 && i != md.getDigestLength()) {
				while (true) {
					if (niv == 0)
						break;
					if (i == md.getDigestLength())
						break;
					iv[iv_ix++] = md_buf[i];
					niv--;
					i++;
				}
			}
			if (nkey == 0) {
				if (niv == 0) {
					break;
				}
			}
		}
		// Clears the last digest buffer before returning.
		for (i = 0; i < md_buf.length; i++) {
			md_buf[i] = 0;
		}
		return both;
	}
}
