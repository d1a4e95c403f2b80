/*
 * Static entry point for asynchronous GET and POST requests: it picks one backend by Android SDK
 * level, caches it, and hands it each request with the current timeouts. The backend runs the
 * request on a worker thread and reports through a Response callback. If handing the request over
 * throws, the callback runs on the caller's thread with code 600 instead.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.os.Build;

import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
	private static final String TAG = HttpClient.class.getName();

	private static IHttpClientImpl httpClientImpl = null;

	public interface Response {
		void onResponse(InputStream responseStrem,int responseCode, Exception e);
	}

	/**
	 * Defaults are 5 s to connect and 10 s to read. They are read at send time, so the setters
	 * affect only later requests.
	 */
	protected static int connectionTOMillis = 5000;
	protected static int readTOMillis = 10000;

	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;


	public static void aSyncGet(boolean mode,String url, Map<String, String> param,
			Map<String, String> prop, HttpClient.Response callback) {
		IHttpClientImpl httpClientImpl = getHttpClientImpl();
        Log.d(TAG, "HTTP URL : " +url);
		String method = "GET";
		try {
			httpClientImpl.send(method, mode, url, param, prop, null, callback, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);
			if(callback != null){
				// For example, a task rejected because the backend's pool already runs five
				// requests arrives here as code 600.
				callback.onResponse(null, 600, e);
			}
		}


	}
	public static void aSyncPost(boolean mode,String url, Map<String, String> param,
			Map<String, String> prop, String requestBody,
			HttpClient.Response callback) {
		IHttpClientImpl httpClientImpl = getHttpClientImpl();

        Log.d(TAG, "HTTP URL : " +url);
		String method = "POST";
		try {
			httpClientImpl.send(method, mode, url, param, prop, requestBody, callback, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);
			if(callback != null){
				callback.onResponse(null, 600, e);
			}
		}

	}

	private static IHttpClientImpl getHttpClientImpl(){

		// SDK 8 and lower get the Apache client, and later levels get HttpURLConnection.
		if(Build.VERSION.SDK_INT <= 8){
			if (httpClientImpl == null) {
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
			return httpClientImpl;
		}else{
			if (httpClientImpl == null) {
				httpClientImpl = new HttpClientImplHttpUrlConnection();
			}
			return httpClientImpl;
		}
	}

	/**
	 * Values are URL-encoded as UTF-8 but keys are not, so {"a": "x y"} gives "a=x+y" and an empty
	 * map gives "". param must not be null.
	 */
	public static String mapToPostString(Map<String, String> param) {

        StringBuilder builder = new StringBuilder("");

        boolean first = true;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=");
            try {
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


	public static void setConnectionTimeout(int timeout){
		connectionTOMillis = timeout;

	}
	public static void setReadTimeout(int timeout){
		readTOMillis = timeout;

	}

}
