package com.linecorp.lgcore.util.httpclient.apachehttpclientwrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A gzip-encoded entity as its plain content: HttpClientWrap hands it to the caller's handler in
 * place of the raw entity. The plain length is not known ahead, so it reports -1.
 */
class GZIPHttpEntity extends HttpEntityWrapper {

    GZIPHttpEntity(HttpEntity wrapped) {
        super(wrapped);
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
