/*
 * Apache HttpClient backend: each send builds a fresh client with its own thread-safe connection
 * manager, using a shared scheme registry and shared base parameters. It then queues a worker that
 * executes the request on a pool thread. The worker owns that client and shuts its connection
 * manager down when finished.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.growthy.util.Log;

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
     * There is no queue and at most five threads, so an extra concurrent task makes execute throw
     * RejectedExecutionException. Idle threads end after 120 seconds.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L,TimeUnit.SECONDS,new SynchronousQueue<Runnable>());
    /** default HttpClientに渡すRegistryのオブジェクト */
    private static SchemeRegistry schregForHttpClient = null;
    /** default HttpClientに渡すHttpParamのオブジェクト */
    private static HttpParams paramsForHttpClient = null;

    /**
     * Synchronized so the lazily built registry and base params are set up only once across
     * threads. connectPram is the connect timeout in milliseconds.
     */
    private static synchronized HttpClientWrap getHttpClient(int connectPram,int readTOMillis){

        if (schregForHttpClient == null) {
            // スキームの生成
            SchemeRegistry schreg = new SchemeRegistry();
            try {
                schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schreg.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch (Exception e) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
                // On failure null is returned and the registry stays unset, so the next call tries
                // to register the schemes again.
                return null;
            }
            schregForHttpClient = schreg;
        }

        // The base params are built once; the timeouts passed to each call are applied to a
        // per-call copy.
        if (paramsForHttpClient == null) {
            // Base params settings.
            paramsForHttpClient = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
        }
        final HttpParams params = paramsForHttpClient.copy();
        HttpConnectionParams.setSoTimeout(params, readTOMillis);
        HttpConnectionParams.setConnectionTimeout(params, connectPram);

        // setup client
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schregForHttpClient);
        // Each call builds a new manager and client, and the worker shuts the manager down after
        // its single request, so each client serves one request.
        HttpClientWrap httpClient = new HttpClientWrap(manager, params);

        return httpClient;
    }

	@Override
	public void send(String reqMethod, boolean mode, String reqUrl,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response callback, int connectPram,int readTOMillis)  throws Exception{
		// getHttpClient runs on the caller's thread before the task is queued, and a null client
		// from it is passed on unchanged.
		ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, mode, reqUrl, param, prop, requestBody, callback,getHttpClient(connectPram, readTOMillis)));
	}

}
