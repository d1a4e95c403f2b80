/*
 * Extends DefaultHttpClient so that responses whose entity declares a gzip content encoding reach
 * the caller's ResponseHandler through a wrapper. execute replaces the caller's handler with one
 * that checks each response's Content-Encoding. On a match it passes on a GZIPHttpResponse whose
 * getEntity returns a GZIPHttpEntity around the original entity, while every other call goes to
 * the original response. Other responses are passed through untouched, and the connection manager
 * and params go straight to DefaultHttpClient.
 */
package com.linecorp.lgcore.util.httpclient.apachehttpclientwrap;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientWrap extends DefaultHttpClient
{
    public HttpClientWrap(ThreadSafeClientConnManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }

    /**
     * Returns false when there is no entity, no Content-Encoding header or an empty value. The
     * test is a case-sensitive substring match, so "gzip" and "x-gzip" match while "GZIP" does
     * not.
     */
    private boolean isGZipHttpResponse(HttpResponse response){
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return false;
        }
        Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding != null) {
            String encoding = contentEncoding.getValue();
            if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
                return true;
            }
        }
        return false;
    }


    @Override
    public <T> T execute(HttpUriRequest request, final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {

        // The replacement handler decides per response, so one client can serve compressed and
        // plain responses; the caller's handler result becomes this handler's result.
        return super.execute(request, new ResponseHandler<T>() {

            @Override
            public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

                if(isGZipHttpResponse(response)){
                    // A new wrapper is built for each matching response; it keeps a reference to
                    // the original response and reads it live rather than copying it.
                    return responseHandler.handleResponse(new GZIPHttpResponse(response));
                }else{
                    return responseHandler.handleResponse(response);
                }
            }
        });
    }

    /**
     * Inner class that forwards every HttpResponse method to the wrapped response except
     * getEntity. Setters change the wrapped response, so headers, status and entity live in one
     * place.
     */
    class GZIPHttpResponse implements HttpResponse{

        private HttpResponse response;

        public GZIPHttpResponse(HttpResponse response){
            this.response = response;
        }

        @Override
        public void addHeader(String name, String value) {
            this.response.addHeader(name, value);
        }

        @Override
        public void addHeader(Header header) {
            this.response.addHeader(header);
        }

        @Override
        public boolean containsHeader(String name) {
            return this.response.containsHeader(name);
        }

        @Override
        public Header[] getAllHeaders() {
            // Headers come from the original response, so the caller still sees the server's
            // Content-Encoding header unchanged.
            return this.response.getAllHeaders();
        }

        @Override
        public HttpEntity getEntity() {

            // Builds a new GZIPHttpEntity on each call, so two calls give two wrappers over the
            // same underlying entity. A null entity is passed in as is, and an entity set through
            // setEntity is wrapped on the next call even if it is not gzip encoded.
            return new GZIPHttpEntity(response.getEntity());
        }

        @Override
        public Header getFirstHeader(String name) {
            return this.response.getFirstHeader(name);
        }

        @Override
        public Header[] getHeaders(String name) {
            return this.response.getHeaders(name);
        }

        @Override
        public Header getLastHeader(String name) {
            return this.response.getLastHeader(name);
        }

        @Override
        public Locale getLocale() {
            return this.response.getLocale();
        }

        @Override
        public HttpParams getParams() {
            return this.response.getParams();
        }

        @Override
        public ProtocolVersion getProtocolVersion() {
            return this.response.getProtocolVersion();
        }

        @Override
        public StatusLine getStatusLine() {
            return this.response.getStatusLine();
        }

        @Override
        public HeaderIterator headerIterator() {
            return this.response.headerIterator();
        }

        @Override
        public HeaderIterator headerIterator(String name) {
            return this.response.headerIterator(name);
        }

        @Override
        public void removeHeader(Header header) {
            this.response.removeHeader(header);

        }

        @Override
        public void removeHeaders(String name) {
            this.response.removeHeaders(name);

        }

        @Override
        public void setEntity(HttpEntity entity) {
            this.response.setEntity(entity);
        }

        @Override
        public void setHeader(String name, String value) {
            this.response.setHeader(name, value);
        }

        @Override
        public void setHeader(Header header) {
            this.response.setHeader(header);
        }

        @Override
        public void setHeaders(Header[] headers) {
            this.response.setHeaders(headers);
        }

        @Override
        public void setLocale(Locale loc) {
            this.response.setLocale(loc);

        }

        @Override
        public void setParams(HttpParams params) {
            this.response.setParams(params);
        }

        @Override
        public void setReasonPhrase(String reason) throws IllegalStateException {
            this.response.setReasonPhrase(reason);
        }

        @Override
        public void setStatusCode(int code) throws IllegalStateException {
            this.response.setStatusCode(code);
        }

        @Override
        public void setStatusLine(ProtocolVersion ver, int code) {
            this.response.setStatusLine(ver, code);
        }

        @Override
        public void setStatusLine(ProtocolVersion ver, int code, String reason) {
            this.response.setStatusLine(ver, code, reason);
        }

        @Override
        public void setStatusLine(StatusLine statusline) {
            this.response.setStatusLine(statusline);
        }
    }

}
