/*
 * Sends requests on API levels where HttpClient picks the Apache client. Each send builds a fresh
 * HttpClientWrap with its own thread-safe connection manager and runs the request on a small
 * shared thread pool. The scheme registry and the base parameters are built once and then shared.
 * Per-request timeouts go onto a copy of the base parameters.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
    private static final String TAG = HttpClientImplApacheHttpClient.class.getName();
    
    /**
     * No idle threads are kept, and threads end after 120 s idle. The SynchronousQueue buffers
     * nothing, so with five requests running, execute rejects a sixth by throwing; that exception
     * reaches HttpClient's catch and is reported as status 600.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    
    private static SchemeRegistry schregForHttpClient = null;
    private static HttpParams paramsForHttpClient = null;
    
    private static synchronized HttpClientWrap getHttpClient(int connectionTOMillis, int readTOMillis) {
        if (schregForHttpClient == null) {
            schregForHttpClient = new SchemeRegistry();
            // If registering a scheme fails, the registry is cleared so that the next call
            // rebuilds it, and null is returned.
            try {
                schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch (Exception e) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
                schregForHttpClient = null;
                return null;
            }
        }

        if (paramsForHttpClient == null) {
            paramsForHttpClient = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
        }

        // Copying keeps one request's timeouts out of the shared base parameters.
        HttpParams params = paramsForHttpClient.copy();
        HttpConnectionParams.setSoTimeout(params, readTOMillis);
        HttpConnectionParams.setConnectionTimeout(params, connectionTOMillis);

        // Each client owns its own connection manager, which the request thread shuts down when it
        // finishes.
        return new HttpClientWrap(new ThreadSafeClientConnManager(params, schregForHttpClient), params);
    }

    @Override
    public void send(String method, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, String requestBody, HttpClient.Response callback, int connectionTimeOut, int readTimeOut) throws Exception{
        HttpClientThreadApacheHttpClient httpClientThreadApacheHttpClient = null;
        
        httpClientThreadApacheHttpClient = new HttpClientThreadApacheHttpClient(method, isHttps, reqUrl, param, prop, requestBody, callback, getHttpClient(connectionTimeOut, readTimeOut));
        ex.execute(httpClientThreadApacheHttpClient);
    }
}
