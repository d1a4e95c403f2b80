/*
 * Static helpers that turn a string map into key=value pairs joined by '&'. makeParamString builds
 * a body string with nothing encoded. makeRequestURLString appends the pairs to a URL as a query
 * string and URL-encodes only the values, in UTF-8, through getUrlEncodedString. Pair order
 * follows the map's iteration order, and null values become empty strings.
 */
package com.linecorp.game.authadapter.android.util;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HttpUtils {
    public static final String DEFAULT_CHARSET = "UTF-8";
    @Nonnull
    public static final String TAG = HttpUtils.class.getName();

    public static String getUrlEncodedString(final String str) {

        Log.d(TAG, "is called. str:" + str);
        final String result;
        try {
            // URLEncoder applies form encoding, so a space becomes '+'. If UTF-8 were unsupported,
            // the input would come back unencoded.
            result = LGEnsure.assertNotNull(URLEncoder.encode(str, HttpUtils.DEFAULT_CHARSET));
        } catch (final UnsupportedEncodingException ex) {
            Log.e(TAG, ex.toString(), ex);
            return str;
        }
        return result;
    }

    public static String makeParamString(final Map<String, String> params) {

        LGEnsure.logParams(TAG, "makeParamString", "paramMap", params);
        final StringBuilder postBodyBuilder = new StringBuilder();
        boolean isFirst = true;
        // An empty map yields an empty string.
        for (final Map.Entry<String, String> entity : params.entrySet()) {

            if (isFirst) {

                isFirst = false;
            } else {

                postBodyBuilder.append('&');
            }
            // Neither keys nor values are encoded here; with a map iterating a=1 then b=null, the
            // result is a=1&b=.
            postBodyBuilder.append(entity.getKey());
            postBodyBuilder.append('=');
            postBodyBuilder.append(LGEnsure.notNull(entity.getValue(), ""));
        }
        return LGEnsure.assertNotNull(postBodyBuilder.toString());
    }

    public static String makeRequestURLString(final String url, final Map<String, String> params) {

        LGEnsure.logParams(TAG, "makeRequestURLString", "url", url, "paramMap", params);
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        boolean isOnlyUrl = true;
        // With an empty map the URL comes back unchanged, with no '?' added.
        for (final Map.Entry<String, String> param : params.entrySet()) {

            final String key = param.getKey();
            final String value = param.getValue();

            if (isOnlyUrl) {

                if (url.contains("?")) {

                    urlBuilder.append("&");
                } else {

                    urlBuilder.append("?");
                }
                isOnlyUrl = false;
            } else {

                urlBuilder.append('&');
            }

            // The key is appended as is; only the value is URL-encoded.
            urlBuilder.append(key);
            urlBuilder.append('=');
            urlBuilder.append(getUrlEncodedString(LGEnsure.notNull(value, "")));
        }
        return LGEnsure.assertNotNull(urlBuilder.toString());
    }

}
