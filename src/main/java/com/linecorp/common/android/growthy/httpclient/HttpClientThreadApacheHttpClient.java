/*
 * Runs one request on a pool thread with an Apache client built for it. It checks connectivity and
 * rebuilds the URL from the scheme flag, the host-and-path string and the query map. It sends GET
 * when there is no body and POST otherwise, then passes the status and a possibly decompressed
 * body stream to the callback. The client's connection manager is shut down right after the
 * callback returns, so the callback must read the stream before returning.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

	private String reqMethod;
    private boolean isHttps;
    private String reqUrl;
    private Map<String, String> param;
    private Map<String, String> prop;
    private String requestBody;
    private HttpClient.Response callback;
    private HttpClientWrap httpClientWrap;

    public HttpClientThreadApacheHttpClient( String reqMethod, boolean mode, String reqUrl,
            Map<String, String> param, Map<String, String> prop, String requestBody,
            HttpClient.Response callback, HttpClientWrap httpClient) {

        this.reqMethod = reqMethod;
        this.isHttps = mode;
        this.reqUrl = reqUrl;
        this.param = param;
        this.prop = prop;
        this.requestBody = requestBody;
        this.callback = callback;
        this.httpClientWrap = httpClient;

    }

    /**
     * Matches any Content-Encoding value containing "gzip". run checks this before deflate, so a
     * value naming both is read as gzip.
     */
    private boolean isGZipHttpResponse(HttpResponse httpResponse) {
		boolean isGZip = false;
		Header header = httpResponse.getEntity().getContentEncoding();
		if (header != null) {
			String encoding = header.getValue();
			if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
				isGZip = true;
			}
		}
		return isGZip;

	}

	private boolean isDeflateHttpResponse(HttpResponse httpResponse) {
		Header header = httpResponse.getEntity().getContentEncoding();
		return header != null && !TextUtils.isEmpty(header.getValue())
				&& header.getValue().contains("deflate");
	}

	public void run() {

        // Offline is reported as code 6000 with no stream and no exception, and no request is
        // made.
        if(! NetworkReachability.isNetworkConnected()){
            callback.onResponse(null, 6000, null);
            return;
        }

        InputStream inStream = null;
        int responseCode = -1;
        HttpResponse response = null;
        Exception ex = null;
        // HTTPリクエストクライアントの取得
        HttpClientWrap httpclient = null;
        httpclient = this.httpClientWrap;

		// HTTPリクエストurl生成
		Uri.Builder builder = new Uri.Builder();
		String url = null;

		if (isHttps) {
			builder.scheme("https");
			String httpsString = "https://";
			if (reqUrl.startsWith(httpsString)) {
				url = reqUrl.substring(httpsString.length());
			} else {
				url = reqUrl;
			}

		} else {
			builder.scheme("http");
			String httpString = "http://";
			if (reqUrl.startsWith(httpString)) {
				url = reqUrl.substring(httpString.length());
			} else {
				url = reqUrl;
			}
		}
		builder.encodedAuthority(url);

		// クエリパラメータ設定
		if (param != null) {
			// Keys and values are encoded by Uri.Builder and appended in map iteration order.
			for (String key : param.keySet()) {
				builder.appendQueryParameter(key, param.get(key));
			}
		}

        HttpUriRequest request = null;
        try {
            if (requestBody == null) {
            	request = new HttpGet(builder.build().toString());
            } else {
            	HttpPost post = new HttpPost(builder.build().toString());
            	StringEntity entity = new StringEntity(requestBody, "UTF-8");
            	post.setEntity(entity);
            	request = post;
            }
            // Requests compressed bodies, and the finally block wraps the stream to match the
            // reply's Content-Encoding. A prop entry with the same header name, set afterwards,
            // replaces this value.
            request.setHeader("Accept-Encoding", "gzip, deflate");

            // HTTPヘッダ設定
            if (prop != null) {
                for (String key : prop.keySet()) {
                    request.setHeader(key, prop.get(key));
                }
            }

            response = httpclient.execute(request);


        } catch (Exception e) {
            ex = e;
        } finally {
            // Only a received status line yields a real status code. Otherwise the callback gets a
            // null stream, code -1 and the exception from building or executing the request.
            if ((response != null) && (response.getStatusLine() != null)) {
                if (response.getEntity() == null) {
                	callback.onResponse(null, response.getStatusLine().getStatusCode(), null);
                } else {
                	try {
                		if(isGZipHttpResponse(response)){
                			// GZIPInputStream reads the header in its constructor, so a body that
                			// is not gzip throws here and is reported with the status and that
                			// exception.
                			callback.onResponse(new GZIPInputStream(response.getEntity().getContent()),
                        			response.getStatusLine().getStatusCode(), ex);
                		}else if(isDeflateHttpResponse(response)){
                			callback.onResponse(new InflaterInputStream(response.getEntity().getContent()),
                        			response.getStatusLine().getStatusCode(), ex);
                		}else{
                			callback.onResponse(response.getEntity().getContent(),
	                        	response.getStatusLine().getStatusCode(), ex);
                		}
					} catch (Exception e) {
						 callback.onResponse(null, response.getStatusLine().getStatusCode(), e);
					}

                }
            } else {
            	callback.onResponse(inStream, responseCode, ex);
            }


            // Closes the connection this request used, which invalidates the stream already handed
            // to the callback.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

	}

}
