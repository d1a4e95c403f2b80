/*
 * Runs one request on a pool thread with a client prepared for it alone. It checks connectivity,
 * builds the URL from the scheme, address and query parameters, and sends a GET or POST with the
 * given headers. It then passes the body stream to the callback, unwrapping gzip or deflate
 * encoding, and shuts down the client's connection manager once the request has been tried.
 */
package com.linecorp.common.android.scc.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

    private boolean isHttps;
    private String reqMethod;
    private String reqUrl;
    private Map<String, String> param;
    private Map<String, String> prop;
    private String requestBody;
    /**
     * Built by HttpClientImplApacheHttpClient for this request alone; its connection manager is
     * shut down when run ends.
     */
    private HttpClientWrap httpClientWrap;
    private HttpClient.Response callback;

    public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, 
    										Map<String, String> prop, String requestBody, HttpClient.Response callback, HttpClientWrap httpClientWraper) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.param = param;
        this.prop = prop;
        this.requestBody = requestBody;
        this.callback = callback;
        this.httpClientWrap = httpClientWraper;
    }

    @Override
    public void run() {

        // Without a network nothing is sent, and the callback gets status 6000 with no exception;
        // the connection manager is not shut down on this path.
        if (false == SCCReachability.isNetworkConnected()) {
        	callback.onResponse(null, 6000, null);//connection error
        	return;
        }
        HttpClientWrap httpClientWrap = this.httpClientWrap;

        Uri.Builder bld = new Uri.Builder();

        String authority = reqUrl;
        if (isHttps) {
            bld.scheme("https");
            if (reqUrl.startsWith("https://")) {
            	authority = reqUrl.substring("https://".length());
            }
        } else {
            bld.scheme("http");
            if (reqUrl.startsWith("http://")) {
            	authority = reqUrl.substring("http://".length());
            }
        }

        bld.encodedAuthority(authority);

        // Uri.Builder encodes each query value; the order follows the map's iteration.
        if (param != null) {
            Iterator<String> keys_ite = param.keySet().iterator();
            for (; keys_ite.hasNext();) {
                String key = keys_ite.next();
                bld.appendQueryParameter(key, param.get(key));
            }
        }

        HttpResponse res = null;

        try {
            HttpRequestBase httpRequestBase = null;

            // The method depends on requestBody, not reqMethod: null means GET, and any body, even
            // an empty one, makes a POST sent as UTF-8 text.
            if (requestBody == null) {
                httpRequestBase = new HttpGet(bld.build().toString());
            } else {
                final HttpPost post = new HttpPost(bld.build().toString());
                post.setEntity(new StringEntity(requestBody, "UTF-8"));
                httpRequestBase = post;
            }

            // Compression is requested first, so a header of the same name in prop replaces it,
            // since setHeader overwrites.
            httpRequestBase.setHeader("Accept-Encoding","gzip, deflate");
    		if (prop != null) {
    			Iterator<String> ite = prop.keySet().iterator();
    			for (; ite.hasNext();) {
    				final String key = ite.next();
    				httpRequestBase.setHeader(key, prop.get(key));
    			}
    		}

            res = httpClientWrap.execute(httpRequestBase);
        } catch (Exception e) {
            if ((res != null) && (res.getStatusLine() != null)) {
                if (res.getEntity() == null) {
                    callback.onResponse(null, res.getStatusLine().getStatusCode(), e);
                } else {
                    try {
                    	if (isGZipHttpResponse(res)) {
                    		callback.onResponse(new GZIPInputStream(res.getEntity().getContent()), res.getStatusLine().getStatusCode(), null);
                    	} else {
                    		callback.onResponse(res.getEntity().getContent(), res.getStatusLine().getStatusCode(), null);
                    	}
                    } catch (Exception e1) {
                        callback.onResponse(null, res.getStatusLine().getStatusCode(), e1);
                    }
                }
            } else {
                // -1 marks a failure with no HTTP response; the exception is passed along.
                callback.onResponse(null, -1, e);
            }
            if (httpClientWrap != null) {
                httpClientWrap.getConnectionManager().shutdown();
            }
            return;
        } catch (Throwable t) {
        	if ((res != null) && (res.getStatusLine() != null)) {
        		if (res.getEntity() == null) {
        			callback.onResponse(null, res.getStatusLine().getStatusCode(), null);
        		} else {
        			try {
        				if (isGZipHttpResponse(res)) {
        					callback.onResponse(new GZIPInputStream(res.getEntity().getContent()), res.getStatusLine().getStatusCode(), null);
        				} else {
        					callback.onResponse(res.getEntity().getContent(), res.getStatusLine().getStatusCode(), null);
        				}
        			} catch (Exception e) {
        				callback.onResponse(null, res.getStatusLine().getStatusCode(), e);
        			}
        		}
        	} else {
        		callback.onResponse(null, -1, null);
        	}
        	httpClientWrap.getConnectionManager().shutdown();
        	throw t;
        }

        // The body stream depends on Content-Encoding: "gzip" gets a GZIPInputStream, "deflate" an
        // InflaterInputStream, and anything else the raw stream.
        if ((res != null) && (res.getStatusLine() != null)) {
            // A response without an entity is reported with its status and a null stream.
            if (res.getEntity() == null) {
                callback.onResponse(null, res.getStatusLine().getStatusCode(), null);
            } else {
                try {
                	if (isGZipHttpResponse(res)) {
                		callback.onResponse(new GZIPInputStream(res.getEntity().getContent()), res.getStatusLine().getStatusCode(), null);
                	} else if (isDeflateHttpResponse(res)) {
                		callback.onResponse(new InflaterInputStream(res.getEntity().getContent()), res.getStatusLine().getStatusCode(), null);
                	} else {
                		callback.onResponse(res.getEntity().getContent(), res.getStatusLine().getStatusCode(), null);
                	}
                } catch (Exception e) {
                    callback.onResponse(null, res.getStatusLine().getStatusCode(), e);
                }
            }
        } else {
            callback.onResponse(null, -1, null);
        }
        // Shutting down closes the connection, so the callback must read the stream before it
        // returns.
        httpClientWrap.getConnectionManager().shutdown();
    }
    
    /**
     * Returns if response is GZIP or not.
     * 
     * @param resp HttpResponse instance.
     * @return true if response is GZIP, and false for otherwise.
     */
	private boolean isGZipHttpResponse(final HttpResponse resp) {
		Header contentEncoding = resp.getEntity().getContentEncoding();
		// The match uses contains, so a value such as "x-gzip" also counts as gzip.
		return (contentEncoding != null) && !TextUtils.isEmpty(contentEncoding.getValue())
				&& contentEncoding.getValue().contains("gzip");
	}

	/**
	 * Checked only after the gzip test fails, so a header naming both encodings is treated as
	 * gzip.
	 */
	private boolean isDeflateHttpResponse(final HttpResponse resp) {
		Header contentEncoding = resp.getEntity().getContentEncoding();
		return (contentEncoding != null) && !TextUtils.isEmpty(contentEncoding.getValue())
				&& contentEncoding.getValue().contains("deflate");
	}
}
