package jp.quatenex.common.android.notice.commons;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class GzipHttpResponseHelper {

    private GzipHttpResponseHelper() {
    }

    /** A gzip-encoded body is wrapped so that it reads decompressed; any other is left as it is. */
    public static HttpResponse checkAndSetGzipEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
        return response;
    }
}
