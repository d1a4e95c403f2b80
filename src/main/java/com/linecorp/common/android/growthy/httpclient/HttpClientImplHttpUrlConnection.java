/*
 * HttpURLConnection backend: each send queues a worker with the given timeouts on a pool of at
 * most five threads with no waiting queue, so a sixth concurrent request makes execute throw.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();


    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L,TimeUnit.SECONDS,new SynchronousQueue<Runnable>());



	@Override
	public void send(String reqMethod, boolean mode, String reqUrl,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response callback, int connectionTimerMillis,int readTimerMillis)  throws Exception{
		// The null factory leaves the connection's default SSL socket factory in place.
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, mode, reqUrl, param, prop, requestBody, callback,connectionTimerMillis,readTimerMillis, null));
	}

}
