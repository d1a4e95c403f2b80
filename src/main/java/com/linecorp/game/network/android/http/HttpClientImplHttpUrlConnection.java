/*
 * Sends HTTP requests through the HttpURLConnection worker on this class's own thread pool and
 * returns the worker's Future to the caller.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * @see com.linecorp.game.network.android.http.HttpClientImplApacheHttpClient
 * @see com.linecorp.game.network.android.http.HttpClientThreadHttpUrlConnection
 */
@ParametersAreNonnullByDefault
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    /**
     * Same shape as in the Apache implementation: no core threads, no queue and at most five
     * running tasks. A further concurrent submit is rejected with RejectedExecutionException and
     * leaves send as an exception.
     */
    protected static ExecutorService ex 
        = new ThreadPoolExecutor(0,
                                 5,
                                 120L,
                                 TimeUnit.SECONDS,
                                 new SynchronousQueue<Runnable>());

    public HttpClientImplHttpUrlConnection() {
    }

    @Override
    public Future<Response> send(final String method, final boolean isHttps, final String url, final String txid, final Map<String,String> param, 
                                 final Map<String,String> header, @Nullable final String requestbody, long connectionTimeout, long readTimeout) throws Exception {
        // The timeouts are passed on unchanged in milliseconds; unlike the Apache path, no client
        // object is built on the calling thread.
        return ex.submit(new HttpClientThreadHttpUrlConnection(method, isHttps,  url, txid, param, header, requestbody, connectionTimeout, readTimeout, null));
    }

}
