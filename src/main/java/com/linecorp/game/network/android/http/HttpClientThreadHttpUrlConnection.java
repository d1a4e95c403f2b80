/*
 * Performs one HTTP request over HttpURLConnection and turns failures in the request steps into a
 * Response instead of throwing them. call() fixes the scheme, appends URL-encoded query
 * parameters, sets the method, timeouts and headers, and writes an optional body. It then reads
 * the status and body, switching to the error stream when reading fails. The finally block builds
 * the Response from the collected code, headers, body and exception, then disconnects. Request
 * settings are fields set by the constructor and inherited from AbstractHttpClientThread.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLSocketFactory;

@ParametersAreNonnullByDefault
public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread<Response> {
	private static final String TAG = LGEnsure.assertNotNull(HttpClientThreadHttpUrlConnection.class.getName());

    public HttpClientThreadHttpUrlConnection(
            String reMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, Map<String, String> header,
            @Nullable String requestBody, long connectionTimerMillis, long readTimerMillis, @Nullable SSLSocketFactory factory) {
        this.reqMethod = reMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
    }

    @Override
    public Response call() throws Exception {
        // Long.MIN_VALUE means no status has been read yet. The IOException handler uses it to
        // tell a failure before getResponseCode from one after it.
        long resCode = Long.MIN_VALUE;
        Exception ex = null;
        InputStream data = null;
		HttpURLConnection connection = null;
        // Stays empty unless a successful read replaces it, so error paths report no headers.
        Map<String, List<String>> headers = ImmutableMap.of();
        Response response;
		try {
			String reqUrl = this.reqUrl;
			String url = "";
			Log.i(TAG, "reqUrl:" + reqUrl);
			if (null == reqUrl) {
				Log.e(TAG, "request url is null!");
			} else {

				// The https flag forces https. Without it an http or https url is kept as given (the
				// cores pass false for the https proxy address), and a bare host gets http.
				if (isHttps) {
					if (reqUrl.startsWith("https")) {
						url = reqUrl;
					} else if (reqUrl.startsWith("http://")) {
						url = "https://" + reqUrl.substring("http://".length());
					} else {
						url = "https://" + reqUrl;
					}
					if(url.contains(":11000")){
						url = url.replace(":11000", "");
					}
				} else {
					if (reqUrl.startsWith("http")) {
						url = reqUrl;
					} else if (reqUrl.startsWith("https://")) {
						url = "http://" + reqUrl.substring("https://".length());
					} else {
						url = "http://" + reqUrl;
					}
				}
				Log.i(TAG, "sendUrl:" + url);
			}

			// Builds url?name=value&... with names appended raw and values URL-encoded as UTF-8.
			// The url itself is added only before the first parameter. For example, {a: "x y"}
			// gives url?a=x+y.
			StringBuffer urlbuffer = new StringBuffer();
			Map<String, String> param = this.param;
			// Parameter order follows the map's keySet. A null value makes URLEncoder.encode
			// throw, which ends in the outer catch as ERROR_CLIENT_INTERNAL.
			if (!param.isEmpty()) { // if param is not empty,
				for (String pName : param.keySet()) {
					if (urlbuffer.length() != 0) {
						urlbuffer.append("&");
					} else {
						urlbuffer.append(url + "?");
					}
					String pValue = param.get(pName);
					urlbuffer.append(pName + "=");
					urlbuffer.append(URLEncoder.encode(pValue, "UTF-8"));
				}
			} else { // if param is empty.
				urlbuffer.append(url);
			}

			URL urlObj = null;
			try {
				// When reqUrl was null, url is still the empty string, so this throws and the
				// outer catch records ERROR_CLIENT_INTERNAL.
				urlObj = new URL(urlbuffer.toString());
			} catch (MalformedURLException e) {
				Log.e(TAG, "url: ", e);
				throw e;
			}

			connection = (HttpURLConnection) urlObj.openConnection();

			connection.setUseCaches(false);
			connection.setRequestMethod(reqMethod);
            // The long timeouts are narrowed to int, so they must stay within int range.
            // HttpURLConnection treats zero as no timeout.
            connection.setConnectTimeout((int) connectionTimerMillis);
            connection.setReadTimeout((int) readTimerMillis);

            if (null != requestBody) {
				// if you want to send data to the server, you must set it to true
				connection.setDoOutput(true);
			}

			// set request headers.
			Map<String, String> header = this.header;
			if (null != header) {
                Log.d(TAG, "check! header"+header);
				for (String hName : header.keySet()) {
					connection.setRequestProperty(hName,header.get(hName));
				}
			}
			connection.setDoInput(true);

			Log.d(TAG, "URL " + connection.getURL().toString());
			Log.d(TAG, "UseCaches " + connection.getUseCaches());
			Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
			Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
			Log.d(TAG, "DoOutput " + connection.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size());

			// setDoOutput and the request headers must be set before connecting, because
			// HttpURLConnection rejects those changes afterwards.
			connection.connect();

			// execute process of post.
			if (null != requestBody) {
				OutputStream out = new BufferedOutputStream(connection.getOutputStream());
				// getBytes() encodes with the platform default charset.
				out.write(requestBody.getBytes());
				out.flush();
				out.close();
			}

			// NOTE: getInputStream 은 response 의 상태가 400 BadRequest, 401 Unauthorized 혹은
			// 500번대의 에러가 나올 경우에도 IOException 을 내면서 error 가 발생한다.
			// 그래서 getErrorStream 을 호출해서 error Response 의 body에 들어있는 error 정보를 파싱해야한다.
			try {
				// The status is read first, so if only getInputStream fails, resCode keeps the
				// real status (for example 404) and the body comes from the error stream.
				resCode = connection.getResponseCode();
                data = connection.getInputStream();

				// The stream is unwrapped only when Content-Encoding equals gzip, ignoring case.
				if (connection.getContentEncoding() != null) {
					if (connection.getContentEncoding().equalsIgnoreCase("gzip")) {
						data = new GZIPInputStream(data);
					}
				}
				headers = connection.getHeaderFields();

				Log.d(TAG, " success. data:" + data);
			} catch (IOException iE) {
				// An IOException whose message mentions an authentication challenge is reported as
				// status 401, not as an internal client error.
				if (iE.getMessage() != null && iE.getMessage().contains("authentication challenge")) {
					resCode = 401;
				}
				// Only a failure before any status was read becomes ERROR_CLIENT_INTERNAL with the
				// exception attached. When a status was read, the exception is not kept and the
				// error body is used instead.
				if (resCode == Long.MIN_VALUE) {
					resCode = Constants.ERROR_CLIENT_INTERNAL;
					ex = iE;
				}

				Log.e(TAG, " catch. IOException e:" + iE.toString());
				if (data != null) {
					data.close();
				}
				// getErrorStream can return null, which the finally block turns into an empty
				// body.
				data = connection.getErrorStream();
			}
		} catch (Exception e) {
			Log.e(TAG, " catch. e:" + e.toString());
            resCode = Constants.ERROR_CLIENT_INTERNAL;
            ex = e;
		} finally {
			Log.d(TAG, " finally. resCode:" + resCode);

            // Reading the body here means failures on the request steps still produce a Response.
            String body = data == null ? "" : convertStreamToString(data);
            response = Response.create(
                    LGEnsure.notNull(txid, ""),
                    HttpResData.create(headers, body),
                    resCode,
                    ex);

			if (connection != null) {
				Log.d(TAG, " end:" + connection);
				// Disconnecting only after the body has been read keeps the stream open while it
				// is being consumed.
				connection.disconnect();
			}
		}

		return response;
    }
}
