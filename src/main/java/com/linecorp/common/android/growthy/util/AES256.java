package com.linecorp.common.android.growthy.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {
	private static final String TAG = AES256.class.getName();
	
	private static final int ROUND = 5;
	private static final int KEY_SIZE = 32;
	
	private static final int KEY_INDEX = 0;
	private static final int IV_INDEX = 1;
	
	private static final Object sInstanceLock = new Object();
	private static AES256 mInstance = null;
	
	private static Cipher m_aesCipher = null;
	private static MessageDigest m_digest = null;
	
	private AES256() {
		try {
			m_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 			
			m_digest = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:"+e);
			m_aesCipher = null;
			m_digest = null;
		}
	}

	/**
	 * Derives a key and an IV from data and salt in the manner of OpenSSL's EVP_BytesToKey.
	 *
	 * @param key_len length of the key to derive
	 * @param iv_len length of the IV to derive
	 * @param md digest to use
	 * @param salt 8 byte salt, may be null
	 * @param data key material
	 * @param count number of digest rounds
	 * @return key at index 0, IV at index 1
	 */
	public static byte[][] EVP_BytesToKey(int key_len, int iv_len, MessageDigest md,
											byte[] salt, byte[] data, int count) {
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
		int i = 0;
		if (data == null) {
			return both;
		}
		int addmd = 0;
		for (;;) {
			md.reset();
			if (addmd++ > 0) {
				md.update(md_buf);
			}
			md.update(data);
			if (null != salt) {
				md.update(salt, 0, 8);
			}
			md_buf = md.digest();			
			int j = 1;
			for (j = 1; j < count; j++) {
				md.reset();
				md.update(md_buf);
				md_buf = md.digest();
			}
			i = 0;
			if (nkey > 0) {
				for (;;) {
					if (nkey == 0)
						break;
					if (i == md_buf.length)
						break;
					key[key_ix] = md_buf[i];
					nkey--;
					key_ix++;
					i++;
				}
			}
			if (niv > 0 && i != md_buf.length) {
				for (;;) {
					if (niv == 0)
						break;
					if (i == md_buf.length)
						break;
					iv[iv_ix] = md_buf[i];
					niv--;
					iv_ix++;
					i++;
				}
			}
			if (nkey == 0 && niv == 0) {
				break;
			}
		}
		for (i = 0; i < md_buf.length; i++) {
			md_buf[i] = 0;
		}
		return both;
	}

	/**
	 * @return the shared instance, or null if the cipher or digest is unavailable
	 */
	public static AES256 getInstance() {
		synchronized (sInstanceLock) {
			if (mInstance == null) {
				mInstance = new AES256();
			}

			if ((m_aesCipher == null) || (m_digest == null)) {
				mInstance = null;
			}

			return mInstance;
		}
	}
	
	/**
	 * As default, decrypt with default key and seed
	 * 
	 * @param encrypted_bytes
	 * @return decrypted bytes, or null on failure
	 */
	public synchronized byte[] decrypt (byte[] encrypted_bytes) {
		byte[] decrypted_bytes = null;
		
		try {
			byte[][] bth =
				EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest,
						NativeAdapter.getSeed(), NativeAdapter.getKey().getBytes(), ROUND);
			SecretKeySpec skeySpec = new SecretKeySpec(bth[KEY_INDEX], "AES"); 
			IvParameterSpec ivparamspec = new IvParameterSpec(bth[IV_INDEX]);
			m_aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparamspec);
			
			decrypted_bytes = m_aesCipher.doFinal(encrypted_bytes);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:"+e);
			decrypted_bytes = null;
		}
		
		return decrypted_bytes;
	}
		
	/**
	 * As default, encrypt with default key and seed
	 * 
	 * @param plain_bytes
	 * @return encrypted bytes, or null on failure
	 */
	public synchronized byte[] encrypt(byte[] plain_bytes) {
		byte[] encrypted_bytes = null;
		
		try {
			byte[][] bth =
				EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest,
									NativeAdapter.getSeed(), NativeAdapter.getKey().getBytes(), ROUND);
			SecretKeySpec skeySpec = new SecretKeySpec(bth[KEY_INDEX], "AES"); 
			IvParameterSpec ivparamspec = new IvParameterSpec(bth[IV_INDEX]);
			m_aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparamspec);

			encrypted_bytes = m_aesCipher.doFinal(plain_bytes);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:"+e);
			encrypted_bytes = null;
		}
		
		return encrypted_bytes;
	}
	
	/**
	 * Use it only when you have to use a non default key; the default seed is still used as salt
	 * 
	 * @param encrypted_bytes
	 * @param seed key material
	 * @return decrypted bytes, or null on failure
	 */
	public synchronized byte[] decrypt (byte[] encrypted_bytes, byte[] seed) {
		byte[] decrypted_bytes = null;
		
		try {
			byte[][] bth =
				EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), seed, ROUND);
			SecretKeySpec skeySpec = new SecretKeySpec(bth[KEY_INDEX], "AES"); 
			IvParameterSpec ivparamspec = new IvParameterSpec(bth[IV_INDEX]);
			m_aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivparamspec);
			
			decrypted_bytes = m_aesCipher.doFinal(encrypted_bytes);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:"+e);
			decrypted_bytes = null;
		}
		
		return decrypted_bytes;
	}
	
	/**
	 * Use it only when you have to use a non default key; the default seed is still used as salt
	 * 
	 * @param plain_bytes
	 * @param seed key material
	 * @return encrypted bytes, or null on failure
	 */
	public synchronized byte[] encrypt(byte[] plain_bytes, byte[] seed) {
		byte[] encrypted_bytes = null;
		
		try {
			byte[][] bth =
				EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), seed, ROUND);
			SecretKeySpec skeySpec = new SecretKeySpec(bth[KEY_INDEX], "AES"); 
			IvParameterSpec ivparamspec = new IvParameterSpec(bth[IV_INDEX]);
			m_aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparamspec);

			encrypted_bytes = m_aesCipher.doFinal(plain_bytes);
		} catch (Exception e) {
			Log.e(TAG, "Exception happens:"+e);
			encrypted_bytes = null;
		}
		
		return encrypted_bytes;
	}
}
