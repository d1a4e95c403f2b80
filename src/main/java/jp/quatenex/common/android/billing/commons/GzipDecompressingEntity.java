/*
 * Presents a gzip-compressed HTTP entity as its decompressed body. The first getContent call wraps
 * the wrapped entity's stream in one GZIPInputStream, and later calls return that same stream.
 * consumeContent closes that stream before releasing the wrapped entity.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipDecompressingEntity extends HttpEntityWrapper {

    /**
     * Holds the single decompressing stream, created lazily by getContent; it stays null until
     * then, so consumeContent may find nothing to close.
     */
    private volatile GZIPInputStream gzipIn;

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    public void consumeContent() throws IOException {
        final GZIPInputStream in = gzipIn;
        if (in != null) {
            try {
                // A failure to close is swallowed so that the wrapped entity below is still
                // consumed and its connection released.
                in.close();
            } catch (Exception e) {
                // ignore
            }
        }
        wrappedEntity.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException {
        final GZIPInputStream in;
        if (gzipIn != null) {
            in = gzipIn;
        } else {
            InputStream orignal = wrappedEntity.getContent();
            in = new GZIPInputStream(orignal);
            gzipIn = in;
        }
        return in;
    }

    @Override
    public long getContentLength() {
        // -1 is the HttpEntity value for an unknown length; the wrapped entity's length counts
        // compressed bytes, not what this stream yields.
        return -1L;
    }
}
