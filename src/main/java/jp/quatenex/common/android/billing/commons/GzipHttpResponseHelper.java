package jp.quatenex.common.android.billing.commons;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Unpacks a gzip response body.
 */
public final class GzipHttpResponseHelper {

	private GzipHttpResponseHelper() {
	}

	/** Wraps the entity in a GzipDecompressingEntity when the body is gzip-encoded. */
	public static HttpResponse checkAndSetGzipEntity(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		if (encoding != null) {
			for (HeaderElement element : encoding.getElements()) {
				if ("gzip".equalsIgnoreCase(element.getName())) {
					response.setEntity(new GzipDecompressingEntity(entity));
					break;
				}
			}
		}
		return response;
	}
}
