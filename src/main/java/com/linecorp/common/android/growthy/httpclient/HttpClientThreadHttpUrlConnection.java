/*
 * Runs one request on a pool thread with HttpURLConnection. It builds the URL from reqUrl, a query
 * map and a scheme flag, and configures the method, timeouts, headers and an optional SSL factory.
 * It then writes any body and passes the response stream and code to the callback. The connection
 * is disconnected after the callback returns, so the stream is usable only inside it.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
    private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
    /**
     * When null, the connection keeps its default SSL socket factory.
     */
    private final SSLSocketFactory sslFactory;



	/**
	 * The remaining arguments fill request fields inherited from the base class.
	 */
	public HttpClientThreadHttpUrlConnection( String reqMethod, boolean mode, String reqUrl,
            Map<String, String> param, Map<String, String> prop, String requestBody,
            HttpClient.Response callback,int connectionTimerMillis,int readTimerMillis, SSLSocketFactory sslFactory) {

        super();
        this.reqMethod = reqMethod;
        this.isHttps = mode;
        this.reqUrl = reqUrl;
        this.param = param;
        this.prop = prop;
        this.requestBody = requestBody;
        this.callback = callback;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.sslFactory = sslFactory;

    }

	public void run() {
        if (!NetworkReachability.isNetworkConnected()) {
            Log.e(TAG, "Netework is off-line");
            // Offline is reported as code 6000 with no stream or exception, and nothing is sent.
            callback.onResponse(null, 6000, null);
            return;
        }

        HttpURLConnection conn = null;
        InputStream inStream = null;
        // Integer.MIN_VALUE marks that no status has been read yet. The IOException handler uses
        // it to tell a failed request from an error status.
        int responseCode = Integer.MIN_VALUE;
        Exception ex = null;

        try {
            StringBuffer sb = new StringBuffer();

            if (param != null && !param.isEmpty()) {
                for (String key : param.keySet()) {
                    if (sb.length() != 0) {
                        sb.append("&");
                    } else {
                        sb.append(reqUrl + "?");
                    }
                    sb.append(key + "=");
                    // Keys are appended as they are and values URL-encoded. The URL has no
                    // "?"-query section only if the map is empty.
                    sb.append(URLEncoder.encode(param.get(key), "UTF-8"));
                }
            } else {
                sb.append(reqUrl);
            }

            if (isHttps) {
                if (!reqUrl.startsWith("https")) {
                    sb.insert(0, "://");
                    sb.insert(0, "https");
                }
            } else {
                if(!reqUrl.startsWith("http")) {
                    sb.insert(0, "://");
                    sb.insert(0, "http");
                }
            }
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            if (sslFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
            }
            conn.setUseCaches(false);
            // Method, output flag, timeouts and headers are all set before connect, because
            // HttpURLConnection rejects these changes once connected.
            conn.setRequestMethod(reqMethod);
            conn.setConnectTimeout(connectionTimerMillis);
            conn.setReadTimeout(readTimerMillis);

            // POSTする場合に必要な処理
            if (requestBody != null) {
                conn.setDoOutput(true);
            }

            // PROPを設定
            if (prop != null) {
                for (String key : prop.keySet()) {
                    conn.setRequestProperty(key, prop.get(key));
                }
            }

            conn.setDoInput(true);
            Log.d(TAG, "URL " + conn.getURL().toString());
            Log.d(TAG, "UseCaches " + conn.getUseCaches());
            Log.d(TAG, "RequestMethod " + conn.getRequestMethod());
            Log.d(TAG,"RequestBody " + requestBody);
            Log.d(TAG, "ConnectTimeout " + conn.getConnectTimeout());
            Log.d(TAG,"DoOutput "+conn.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + conn.getRequestProperties().size());
            Log.d(TAG, "RequestProperties : " + conn.getRequestProperties());
            conn.connect();

            // バイナリで書き込んでとほほ
            if (requestBody != null) {
                BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
                // getBytes() encodes the body with the platform default charset.
                bos.write(requestBody.getBytes());
                bos.flush();
            }

            try {
                responseCode = conn.getResponseCode();
                inStream = conn.getInputStream();

                // Only an exact "gzip" encoding, ignoring case, is unwrapped; other encodings
                // reach the callback as sent.
                if (conn.getContentEncoding() != null
                        && conn.getContentEncoding().equalsIgnoreCase("gzip")) {
                    inStream = new GZIPInputStream(inStream);
                }
            } catch (final IOException e) {
                // Error statuses make getInputStream throw after the code was read, so a 404
                // reaches the callback as the error stream with code 404 and no exception. A
                // message about an authentication challenge is mapped to 401. If no code was read
                // at all, the exception is rethrown and becomes 6001.
                String errMsg = e.getMessage();
				if(errMsg!= null && errMsg.contains("authentication challenge")){
					responseCode = 401;
				}
                if (responseCode == Integer.MIN_VALUE) {
                    throw e;
                }
                Log.e(TAG, " catch. IOException e:" + e.toString());
                if (inStream != null) {
                    inStream.close();
                }
                inStream = conn.getErrorStream();
            }

        } catch (Exception e) {
            Log.e(TAG, "exception:" + e.toString());
            // Exceptions from building the URL, connecting, writing the body or reading the status
            // end here and are reported as code 6001 with the exception.
            responseCode = 6001;
            ex = e;
        } finally {
        	callback.onResponse(inStream, responseCode, ex);

            if (conn != null) {
                conn.disconnect();
            }
        }

	}

}
