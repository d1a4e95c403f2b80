/*
 * Wraps HttpClient's asynchronous GET and POST. Each request passes a callback that reads the
 * response stream into text and forwards the text, the HTTP code and any exception to the caller's
 * Listener. The timeout setters keep a value on this object and push it to HttpClient.
 */
package com.linecorp.lgcore.util;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.httpclient.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.annotation.Nonnull;

public class LGHttpCommunicator {
	@Nonnull
	private static final String TAG = LGHttpCommunicator.class.getName() ;

	/**
	 * resultStr is "" when HttpClient delivers no stream; cancelException carries the exception
	 * given to the callback, which may accompany any code.
	 */
	public interface Listener {
		public void onResultServer (String resultStr, int HttpResponseCode, Exception cancelException);
	}
	
	/**
	 * Default of 10000 ms for both timeouts; the setters keep the current value when given a
	 * non-positive number.
	 */
	private int connectionTimeout = 10000; // 10sec
	private int readTimeout = 10000; // 10sec

	/**
	 * Returns at once; the result arrives later through listener. When listener is null, the
	 * response stream is neither read nor closed here.
	 */
	public void sendRequestAsyncGet(String url, boolean check_epc, Map<String, String> connProperty, Map<String, String> params, final Listener listener){
		
		HttpClient.aSyncGet(check_epc, url, connProperty, params, new HttpClient.Response()
		{
			@Override
			public void onResponse(InputStream is,int HttpResponseCode, Exception ioe)
			{
				Log.d(TAG, "sendRequestAsyncGet onResponse code : "+HttpResponseCode);
				
				if(listener != null) {
					String resultStr ;
					
					if(is == null) {
						resultStr = "";
					} else {
						// convertStreamToString also closes the stream after reading it.
						resultStr = convertStreamToString(is);
					}
					
					listener.onResultServer(resultStr, HttpResponseCode, ioe);
				}
			}
		});
	}

	/**
	 * Behaves like sendRequestAsyncGet but also passes body to HttpClient.aSyncPost.
	 */
	public void sendRequestAsyncPost(String url, boolean check_epc, Map<String, String> connProperty, Map<String, String> params, String body, final Listener listener){
		
		HttpClient.aSyncPost(check_epc, url, connProperty, params, body, new HttpClient.Response()
		{
			@Override
			public void onResponse(InputStream is,int HttpResponseCode, Exception ioe)
			{
				Log.d(TAG, "sendRequestAsyncGet onResponse code : "+HttpResponseCode);
				
				if(listener != null) {
					String resultStr ;
					
					if(is == null) {
						resultStr = "";
					} else {
						resultStr = convertStreamToString(is);
					}
					
					listener.onResultServer(resultStr, HttpResponseCode, ioe);
				}
			}
		});
	}

	/**
	 * Non-positive input is ignored, but the current value is still pushed. For example,
	 * setConnectionTimeout(0) reapplies 10000 to HttpClient.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
        Log.d(TAG, "connectionTimeout:"+connectionTimeout);
        if (connectionTimeout > 0) {
            this.connectionTimeout = connectionTimeout ;
        }
        HttpClient.setConnectionTimeout(this.connectionTimeout);
        Log.d(TAG, "end");    
	}

	public void setReadTimeout(int readTimeout) {
        Log.d(TAG, "readTimeout:"+readTimeout);
        if (readTimeout > 0) {
            this.readTimeout = readTimeout ;
        }
        HttpClient.setReadTimeout(this.readTimeout);
        Log.d(TAG, "end");    
	}
	
	/**
	 * Same algorithm as LGCoreUtil.convertStreamToString: joins lines with a trailing "\n" each,
	 * keeps partial text on a read error, and always closes the stream.
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuffer sbStr = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str = null;
			while ((str = br.readLine()) != null) {
				sbStr.append(str + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		Log.d(TAG, "is finished.");
		return LGEnsure.notNull(sbStr.toString(), "");
	}
}
