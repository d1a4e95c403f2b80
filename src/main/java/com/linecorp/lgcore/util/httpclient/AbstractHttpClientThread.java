/*
 * Base for Runnable request tasks that hold the scheme constants used to rebuild URLs. The Apache
 * subclass declares same-named private fields of its own, so the fields here stay unset there.
 */
package com.linecorp.lgcore.util.httpclient;

import java.util.Map;

abstract class AbstractHttpClientThread  implements Runnable{
	protected final static String  prefixHttp     = "http";
	protected final static String  prefixHttps    = "https";
	protected final static String  schemeSeparater= "://";
	/**
	 * Removed from HTTPS URLs by the Apache task before the authority is set.
	 */
	protected final static String  clientPort     = ":11000";
	
	protected String   reqMethod;
	protected boolean  isHttps;
	protected String   reqUrl;
	protected Map<String,String> param;
	protected Map<String,String> prop;
	protected String   requestBody;
	protected HttpClient.Response callback;
	protected int  connectionTimerMillis;
	protected int  readTimerMillis;
	
	@Override
	public abstract void run();
	
}
