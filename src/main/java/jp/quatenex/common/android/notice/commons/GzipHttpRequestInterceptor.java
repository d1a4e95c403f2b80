/*
 * One stateless shared instance, reached through getInstance, serves every client it is added to,
 * since it keeps no per-request state.
 */
package jp.quatenex.common.android.notice.commons;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip-compressed answer; GzipHttpResponseHelper unpacks it.
 */
public final class GzipHttpRequestInterceptor implements HttpRequestInterceptor {

    private static final GzipHttpRequestInterceptor INSTANCE = new GzipHttpRequestInterceptor();

    private GzipHttpRequestInterceptor() {
    }

    public static GzipHttpRequestInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // A header already set by the caller is left alone, so this never adds a second
        // Accept-Encoding or replaces a value such as "identity".
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
