/*
 * Performs one Apache HTTP request on a pool thread and hands the outcome to the callback. run
 * rebuilds the URL under the scheme chosen by isHttps and adds query parameters. It sends GET or
 * POST, then passes the status code and a body stream, decoded for gzip or deflate, to onResponse.
 * Finally it shuts down the connection manager it was given, which serves this request alone.
 */
package com.linecorp.lgcore.util.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread{
	
	/**
	 * These hide the base-class fields of the same names; the constructor fills only these.
	 */
	private String   reqMethod;
	private boolean  isHttps;
	private String   reqUrl;
	private Map<String,String> param;
	private Map<String,String> prop;
	private String   requestBody;
	private HttpClient.Response callback;
	private HttpClientWrap httpClientWrap;
	
	public HttpClientThreadApacheHttpClient(String reqMethod,
										   boolean isHttps,
										   String reqUrl,
										   Map<String, String> param, 
										   Map<String, String> prop,
										   String requestBody, 
										   HttpClient.Response callback,
										   HttpClientWrap httpClientWrap) {
		this.reqMethod   = reqMethod;
		this.isHttps     = isHttps;
		this.reqUrl      = reqUrl;
		this.param       = param;
		this.prop        = prop;
		this.requestBody = requestBody;
		this.callback    = callback;
		this.httpClientWrap = httpClientWrap;
		
	}
	
	
	/**
	 * Matches any Content-Encoding value containing gzip, e.g. "x-gzip". Callers check first that
	 * getEntity() is non-null.
	 */
	private boolean isGZipHttpResponse(HttpResponse response) {
		Header contentEncoding = response.getEntity().getContentEncoding();
		if (contentEncoding != null) {
			String acceptEncoding = contentEncoding.getValue();
			if (!TextUtils.isEmpty(acceptEncoding) && acceptEncoding.contains("gzip")) { 
				return true;
			}
		}
		return false;
	}

	private boolean isDeflateHttpResponse(HttpResponse response) {
		Header contentEncoding = response.getEntity().getContentEncoding();
		return contentEncoding != null && !TextUtils.isEmpty(contentEncoding.getValue())
				&& contentEncoding.getValue().contains("deflate");
	}

	@Override
	public void run() {
		
		HttpResponse response = null; 
		
		HttpClientWrap httpClient = httpClientWrap;
		
		Uri.Builder uriBuilder = new Uri.Builder();

		String url = null;
		if (isHttps) {
			uriBuilder.scheme(prefixHttps);
			if (reqUrl.startsWith(prefixHttps+schemeSeparater)) {
				url = reqUrl.substring((prefixHttps+schemeSeparater).length());
			} else if (reqUrl.startsWith(prefixHttp+schemeSeparater)) {
				url = reqUrl.substring((prefixHttp+schemeSeparater).length());
			} else {
				url = reqUrl;
			}
			
			if (url.contains(clientPort)) {
				url = url.replace(clientPort, "");
			}
		} else {
			uriBuilder.scheme(prefixHttp);
			if (reqUrl.startsWith(prefixHttp+schemeSeparater)) {
				url = reqUrl.substring((prefixHttp+schemeSeparater).length());
			} else if (reqUrl.startsWith(prefixHttps+schemeSeparater)) {
				url = reqUrl.substring((prefixHttps+schemeSeparater).length());
			} else {
				url = reqUrl;
			}
		}
		// The whole remainder, path included, is set as the authority and taken as already
		// encoded.
		uriBuilder.encodedAuthority(url);

		// Values are encoded by appendQueryParameter, in the map's iteration order.
		if (param != null) {
			for (String key : param.keySet()) {
				uriBuilder.appendQueryParameter(key, param.get(key));
			}
		}


		try{
			HttpUriRequest req;
			// The verb depends only on whether requestBody is null; reqMethod is not consulted.
			if (this.requestBody == null) {
				req = new HttpGet(uriBuilder.build().toString());
			} else {
				HttpPost post = new HttpPost(uriBuilder.build().toString());
				post.setEntity(new StringEntity(this.requestBody, "UTF-8"));
				req = post;
			}
			
			//GZIPを渡す
			req.setHeader("Accept-Encoding", "gzip, deflate");

			// Caller headers are set after the default, so a caller's Accept-Encoding replaces it.
			if (prop != null) {
				for (String key : prop.keySet()) {
					req.setHeader(key, prop.get(key));
				}
			}
			
			response = httpClient.execute(req);
			
		}catch(Exception e){
			// 例外
			if (response != null && response.getStatusLine() != null) {
				if (response.getEntity() == null) {
					// レスポンス本体なし
					callback.onResponse(null, response.getStatusLine().getStatusCode(), e);
				} else {
					// This branch decodes only gzip. A stream that fails to open is reported with
					// its own exception.
					try {
						if (isGZipHttpResponse(response)) { 
						    // GZipの場合GZIPInputStreamに変換
							callback.onResponse(new GZIPInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
						} else {
							callback.onResponse(response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null);
						}
					} catch (Exception ex) { 
						// 例外
						callback.onResponse(null, response.getStatusLine().getStatusCode(), ex);
					} 
				}
			}else{
				//レスポンスなし
				callback.onResponse(null, -1, e);
			}
			// Shut down here because the early return skips the shutdown at the end of run.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			return;
		}catch(Throwable t){
			// Errors that are not Exceptions are reported as -1 with no exception. The manager is
			// then released, and the error is rethrown to the pool thread.
			callback.onResponse(null, -1, null);
			httpClient.getConnectionManager().shutdown();
			throw t;
		}

		
		
		if (response != null && response.getStatusLine() != null) {
			if (response.getEntity() == null) {
				// レスポンス本体なし
				callback.onResponse(null, response.getStatusLine().getStatusCode(), null);
			} else {
				// レスポンスあり
				try {
					// HTTPヘッダが gzipの場合GZIPInputStreamに変換
					if (isGZipHttpResponse(response)) { 
						callback.onResponse(new GZIPInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
					} else if (isDeflateHttpResponse(response)) {
						// Deflate is checked only after gzip, so a header naming both is read as
						// gzip.
						callback.onResponse(new InflaterInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
					} else {
						callback.onResponse(response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null);
					}
				} catch (Exception e) { 
					// 例外
					callback.onResponse(null, response.getStatusLine().getStatusCode(), e);
				} 
			}
		}else{
			// -1 stands for no response or no status line.
			callback.onResponse(null, -1, null);
		}

		 // Runs after onResponse returns, so a callback that keeps the stream to read later finds
		 // its connection closed.
		 httpClient.getConnectionManager().shutdown();
		
	}

}
