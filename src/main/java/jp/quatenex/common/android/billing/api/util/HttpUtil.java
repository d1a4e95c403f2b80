/*
 * Builds Apache HttpClient POST requests and clients for the billing API calls. The two
 * getHttpPost overloads differ in body format. A list of pairs becomes a UTF-8 form-encoded body,
 * and a string becomes a UTF-8 JSON body. getHttpPostTextType sends the string as plain text.
 * getHttpClient returns a client with 15-second connect and read timeouts, and checkApiDelay adds
 * a pause when the test configuration asks for one.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpClientHelper;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	public static BillingLog log = new BillingLog("billing");

	/**
	 * In milliseconds. Used for both the connection timeout and the socket read timeout, so each
	 * stage of a stalled call can take up to 15 seconds.
	 */
	private static final int CONNECTION_TIME_OUT = 15000;

	public static HttpPost getHttpPost(String uri, ArrayList<NameValuePair> param) {
		HttpPost httpPost;
		try {
			// A malformed URI makes the constructor throw. The error is logged and the caller gets
			// null, which it must check for.
			httpPost = new HttpPost(uri);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}

		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

		UrlEncodedFormEntity entity = null;
		try {
			// If the encoding is rejected, the request is still returned, with the header set but
			// no body.
			entity = new UrlEncodedFormEntity(param, "UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}
		return httpPost;
	}

	public static HttpPost getHttpPost(String uri, String param) {
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(uri);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}

		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Accept-Charset", "UTF-8");

		try {
			httpPost.setEntity(new ByteArrayEntity(param.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}
		return httpPost;
	}

	/**
	 * post 요청의 requestBody를 텍스트 타입으로 설정한다.
	 */
	public static HttpPost getHttpPostTextType(String uri, String param) {
		// Unlike getHttpPost, a malformed URI is not caught here, so the exception reaches the
		// caller.
		HttpPost httpPost = new HttpPost(uri);
		httpPost.setHeader("Content-Type", "text/plain");
		httpPost.setHeader("Accept-Charset", "UTF-8");

		try {
			httpPost.setEntity(new ByteArrayEntity(param.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
		}

		return httpPost;
	}

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		// The connection manager and the client share one params object; the timeouts are then set
		// on the client's params.
		ClientConnectionManager mcc = HttpClientHelper.newMultiClientConnectionManager(params);
		DefaultHttpClient httpClient = new DefaultHttpClient(mcc, params);
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIME_OUT);
		return httpClient;
	}

	/**
	 * Sleeps on the calling thread for apiDelayTime milliseconds, but only when useApiDelay is
	 * set. An interrupt ends the delay early.
	 */
	public static void checkApiDelay() {
		if (BillingTestConfig.useApiDelay) {
			log.debug("checkApiDelay start");
			try {
				Thread.sleep(BillingTestConfig.apiDelayTime);
			} catch (InterruptedException e) {
			}
			log.debug("checkApiDelay end");
		}
	}

}
