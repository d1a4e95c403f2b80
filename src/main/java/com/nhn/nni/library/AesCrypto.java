/*
 * Static AES helpers in ECB mode. The key bytes are either the key string's own bytes or the
 * string parsed as a base-36 number. Encryption uses PKCS5 padding or none, depending on a padding
 * size the caller computes. Decryption always uses no padding, so padding bytes stay in the output
 * for the caller to strip.
 */
package com.nhn.nni.library;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static final String TRANSFORM_AES = "AES";
    private static final String TRANSFORM_PKCS5 = "AES/ECB/PKCS5Padding";
    private static final String TRANSFORM_NOPADDING = "AES/ECB/NoPadding";
    private static final int    CRYPT_BLOCK_SIZE = 16;
    
    /**
     * Bytes needed to reach the next 16-byte boundary, or 0 when already aligned. For example, 20
     * gives 12 and 32 gives 0.
     */
    public static int GetPaddingSize(int packetsize) {
        int padding = 0;
        padding = CRYPT_BLOCK_SIZE - (packetsize % CRYPT_BLOCK_SIZE);
        if (CRYPT_BLOCK_SIZE == padding) {
            padding = 0;
        }
        return padding;
    }
    
    /**
     * With no padding mode, the body length must be a multiple of 16, or doFinal throws.
     */
    public static byte[] decrypt(byte[] body, String secretKey, boolean enableNewKeyConvertMethod) throws Exception {
        
        SecretKey _secretKey;
        _secretKey = generateKey(secretKey, enableNewKeyConvertMethod);

        Cipher cipher= Cipher.getInstance(TRANSFORM_NOPADDING);  

        cipher.init(Cipher.DECRYPT_MODE,_secretKey);  
        
        return cipher.doFinal(body);
    }
    
    public static byte[] encrypt(byte[] body, String secretKey, int padding, boolean enableNewKeyConvertMethod) throws Exception {
    
        SecretKey _secretKey;
     
        _secretKey = generateKey(secretKey, enableNewKeyConvertMethod);
        
        Cipher cipher = null;
        
        // A positive padding size selects PKCS5, which pads to the block size itself. Zero means
        // the body is already aligned and is encrypted as is.
        if(0 < padding) {
            cipher = Cipher.getInstance(TRANSFORM_PKCS5);
        } else {
            cipher = Cipher.getInstance(TRANSFORM_NOPADDING);
        }
        
        cipher.init(Cipher.ENCRYPT_MODE, _secretKey);
        
        return cipher.doFinal(body);
   }
    
    /**
     * The key returned is a SecretKeySpec over keydata; its length must be 16, 24 or 32 bytes, or
     * Cipher.init throws.
     */
    private static SecretKey generateKey(String secretKey, boolean enableNewKeyConvertMethod) throws Exception {
        KeyGenerator     kgen;
        
        SecretKeySpec   secretKeySpec;
        SecretKey         _secretKey;
        kgen = KeyGenerator.getInstance(TRANSFORM_AES);
        kgen.init(128);
        
        byte[] keydata;
        if(enableNewKeyConvertMethod)
        {
            // Parses the string as a base-36 number and takes its two's-complement bytes, so the
            // key length follows the number's size. For example, "z" gives the single byte 35.
            keydata = (new BigInteger(secretKey ,36)).toByteArray();
        }
        else
        {
            // Encodes the key string with the platform default charset.
            keydata = secretKey.getBytes();
        }

        secretKeySpec = new SecretKeySpec(keydata, TRANSFORM_AES);  
        
        _secretKey = secretKeySpec;
        return _secretKey;
    }
}
