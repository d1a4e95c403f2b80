/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): opens connections and reads their JSON.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUrlConnectionHelper {

    private static final int TIMEOUT_MILLIS = 10000;

    private HttpUrlConnectionHelper() {
    }

    static HttpURLConnection openConnection(final String url) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT_MILLIS);
        con.setReadTimeout(TIMEOUT_MILLIS);
        con.setUseCaches(false);
        return con;
    }

    /** The body of the answer (the error body for a failure status) as JSON, or null if empty. */
    static JSONObject getJsonData(final HttpURLConnection con) throws IOException, JSONException {
        final InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        final String body = out.toString("UTF-8");
        return body.isEmpty() ? null : new JSONObject(body);
    }

    public static String getRequestHeaders(final HttpURLConnection con) {
        return String.valueOf(con.getRequestProperties());
    }

    public static String getResponseHeaders(final HttpURLConnection con) {
        return String.valueOf(con.getHeaderFields());
    }
}
