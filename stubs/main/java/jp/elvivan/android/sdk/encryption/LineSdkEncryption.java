/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): encrypts the stored token (AES with a key of its own, made from the app's package name and the caller's number).
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.encryption;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LineSdkEncryption {

    LineSdkEncryption() {
    }

    public String encrypt(final Context context, final int seed, final String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, context, seed, plain.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    /** Null for null (nothing stored). */
    public String decrypt(final Context context, final int seed, final String encrypted) {
        if (encrypted == null) {
            return null;
        }
        return new String(run(Cipher.DECRYPT_MODE, context, seed, Base64.decode(encrypted, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    private static byte[] run(final int mode, final Context context, final int seed, final byte[] input) {
        try {
            final byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + seed).getBytes(StandardCharsets.UTF_8)), 16);
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
