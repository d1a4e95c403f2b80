/*
 * Turns a device ID into an encrypted hex token keyed by an app ID. The plaintext is "LG," plus
 * the device ID, and generate16byteKey stretches or cuts the app ID to 16 characters to form the
 * key. byteArrayToHex then turns the ciphertext bytes into lowercase hex. An encoding or crypto
 * exception is logged and leaves the bytes null, which byteArrayToHex turns into a null return.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/***
 * Applicationの暗号化・復号化を行うクラス<br>
 * 
 */
class Encrypt {

    private final static String TAG = Encrypt.class.getName();
    private final static String HASH_KEY = "LG";

    /**
     * インスタンスを生成させないようにするためにコンストラクタを非公開にする
     */
    private Encrypt() {
        // DO nothing
    }

    /***
     * byteの値をHex文字列に変換します。<br>
     * 例）0x1a → "1a"
     * 
     * @param bytes
     *            byte型配列
     * @return Hex文字列
     */
    private static String byteArrayToHex(byte[] bytes) {
        // Null or empty input returns null. Each byte is masked with 0xFF to drop sign extension,
        // prefixed with "0" and cut to its last two characters, so 0x0a gives "0a" and 0xff gives
        // "ff", always two digits.
        String hexStr = null;
        if (bytes != null && bytes.length != 0) {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                String hex = "0" + Integer.toHexString((int) bytes[i] & 0xFF);
                sb.append(hex.substring(hex.length() - 2));
            }
            hexStr = sb.toString();
        }
        return hexStr;
    }

    /***
     * アプリIDを16byteに拡張<br>
     * ・アプリIDが16byte以上の場合、最初の16byteのみ。<br>
     * ・アプリIDが16byeに満たない場合は、足りない部分をアプリID末尾から繰り返しコピー<br>
     * 例<br>
     * "qazqazqaz" → "qazqazqazqazqazq"<br>
     * "0123456" → "0123456012345601"<br>
     * "abcdefghijklmnopqrstu" → "abcdefghijklmnop"<br>
     * 
     * @param appId
     *            アプリID
     * @return 16byteに拡張されたアプリID
     */
    private static String generate16byteKey(String appId) {
        String key = "";
        // appId must be non-null and non-empty: an empty string divides 16 by zero and throws
        // ArithmeticException, which getEncrypt does not catch. For "0123456" (7 characters), the
        // loop appends two full copies (16 / 7) and then the first 2 characters (16 % 7).
        if (appId.length() >= 16) {
            key = appId.substring(0, 16);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16 / appId.length(); i++) {
                sb.append(appId);
            }
            sb.append(appId.subSequence(0, 16 % appId.length()));
            key = sb.toString();
        }
        return key;
    }

    /***
     * 端末の固有IDを暗号化します。<br>
     * 
     * アルゴリズム : AES<br>
     * 暗号利用モード : ECB(default)<br>
     * パディング方式 : PKCS5<br>
     * ・暗号化対象文字列に"LG,"をつける<br>
     * ・アプリIDから生成した16byteの鍵で暗号化<br>
     * ・暗号化文字列を、byte array -> Hex文字列に変換<br>
     * 
     * @param appId
     *            アプリID
     * @param deviceId
     *            端末ID
     * @return 暗号化された "LG,"をつけた端末ID
     */
    public static String getEncrypt(String appId, String deviceId) {
        Log.d(TAG, "is called.");
        byte[] result = null;
        String sourceString = HASH_KEY + "," + deviceId;
        String key = generate16byteKey(appId);
        SecretKeySpec secretKey;

        Log.d(TAG, "key generated");
        try {
            // The key has 16 characters, which is 16 bytes only for single-byte UTF-8 text.
            // Multibyte characters lengthen it, and a length AES does not accept raises
            // InvalidKeyException, which is logged below and leaves a null result.
            secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            if (cipher != null) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                result = cipher.doFinal(sourceString.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "BadPaddingException. e:" + e.toString());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e(TAG, "InvalidKeyException. e:" + e.toString());
        }
        String encStr = byteArrayToHex(result);

        Log.d(TAG, "is finished");
        return encStr;
    }
}
