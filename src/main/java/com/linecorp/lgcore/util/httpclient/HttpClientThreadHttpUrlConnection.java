/*
 * Performs one HTTP request on its own thread with HttpURLConnection and passes the outcome to a
 * callback. The constructor fills the request fields inherited from AbstractHttpClientThread. run
 * adjusts the URL scheme, appends URL-encoded query parameters, configures and opens the
 * connection, writes any body, then reads the status and response stream, unwrapping gzip. The
 * finally block always calls callback.onResponse once with the stream, status and any exception,
 * and only then disconnects.
 */
package com.linecorp.lgcore.util.httpclient;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreErrorCode;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
	/**
	 * Used only for HTTPS connections; when null, the platform's default socket factory stays in
	 * place.
	 */
	private final SSLSocketFactory sslSocketFactory;

	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, String requestBody,
			HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis, SSLSocketFactory sslSocketFactory) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		this.callback = callback;
		this.connectionTimerMillis = connectionTimerMillis;
		this.readTimerMillis = readTimerMillis;
		this.sslSocketFactory = sslSocketFactory;
	}
	
	@Override
	public void run() {
		// MIN_VALUE means no status has been read yet; the IOException handler below uses it to
		// tell a connection failure from an error response.
		int returnStatus = Integer.MIN_VALUE;
		InputStream data = null;
		Exception returnValue = null;
		HttpURLConnection connection = null;
		try {
			String sendUrl = "";
			Log.i(TAG, "reqUrl:" + reqUrl);
			// With a null URL, sendUrl stays empty, so building the URL below throws
			// MalformedURLException and the request ends with the internal-error status.
			if (reqUrl == null) {
				Log.e(TAG, "request url is null!");
			}
			else {
				if (isHttps) {
					if (reqUrl.startsWith("https")) {
						sendUrl = reqUrl;
					} else {
						if (reqUrl.startsWith("http://")) {
							sendUrl = "https://" + reqUrl.substring("http://".length());
						} else {
							sendUrl = "https://" + reqUrl;
						}
					}
					// Every ":11000" in the URL is removed, so the request goes to the scheme's
					// default port.
					if (sendUrl.contains(":11000")) {
						sendUrl = sendUrl.replace(":11000", "");
					}
				} else {
					// Any http or https URL is sent as it is: callers such as Growthy send https URLs
					// with MODE_HTTP, which must not fall back to plain http.
					if (reqUrl.startsWith("http")) {
						sendUrl = reqUrl;
					} else {
						if (reqUrl.startsWith("https://")) {
							sendUrl = "http://" + reqUrl.substring("https://".length());
						} else {
							sendUrl = "http://" + reqUrl;
						}
					}
				}
				Log.i(TAG, "sendUrl:" + sendUrl);
			}
			
			StringBuffer buffer = new StringBuffer();
			if (param != null && !param.isEmpty()) {
				for (Iterator<String> i = param.keySet().iterator(); i.hasNext();) {
					String key = i.next();
					if (buffer.length() == 0) {
						buffer.append(sendUrl + "?");
					} else {
						buffer.append("&");
					}
					buffer.append(key + "=");
					buffer.append(URLEncoder.encode(param.get(key), "UTF-8"));
				}
			} else {
				buffer.append(sendUrl);
			}
			URL url;
			try {
				url = new URL(buffer.toString());
			} catch (MalformedURLException e) {
				Log.e(TAG, "url: ", e);
				throw e;
			}
			connection = (HttpURLConnection) url.openConnection();
			// The custom factory must be set before connect, and only when the URL opened an HTTPS
			// connection.
			if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
			}
			connection.setUseCaches(false);
			connection.setRequestMethod(reqMethod);
			connection.setConnectTimeout(connectionTimerMillis);
			connection.setReadTimeout(readTimerMillis);
			// setDoOutput has to be set before connect, or getOutputStream below fails.
			if (requestBody != null) {
				connection.setDoOutput(true);
			}
			if (prop != null) {
				for (Iterator<String> i = prop.keySet().iterator(); i.hasNext();) {
					String key = i.next();
					connection.setRequestProperty(key, prop.get(key));
				}	
			}
			connection.setDoInput(true);
			
			Log.d(TAG, "URL " + connection.getURL().toString());
			Log.d(TAG, "UseCaches " + connection.getUseCaches());
			Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
			Log.d(TAG, "RequestBody " + requestBody);
			Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
			Log.d(TAG, "DoOutput " + connection.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size());
			Log.d(TAG, "RequestProperties : " + connection.getRequestProperties());
			
			// The body is written after connect() as bytes in the platform default charset;
			// getResponseCode then completes the exchange.
			connection.connect();
			if (requestBody != null) {
				OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				os.write(requestBody.getBytes());
				os.flush();
			}
			try {
				Log.d(TAG, "check start. ");
				returnStatus = connection.getResponseCode();
				
				Log.d(TAG, "check resCode : " + returnStatus);
				data = connection.getInputStream();
				Log.d(TAG, "check data : " + data);
				// Only a Content-Encoding of "gzip", in any case, wraps the stream in
				// GZIPInputStream.
				if (connection.getContentEncoding() != null)
				{
					if (connection.getContentEncoding().equalsIgnoreCase("gzip"))
					{
						data = new GZIPInputStream(data);
					}
				}
				Log.d(TAG, "check GZIP data : " + data);
			} catch (IOException e) {
				if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
					returnStatus = 401;
				}
				if (returnStatus == Integer.MIN_VALUE) {
					throw e;
				}
				Log.e(TAG, " catch. IOException e:" + e.toString());
				if (data != null) {
					data.close();
				}
				data = connection.getErrorStream();
			}
		}
		catch (Exception e) {
			// Any failure here, including a malformed URL or a rethrown IOException, reports
			// LGCORE_ERROR_INTERNAL's code and passes the exception as the third callback
			// argument.
			returnStatus = LGCoreErrorCode.LGCORE_ERROR_INTERNAL.getCode();
			returnValue = e;
			Log.e(TAG, "exception:" + e.toString());
		}
		finally {
			Log.d(TAG, "before call onResponse : " + returnStatus);
			// onResponse runs before disconnect, so the callback has to read the stream before it
			// returns.
			callback.onResponse(data, returnStatus, returnValue);
			
			if (connection != null) {
				connection.disconnect();
				Log.d(TAG,"disconnected ");
			}
			Log.d(TAG, "end call onResponse : " + returnStatus);
		}
	}
}
