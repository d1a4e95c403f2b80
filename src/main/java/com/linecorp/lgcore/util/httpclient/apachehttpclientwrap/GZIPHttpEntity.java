package com.linecorp.lgcore.util.httpclient.apachehttpclientwrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * The wrapped entity with its content un-gzipped; its length is unknown once decompressed.
 */
class GZIPHttpEntity extends HttpEntityWrapper {

    GZIPHttpEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength() {
        return -1;
    }
}
