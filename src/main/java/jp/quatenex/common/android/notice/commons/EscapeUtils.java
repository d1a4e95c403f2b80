/*
 * Encodes values for use in URL queries.
 */
package jp.quatenex.common.android.notice.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EscapeUtils {

    private EscapeUtils() {
    }

    /** UTF-8 URL encoding; null is sent as an empty value. */
    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
