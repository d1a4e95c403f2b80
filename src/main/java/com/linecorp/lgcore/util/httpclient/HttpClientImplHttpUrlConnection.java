/*
 * Sends each request by queuing a HttpClientThreadHttpUrlConnection task on a static pool of up to
 * five threads with no waiting queue. A request that arrives while all five are busy is rejected,
 * and send throws.
 */
package com.linecorp.lgcore.util.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl{
	private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();
	
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response response,
			int connectionTimeoutMillis, int readTimeoutMillis) throws Exception {
		// Here the connection timeout precedes the read timeout, the reverse of the Apache path's
		// getHttpClient call.
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, param, prop, requestBody, response, connectionTimeoutMillis, readTimeoutMillis, null));
	}
}
