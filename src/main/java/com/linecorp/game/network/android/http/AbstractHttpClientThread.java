/*
 * Base for request tasks run as Callables. Subclasses fill in the protected request fields (scheme
 * flag, URL, method, body, headers, parameters, timeouts) and implement call. The shared static
 * helper turns a response stream into a string.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractHttpClientThread<V> implements Callable<V> {

    private static final String TAG = LGEnsure.assertNotNull(AbstractHttpClientThread.class.getName());

    /**
     * Pieces for building a request URL: a scheme chosen by isHttps, the separator, and a fixed
     * port suffix.
     */
    protected static final String prefixHttps = "https";
    protected static final String prefixHttp = "http";
    protected static final String schemeSeparater = "://";
    protected static final String clientPort = ":11000";

    protected boolean isHttps;
    @Nullable
    protected String reqUrl;
    @Nullable
    protected String reqMethod;
    @Nullable
    protected String requestBody;
    @Nullable
    protected String txid;
    @Nullable
    protected Map<String, String> header;
    @Nullable
    protected Map<String, String> param;
    protected long connectionTimerMillis;
    protected long readTimerMillis;

    @Nullable
    @Override
    public abstract V call() throws Exception;

    public static String convertStreamToString(InputStream is) {
        BufferedReader reader;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Each line gets a trailing newline, so input "a\r\nb" becomes "a\nb\n": line endings
            // are normalized, and input without a final newline gains one.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error is logged and the text read so far is returned; the finally block
            // closes the stream either way.
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        Log.d(TAG, "is finished.");
        return LGEnsure.notNull(sb.toString(), "");
    }
}
