/*
 * Runs requests through the Apache HTTP client on a shared background pool. For each send,
 * getHttpClient builds a fresh client over a new connection manager, using a scheme registry and
 * base params created lazily. A HttpClientThreadApacheHttpClient task then performs the request,
 * reports to the callback and shuts that manager down.
 */
package com.linecorp.lgcore.util.httpclient;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.HttpClientWrap;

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

public class HttpClientImplApacheHttpClient implements IHttpClientImpl{
	private static final String TAG = HttpClientImplApacheHttpClient.class.getName();
	
	/**
	 * Static, so all instances share it. It has no core threads, at most five workers and a
	 * SynchronousQueue that holds nothing, so a sixth concurrent request is rejected at execute.
	 * HttpClient's aSyncGet and aSyncPost catch that and report code 600.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	private static SchemeRegistry schregForHttpClient = null;
	private static HttpParams paramsForHttpClient     = null;

	/**
	 * Synchronized so the static registry and params are set up once. Returns null if scheme
	 * registration throws, which leaves the registry null so the next call tries again.
	 */
	private static synchronized HttpClientWrap getHttpClient(int soTimeoutMillis, int connectionTimeoutMillis){
			
		if (schregForHttpClient == null) {
			SchemeRegistry schreg = new SchemeRegistry();
			try {
				schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schreg.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
				schregForHttpClient = schreg;
			} catch (Exception e) {
				Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
				return null;
			}
		}
	
		// The base params are built once; the timeouts of each call are applied to a per-call copy.
		if (paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}
		HttpParams params = paramsForHttpClient.copy();
		HttpConnectionParams.setSoTimeout(params, soTimeoutMillis);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
		
		return new HttpClientWrap(new ThreadSafeClientConnManager(params, schregForHttpClient), params);
	}
	
	
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response response,
			int connectionTimeoutMillis, int readTimeoutMillis) throws Exception {
		// The client is built on the calling thread before the task is queued. The read timeout
		// goes first because getHttpClient takes the socket timeout first.
		ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, param, prop, requestBody, response, getHttpClient(readTimeoutMillis, connectionTimeoutMillis)));
	}
}
