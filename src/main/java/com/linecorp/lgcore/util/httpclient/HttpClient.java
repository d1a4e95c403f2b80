package com.linecorp.lgcore.util.httpclient;

import android.os.Build;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Wrapper for HTTP client
 */
public class HttpClient {
	private static final String TAG = HttpClient.class.getName();

	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;

	/**
	 * Defaults of 10 seconds; changes apply to requests sent afterwards.
	 */
	protected static int connectionTOMillis = 10000;
	protected static int readTOMillis = 10000;

	
	/**
	 * Created on first use and then reused; the null check is not synchronized.
	 */
	private static IHttpClientImpl httpClientImpl = null;

	/**
	 * Execute HTTP GET
	 * 
	 * @param isHttps
	 *            Setting true in case of HTTPS protocol
	 * @param url
	 *            Target URL
	 * @param getParam
	 *            GET query parameters
	 * @param reqProp
	 *            HTTP header information
	 * @param response
	 *            Response listener
	 */
	public static void aSyncGet(boolean isHttps, String url, Map<String, String> getParam,
			Map<String, String> reqProp, HttpClient.Response response) {
		IHttpClientImpl httpClient = getHttpClientImpl();

		Log.d(TAG, "HTTP URL : " + url);

		try {
			httpClient.send("GET", isHttps, url, getParam, reqProp, null, response, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			// Failures while handing off the request, such as a full executor, reach the listener
			// with code 600 and the exception.
			Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);
			if (response != null) {
				response.onResponse(null, 600, e);
			}
		}
	}
	
	/**
	 * Execute HTTP POST
	 * 
	 * @param isHttps
	 *            Setting true in case of HTTPS protocol
	 * @param url
	 *            Target URL
	 * @param getParam
	 *            GET query parameters
	 * @param reqProp
	 *            HTTP header information
	 * @param requestBody
	 *            Request body
	 * @param response
	 *            Response listener
	 */
	public static void aSyncPost(boolean isHttps, String url, Map<String, String> getParam,
			Map<String, String> reqProp, String requestBody, HttpClient.Response response) {
		IHttpClientImpl httpClient = getHttpClientImpl();

		Log.d(TAG, "HTTP URL : " + url);

		try {
			httpClient.send("POST", isHttps, url, getParam, reqProp, requestBody, response, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);
			if (response != null) {
				response.onResponse(null, 600, e);
			}
		}
	}
	
	
	private static IHttpClientImpl getHttpClientImpl(){
		IHttpClientImpl ret = null;
		// API level 8 and below uses the Apache client; later levels use HttpURLConnection.
		if(Build.VERSION.SDK_INT <= 8){
			 if (httpClientImpl == null) {
				 httpClientImpl = new HttpClientImplApacheHttpClient(); 
			 }
			 ret = httpClientImpl;
		}else{
			if (httpClientImpl == null) {
				httpClientImpl = new HttpClientImplHttpUrlConnection(); 
			}
			ret = httpClientImpl;
		}
		return ret;
	}
	
	/**
	 * Builds "k1=v1&k2=v2"; only values are URL-encoded, keys go in as they are. An empty map
	 * gives "".
	 */
	public static String mapToPostString(Map<String,String> map){
		StringBuilder result=new StringBuilder("");
		boolean first=true;
		for(Map.Entry<String,String> entry : map.entrySet()){
			if(first){
				first=false;
			}else{
				result.append("&");
			}
			result.append(entry.getKey()).append("=");
			try {
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	
	/**
	 * Response listener for HTTP client
	 * 
	 */
	public interface Response {
		/**
		 * Operation in response (called by automatic)
		 * 
		 * @param is
		 *            Received response content
		 * @param responseCode
		 *            HTTP status code
		 * @param e
		 *            Exception in case of occurring
		 */
		public void onResponse(InputStream is, int responseCode, Exception e);
	}
	
	/**
	 * Set up timeout value
	 * 
	 * @param connectionTOMillis
	 *            connection timeout[milliseconds]
	 */
	public static void setConnectionTimeout(int connectionTOMillis) {

		HttpClient.connectionTOMillis = connectionTOMillis;

	}

	/**
	 * Set up read timeout value
	 * 
	 * @param readTOMillis
	 *            read timeout[milliseconds]
	 */
	public static void setReadTimeout(int readTOMillis) {
		HttpClient.readTOMillis = readTOMillis;
	}
}
