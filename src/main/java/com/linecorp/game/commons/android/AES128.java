/*
 * Encrypts and decrypts strings with AES and converts between bytes and uppercase hex. Keys come
 * from the native Lspg functions, either by int index with a Context or by password string, and
 * are kept in two static caches. Keys can also be generated by a KeyGenerator seeded with a
 * caller's string. Encrypt turns text into bytes, ciphers them and hex-encodes the result, and
 * decrypt runs those steps in reverse.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.util.SparseArray;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES128
{
    
    /**
     * Keys from Lspg.gk per index, filled lazily by getRawKey(Context,int); every get and put
     * locks on this object.
     */
    private static final SparseArray<byte[]> cachedKeys = new SparseArray<byte[]>();
    /**
     * Keys from Lspg.g16bk per password string, filled and locked the same way by getRaw16ByteKey.
     */
    private static final HashMap<String, byte[]> cachedHashMap16ByteKey = new HashMap<String, byte[]>();
    
    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(final StringBuffer sb, final byte b)
    {
        // The shift sign-extends negative bytes and the mask keeps each nibble in 0..15, so b = -1
        // gives (-1 >> 4) & 0x0f = 15 and -1 & 0x0f = 15, appending "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    @Nonnull
    public static String decrypt(final Context context, final int keyIndex, final String hex) throws Exception
    {
        final byte[] key = getRawKey(context, keyIndex);
        final byte[] bytes = decrypt(key, toByte(hex));
        // Uses the platform default charset, as text.getBytes() does in encrypt.
        return new String(bytes);
    }

    @Nonnull
    public static String decrypt(final String key, final String hex) throws Exception
    {
        // The key is derived afresh from key.getBytes() on each call and is never cached.
        final byte[] rawKey = getRawKey(key.getBytes());
        final byte[] encrypted = toByte(hex);
        final byte[] decrypted = decrypt(rawKey, encrypted);
        return new String(decrypted);
    }

    @Nonnull
    private static byte[] decrypt(final byte[] raw, final byte[] encrypted) throws Exception
    {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        final byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    @Nonnull
    public static String encrypt(final Context context, final int keyIndex, final String text) throws Exception
    {
        final byte[] rawKey = getRawKey(context, keyIndex);
        final byte[] encrypted = encrypt(rawKey, text.getBytes());
        return toHex(encrypted);
    }

    @Nonnull
    public static String encrypt(final String key, final String text) throws Exception
    {
        final byte[] rawKey = getRawKey(key.getBytes());
        final byte[] encrypted = encrypt(rawKey, text.getBytes());
        return toHex(encrypted);
    }

    @Nonnull
    private static byte[] encrypt(final byte[] raw, final byte[] clear) throws Exception
    {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        final byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    @Nonnull
    public static String fromHex(final String hex)
    {
        return new String(toByte(hex));
    }

    @Nonnull
    public static String generate16ByteKey(final String passwd) throws Exception
    {
        final byte[] key = getRaw16ByteKey(passwd);
        return new String(key);
    }

    private static final byte[] getRaw16ByteKey(final String key)
    {
        byte[] cachedKey = null;
        synchronized (cachedHashMap16ByteKey)
        {
            cachedKey = cachedHashMap16ByteKey.get(key);
        }
        
        // The lock is released during the native call, so two threads missing at once may each
        // call Lspg.g16bk, and the later put replaces the earlier entry.
        if (cachedKey == null)
        {
            final byte[] newKey = Lspg.g16bk(key);
            
            synchronized (cachedHashMap16ByteKey)
            {
                cachedHashMap16ByteKey.put(key, newKey);
            }
            
            cachedKey = newKey;
        }
        
        // The cached array itself is returned, so changing its bytes changes the key seen by later
        // calls.
        return cachedKey;
    }

    private static final byte[] getRawKey(final Context context, final int keyIndex)
    {
        byte[] key = null;
        // lock on the key cache
        synchronized (cachedKeys)
        {
            key = cachedKeys.get(keyIndex);
        }
        // if result is not cached
        if (key == null)
        {
            final byte[] newOne = Lspg.gk(context, keyIndex);
            // obtain lock, again
            synchronized (cachedKeys)
            {
                cachedKeys.put(keyIndex, newOne);
            }
            key = newOne;
        }
        return key;
    }

    @Nonnull
    private static byte[] getRawKey(final byte[] seed) throws Exception
    {
        final KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // Seeded with the caller's bytes before KeyGenerator draws its 128 bits; getInstance
        // throws if no provider named Crypto is installed.
        final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        final SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    @Nonnull
    public static byte[] toByte(final String hexString)
    {
        // An odd trailing character is dropped: "0aF" gives len 1 and the single byte 0x0A, and an
        // empty string gives an empty array.
        final int len = hexString.length() / 2;
        final byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        {
            final Integer i32 = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16);
            // byteValue folds 128..255 into negatives, so "FF" parses to 255 and is stored as -1;
            // a non-hex pair makes Integer.valueOf throw NumberFormatException.
            result[i] = i32.byteValue();
        }
        return result;
    }

    @Nonnull
    public static String toHex(final String txt)
    {
        return toHex(txt.getBytes());
    }

    @Nonnull
    public static String toHex(final byte[] buf)
    {
        final StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++)
        {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

}
