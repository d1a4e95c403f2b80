/*
 * Runs one HTTP GET or POST over an Apache client wrapper and turns the outcome into a Response
 * tagged with the txid. call() rebuilds the URL with the scheme chosen by the isHttps flag, adds
 * query parameters and headers, and executes the request. It then reads the body, ungzipping it
 * when the entity reports gzip encoding. Every outcome, including a failed send, comes back as a
 * Response rather than an exception. The client's connection manager is shut down after the body
 * has been read, so an instance serves a single call.
 */
package com.linecorp.game.network.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * @see com.linecorp.game.network.android.http.HttpClientThreadHttpUrlConnection
 * @see com.linecorp.game.network.android.http.HttpClientImplApacheHttpClient
 */
@ParametersAreNonnullByDefault
public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread<Response> {
    private static final String TAG = LGEnsure.assertNotNull(HttpClientThreadApacheHttpClient.class.getName());

    private final String reqMethod;
    private final boolean isHttps;
    private final String reqUrl;
    private final String txid;
    private final Map<String,String> param;
    private final Map<String,String> header;
    @Nullable
    private String requestBody;
    private final HttpClientWrap httpClientWrap;

    /**
     * Takes ownership of the wrapper: call() shuts down its connection manager, so the wrapper
     * must not be shared with another request.
     */
    public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String,String> param, 
            Map<String,String> header, @Nullable String requestbody, HttpClientWrap httpClientWrap) {
        super();
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestbody;
        this.httpClientWrap = httpClientWrap;
    }

    /**
     * Util 
     * * --------------------------------------------------------------------------------------------------------------------
     * * Make sure response gzip from server.
     */
    private boolean isGZipHttpResponse(HttpResponse response){
        boolean isGZipRes = false;
        // Callers must check that the entity is non-null first, since it is read here without a
        // check. The match is a case-sensitive substring test, so a value such as "x-gzip" also
        // counts as gzip.
        Header contentEncoding = response.getEntity().getContentEncoding();
        Log.d(TAG, "isGZipHttpResponse[0]. header:" + contentEncoding);
        if (contentEncoding != null) {
            String headerValue = contentEncoding.getValue();
            Log.d(TAG, "isGZipHttpResponse[1]. value:" + headerValue);
            if (!TextUtils.isEmpty(headerValue) && headerValue.contains("gzip")) {
                isGZipRes = true;
            }
        }
        return isGZipRes;
    }

    @Override
    @Nullable
    public Response call() throws Exception {
        final HttpClientWrap sendHttpClientWrap;
        sendHttpClientWrap = httpClientWrap;

        // BUILD URI
        String sendUrl;
        Uri.Builder targetUrl = new Uri.Builder();
        if (isHttps) {
            targetUrl.scheme("https");
            if (reqUrl.startsWith("https://")) {
                sendUrl = reqUrl.substring("https://".length());
            }
            else if (reqUrl.startsWith("http://")) {
                sendUrl = reqUrl.substring("http://".length());
            }
            else {
                sendUrl = reqUrl;
            }

            // drop the plain http api port for https requests
            if (sendUrl.contains(":11000")) {
                sendUrl = sendUrl.replace(":11000","" );
            }
        }
        else {
            targetUrl.scheme("http");
            if (reqUrl.startsWith("http://")) {
                sendUrl = reqUrl.substring("http://".length());
            }
            else if (reqUrl.startsWith("https://")) {
                sendUrl = reqUrl.substring("https://".length());
            }
            else {
                sendUrl = reqUrl;
            }
        }
        Log.i(TAG, "sendUrl:" + sendUrl);
        // The remainder, path included, is set as the encoded authority, so it is written out as
        // given; only the query parameters added below are encoded by the builder.
        targetUrl.encodedAuthority(sendUrl);
        if (param != null) {
            for (String key : param.keySet()) {
                targetUrl.appendQueryParameter(key, param.get(key));
            }
        }

        //
        HttpResponse httpResponse = null;
        Exception requestError = null;
        Response response;
        // ==================================================================================
        try {
            // =========================================
            // Request/Get/Post
            HttpUriRequest request;
            // Only the exact string "GET" makes a GET; any other method value is sent as a POST
            // with requestBody as its entity.
            if ("GET".equals(reqMethod)) {
                Log.d(TAG, "check! GET Apache.requestBody" + requestBody + ", requestURL:"+ targetUrl.build().toString());
                request = new HttpGet(targetUrl.build().toString());
            } else {
                Log.d(TAG, "check! POST Apache.requestBody" + requestBody + ", requestURL:"+ targetUrl.build().toString());
                HttpPost postStr = new HttpPost(targetUrl.build().toString());
                postStr.setEntity(new StringEntity(requestBody));
                request = postStr;
            }
            // set header for Request (GET/POST)
            request.setHeader("Accept-Encoding", "gzip, deflate");
            // Accept-Encoding is set before the caller's headers, so a caller header with the same
            // name replaces it, since setHeader overwrites.
            if( header != null ) {

                Log.d(TAG, "check! header:" + header.keySet());
                for (String key : header.keySet()) {
                    request.setHeader(key, header.get(key));
                }
            }

            // Send(Request) to LGServer
            httpResponse = sendHttpClientWrap.execute(request);
        }
        catch (Exception e) {
            Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
            // The error is kept rather than thrown so that the finally block below can still build
            // a Response carrying it.
            requestError = e;
        } finally {
            // check[1]. 우선 Status Code우선 확인 (엔티티 자체가 없는 경우/null Object 점검)
            try {
                // Returning from finally makes this block the single exit. A missing response maps
                // to ERROR_CLIENT_INTERNAL with the saved error, placed in the same field that
                // otherwise holds the HTTP status.
                if (httpResponse == null || httpResponse.getStatusLine() == null) {
                    Log.d(TAG, " 1. NO response:" + httpResponse);
                    response = Response.create(txid, null, Constants.ERROR_CLIENT_INTERNAL, requestError);
                    return response;
                }
                Long statusCode = Long.valueOf(httpResponse.getStatusLine().getStatusCode());

                // check[2]. Entity 자체가 없는 경우.
                if (httpResponse.getEntity() == null) {
                    Log.d(TAG, " 2. NO ENTITY! response:" + httpResponse);
                    // requestError is always null here, since a response only exists when execute
                    // returned.
                    response = Response.create(txid, null, statusCode, requestError);
                    return response;
                }
                // ********************************************************************
                // Found entity from Response
                HttpResData data;
                String body = "";
                try {
                    // A gzip body is decoded through GZIPInputStream; other bodies are read as
                    // they are, and an entity with no content stream yields an empty body.
                    if (isGZipHttpResponse(httpResponse)) {
                        Log.d(TAG, " 3. response(GZIPInputStream):" + httpResponse.toString());
                        GZIPInputStream gzipin = new GZIPInputStream(httpResponse.getEntity().getContent());
                        body = convertStreamToString(gzipin);
                        response = Response.create(txid, HttpResData.create(null, body), statusCode, null);
                    } else {
                        Log.d(TAG, " 3.5 response(InputStream):" + httpResponse.toString());
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity == null) {
                            data = HttpResData.create(null, body);
                        } else {
                            InputStream inputStream = httpEntity.getContent();
                            if (inputStream == null) {
                                data = HttpResData.create(null, body);
                            } else {
                                body = convertStreamToString(inputStream);
                                data = HttpResData.create(null, body);
                            }
                        }
                        response = Response.create(txid, data, statusCode, null);
                    }
                } catch (Exception e) {
                    // A failure while reading or decoding keeps the status code but drops the data
                    // and attaches the read exception instead.
                    Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString());
                    response = Response.create(txid, null, statusCode, e);
                }
                return response;
            } finally {
                Log.d(TAG, " run end. response:" + httpResponse);
                // The manager is shut down in the inner finally, after the body has been fully
                // read into a string, because shutting it down closes the connection the stream
                // comes from.
                sendHttpClientWrap.getConnectionManager().shutdown();
                Log.d(TAG, "finally. end of execute.");
            }
        }
    }
}
