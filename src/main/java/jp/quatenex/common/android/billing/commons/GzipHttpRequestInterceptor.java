/*
 * A stateless request hook that asks for a gzip body on each request passing through it.
 */
package jp.quatenex.common.android.billing.commons;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip body; GzipHttpResponseHelper unpacks the answer.
 */
public final class GzipHttpRequestInterceptor implements HttpRequestInterceptor {

	/**
	 * It holds no state, so one shared instance serves every client.
	 */
	private static final GzipHttpRequestInterceptor INSTANCE = new GzipHttpRequestInterceptor();

	public static GzipHttpRequestInterceptor getInstance() {
		return INSTANCE;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// A header the caller already set is left as it is, and no second one is added.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
