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
import java.util.HexFormat;

@Implements(Lspg.class)
public class ShadowLspg {

    private static final String OWN_SECRET = "stand-in-lspg";

    @Implementation
    protected static byte[] g16bk(final String userid) {
        // 16 ASCII characters: AES128.generate16ByteKey passes the key through a String.
        return HexFormat.of().formatHex(digest("g16bk:" + userid, 8)).getBytes(StandardCharsets.US_ASCII);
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
