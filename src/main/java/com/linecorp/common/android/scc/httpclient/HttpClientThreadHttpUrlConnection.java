/*
 * Performs one HTTP request on a worker thread with HttpURLConnection and reports the outcome
 * through the callback. The constructor only stores arguments in inherited fields; run then checks
 * connectivity, builds the URL with its query string, configures and connects, writes any body,
 * and reads the status code and response stream. Gzip responses are wrapped for decoding, and
 * error statuses fall back to the error stream. The callback then receives the stream, code and
 * any exception before the connection is disconnected.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpUrlConnection library implementation.
 */
public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
	/**
	 * Optional; applied only when the opened connection is HTTPS, so null keeps the default socket
	 * factory.
	 */
	private SSLSocketFactory sslSocketFactory;

	/**
	 * Nothing is opened here; all network work waits for run.
	 */
	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl,
			Map<String, String> param, Map<String, String> prop, String requestBody, HttpClient.Response callback, int connectionTimerMillis,
			int readTimerMillis, SSLSocketFactory sslSocketFactory) {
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
		if (!SCCReachability.isNetworkConnected()) {
			Log.e(TAG, "Netework is off-line");
			// Code 6000 means no network, with no stream and no exception, and no connection is
			// attempted.
			callback.onResponse(null, 6000, null);
			return;
		}

		InputStream is = null;

		OutputStream stream = null;
		// Becomes 6001 if an exception is thrown before a response code is read.
		int responseCode = Integer.MIN_VALUE;
		HttpURLConnection httpURLConnection = null;
		Exception exception = null;
		try {
			StringBuffer sb = new StringBuffer();
			if (param != null && !param.isEmpty()) {
				for (Iterator<String> it = param.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					// The first parameter is prefixed with "reqUrl?" and later ones with "&";
					// values are URL-encoded, e.g. {a=1,b=2} gives "reqUrl?a=1&b=2" in map
					// iteration order.
					if (sb.length() != 0)
						sb.append("&");
					else
						sb.append(reqUrl + "?");
					sb.append(key + "=");
					sb.append(URLEncoder.encode(param.get(key), "UTF-8"));
				}
			} else
				sb.append(reqUrl);

			if (isHttps) {
				if (!reqUrl.startsWith("https"))
					sb.insert(0, "://").insert(0, "https");
			} else {
				if (!reqUrl.startsWith("http"))
					sb.insert(0, "://").insert(0, "http");
			}
			URL url = new URL(sb.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod(reqMethod);
			httpURLConnection.setConnectTimeout(connectionTimerMillis);
			httpURLConnection.setReadTimeout(readTimerMillis);
			// Only HttpsURLConnection can take a socket factory, so a plain-HTTP connection
			// ignores it.
			if (sslSocketFactory != null && httpURLConnection instanceof HttpsURLConnection)
				((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sslSocketFactory);

			// Output must be enabled before connect, or the later getOutputStream call cannot send
			// the body.
			if (requestBody != null)
				httpURLConnection.setDoOutput(true);

			if (prop != null) {
				for (Iterator<String> it = prop.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					httpURLConnection.setRequestProperty(key, prop.get(key));
				}
			}

			httpURLConnection.setDoInput(true);

			Log.d(TAG, "URL " + httpURLConnection.getURL().toString());
			Log.d(TAG, "UseCaches " + httpURLConnection.getUseCaches());
			Log.d(TAG, "RequestMethod " + httpURLConnection.getRequestMethod());
			Log.d(TAG, "RequestBody " + requestBody);
			Log.d(TAG, "ConnectTimeout " + httpURLConnection.getConnectTimeout());
			Log.d(TAG, "DoOutput " + httpURLConnection.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + httpURLConnection.getRequestProperties().size());
			Log.d(TAG, "RequestProperties : " + httpURLConnection.getRequestProperties());

			httpURLConnection.connect();
			// The body is encoded with the platform default charset.
			if (requestBody != null) {
				stream = new BufferedOutputStream(httpURLConnection.getOutputStream());
				stream.write(requestBody.getBytes());
				stream.flush();
			}
			try {
				// The status is read first so that, if getInputStream then throws for an error
				// status such as 404, responseCode is already set and the error stream is used
				// instead.
				responseCode = httpURLConnection.getResponseCode();
				is = httpURLConnection.getInputStream();
				if (httpURLConnection.getContentEncoding() != null
						&& httpURLConnection.getContentEncoding().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
			} catch (IOException e) {
				// An "authentication challenge" failure is reported as 401 even when no status
				// line was obtained.
				if (e.getMessage() != null && e.getMessage().contains("authentication challenge"))
					responseCode = 401;
				// With no status at all, the IOException is rethrown so the outer catch reports
				// 6001 with the exception.
				if (responseCode == Integer.MIN_VALUE)
					throw e;
				Log.e(TAG, " catch. IOException e:" + e.toString());
				if (is != null) {
					is.close();
				}
				is = httpURLConnection.getErrorStream();
			}
		} catch (Exception e) {
			responseCode = 6001;
			exception = e;
			Log.e(TAG, "exception:" + e.toString());
		} finally {
			// The callback runs before disconnect, so it must read the stream during onResponse
			// while the connection is still open.
			callback.onResponse(is, responseCode, exception);
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}
}
