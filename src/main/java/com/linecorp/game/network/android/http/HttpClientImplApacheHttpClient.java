/*
 * Sends HTTP requests through the Apache HttpClient stack on a small thread pool. Each send builds
 * a fresh client from the shared scheme registry and a per-request copy of the shared protocol
 * params. It then hands that client to a worker task and returns the task's Future to the caller.
 * The two holder classes are set up by the JVM on first use, which is the first send.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @see com.linecorp.game.network.android.http.HttpClientImplHttpUrlConnection
 * @see com.linecorp.game.network.android.http.HttpClientThreadApacheHttpClient
 */
@ParametersAreNonnullByDefault
public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
    private static final String TAG = LGEnsure.assertNotNull(HttpClientImplApacheHttpClient.class.getName());

    /**
     * Has no core threads and a SynchronousQueue, so nothing waits in line: a task runs on an idle
     * or new thread, up to five of them. A sixth concurrent submit is rejected with
     * RejectedExecutionException, which leaves send through its throws clause. Idle threads end
     * after 120 seconds.
     */
    protected static ExecutorService ex 
        = new ThreadPoolExecutor(0,
                                 5,
                                 120L,
                                 TimeUnit.SECONDS,
                                 new SynchronousQueue<Runnable>());

    public HttpClientImplApacheHttpClient() {
    }

    private static HttpClientWrap getHttpClient(long connectionTimeout, long readTimeout) {
        // A new connection manager is made for each request. The worker shuts it down in its
        // finally block, so managers are never reused. The scheme registry is shared; the params
        // are copied from the shared ones and given this request's timeouts.
        HttpParams requestParams = HttpParamsHandler.instance.copy();
        // The socket read timeout and the connect timeout go on the copy, so concurrent requests
        // with different timeouts do not overwrite each other's values in the shared instance.
        HttpConnectionParams.setSoTimeout(requestParams, (int) readTimeout);
        HttpConnectionParams.setConnectionTimeout(requestParams, (int) connectionTimeout);
        return new HttpClientWrap(new ThreadSafeClientConnManager(requestParams, SchemeRegistryHandler.instance), requestParams);
    }

    @Override
    public Future<Response> send(final String method, final boolean isHttps, final String requestURL, final String txid, final Map<String,String> params, 
                                 final Map<String,String> header, @Nullable final String requestBody, long connectionTimeout, long readTimeout) throws Exception {
        // The client is built on the calling thread before submit, and from then on the worker is
        // the only holder that shuts it down.
        return ex.submit(new HttpClientThreadApacheHttpClient(method, isHttps, requestURL, txid, params, header, requestBody, getHttpClient(connectionTimeout, readTimeout)));
    }

    private static class SchemeRegistryHandler {
        private static SchemeRegistry instance = new SchemeRegistry();
        static {
            // Registration stops at the first exception, which is only logged, so the registry
            // then holds just the schemes added before it.
            try {
                instance.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                instance.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            }
            catch (Exception e) {
                Log.e(TAG, "<catch>.SchemeRegistry failure e:" + e.getLocalizedMessage(), e);
            }
        }
    }

    private static class HttpParamsHandler {
        private static HttpParams instance = new BasicHttpParams();
        static {
      		// Each request copies these params and sets its own timeouts, cast from long to int.
            HttpProtocolParams.setContentCharset(instance, "UTF-8");
            HttpProtocolParams.setVersion(instance, HttpVersion.HTTP_1_1);
        }
    }
}
