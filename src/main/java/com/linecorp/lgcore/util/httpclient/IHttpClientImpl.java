/*
 * Contract for sending one HTTP request. MODE_HTTP and MODE_HTTPS are the values for isHttps,
 * TYPE_GET and TYPE_POST name the method, and results arrive through the HttpClient.Response
 * callback.
 */
package com.linecorp.lgcore.util.httpclient;

import java.util.Map;

public interface IHttpClientImpl {
	public static final boolean MODE_HTTP  = false;
	public static final boolean MODE_HTTPS = true;
	public static final String TYPE_GET  = "GET";
	public static final String TYPE_POST = "POST";
	public void send(
		String reqMethod,
		boolean isHttps,
		String reqUrl,
		Map<String, String> param,
		Map<String, String> prop,
		String requestBody,
		HttpClient.Response callback,
		int connectionTimerMillis,
		int readTimerMillis
	) throws Exception;
}
