/*
 * Sends requests on newer API levels by wrapping each one in an HttpClientThreadHttpUrlConnection
 * task and running it on a shared pool of at most five threads. The task's last constructor
 * argument is passed as null.
 */
package com.linecorp.common.android.scc.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();
    
    /**
     * The SynchronousQueue buffers nothing, so execute throws when all five threads are busy, and
     * HttpClient reports that with status 600.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    @Override
    public void send(String method, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, String requestBody, HttpClient.Response callback, int connectionTimeOut, int readTimeOut) throws Exception {
        HttpClientThreadHttpUrlConnection httpClientThreadHttpUrlConnection = null;

        httpClientThreadHttpUrlConnection = new HttpClientThreadHttpUrlConnection(method, isHttps, reqUrl, param, prop, requestBody, callback, connectionTimeOut, readTimeOut, null);
        ex.execute(httpClientThreadHttpUrlConnection);
    }
}
