/*
 * Static front end for asynchronous GET and POST requests. Each call takes a lazily created
 * IHttpClientImpl chosen by platform version, hands it the shared connect and read timeouts, and
 * leaves it to report through the Response callback. If send itself throws, the callback is called
 * at once on the calling thread with status 600 and the exception. The timeout setters affect only
 * requests sent after them.
 */
package com.linecorp.common.android.scc.httpclient;

import android.os.Build;

import com.linecorp.common.android.scc.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
    private static final String TAG = HttpClient.class.getName();

    /**
     * Defaults are 5,000 ms to connect and 10,000 ms to read; the setters replace them for every
     * later request.
     */
    protected static int connectionTOMillis = 1000 * 5;
    protected static int readTOMillis = 1000 * 10;

    /**
     * Created on first use by getHttpClientImpl and reused for all later requests.
     */
    private static IHttpClientImpl httpClientImpl = null;
    
    /**
     * Values for the isHttps argument of aSyncGet and aSyncPost.
     */
    public final static boolean MODE_HTTP = false;
    public final static boolean MODE_HTTPS = true;

    public interface Response {
        void onResponse(InputStream is, int statusCode, Exception e);
    }
    
    public static void setConnectionTimeout(int connectionTimeoutMillis){
        connectionTOMillis = connectionTimeoutMillis;
    }

    public static void setReadTimeout(int readTimeoutMillis){
        readTOMillis = readTimeoutMillis;
    }

    public static void aSyncGet(boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, Response callback) {
        IHttpClientImpl impl = getHttpClientImpl();

        Log.d(TAG, "HTTP URL : " + reqUrl);

        try {
            impl.send("GET", isHttps, reqUrl, param, prop, null, callback, connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);

            if (null != callback) {
                // 600 lies outside the HTTP status range and signals that the request could not be
                // dispatched at all.
                callback.onResponse(null, 600, e);
            }
        }
    }

    public static void aSyncPost(boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, String requestBody, Response callback) {
        IHttpClientImpl impl = getHttpClientImpl();
        
        Log.d(TAG, "HTTP URL : " + reqUrl);
        
        try {
            impl.send("POST", isHttps, reqUrl, param, prop, requestBody, callback, connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);

            if (null != callback) {
                callback.onResponse(null, 600, e);
            }
        }
    }
    
    private static IHttpClientImpl getHttpClientImpl(){
        // API 8 (FROYO) and older get the Apache client, newer versions HttpURLConnection; once
        // the field is set it is never replaced.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            if (null == httpClientImpl) {
                httpClientImpl = new HttpClientImplApacheHttpClient();
            }
        } else {
            if (null == httpClientImpl) {
                httpClientImpl = new HttpClientImplHttpUrlConnection();
            }
        }
        
        return httpClientImpl;
    }
    
    public static String mapToPostString(Map<String, String> szParams){
        StringBuilder sb = new StringBuilder("");
        boolean bFirst = true;

        // Builds key=value pairs joined by "&" in the map's iteration order. For example, {a: "x
        // y"} gives "a=x+y". Only values are URL-encoded; keys are appended as they are.
        for (Map.Entry<String, String> entry : szParams.entrySet()) {
            if(bFirst){
                bFirst = false;
            }else{
                sb.append("&");
            }

            sb.append(entry.getKey()).append("=");
            try {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    	
    	return sb.toString();
    }
}
