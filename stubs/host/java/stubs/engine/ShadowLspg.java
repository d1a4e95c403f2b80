/*
 * Stand-in for the native library line-game-commons-android behind
 * com.linecorp.game.commons.android.Lspg. Its keys are the stand-in's own, derived from the
 * inputs; they are not the product's keys.
 */
package stubs.engine;

import android.content.Context;

import com.linecorp.game.commons.android.Lspg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

@Implements(Lspg.class)
public class ShadowLspg {

    private static final String OWN_SECRET = "stand-in-lspg";

    /** Callers take the key as text (new String(key)), so its 16 bytes are ASCII hex digits. */
    @Implementation
    protected static byte[] g16bk(final String userid) {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : digest("g16bk:" + userid, 8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected static String getKey() {
        return OWN_SECRET + "-aes256-key";
    }

    @Implementation
    protected static byte[] getSeed() {
        return digest("seed", 8);
    }

    @Implementation
    protected static byte[] gk(final Context context, final int offset) {
        return digest("gk:" + context.getPackageName() + ":" + offset, 16);
    }

    private static byte[] digest(final String input, final int length) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA-256");
            final byte[] all = sha.digest((OWN_SECRET + ":" + input).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(all, length);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
