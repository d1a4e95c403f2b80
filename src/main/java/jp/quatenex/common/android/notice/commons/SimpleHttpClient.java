/*
 * Wraps Apache HttpClient for GET and POST calls that return a raw response, a UTF-8 text body or
 * a decoded Bitmap, or just release the body. Every constructor path clones a default parameter
 * set, adds the user agent, passes it through the customizeInitialHttpParams hook and joins a
 * reference-counted connection manager under the class lock. Each request ends in
 * request(HttpUriRequest), which can replace the response with a gzip-aware one. Callers must
 * release each returned response's entity so its pooled connection can be reused, and must call
 * close once per instance so the shared manager is shut down when the last one closes.
 */
package jp.quatenex.common.android.notice.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

import jp.quatenex.common.android.billing.commons.NameValuePairList;
import jp.quatenex.common.android.notice.LineNoticeConfig;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client over a connection manager shared across live instances; each instance owns its own
 * DefaultHttpClient, params and cookie store.
 */
public class SimpleHttpClient implements Closeable {

    private static final LogObject log = new LogObject(SimpleHttpClient.class.getSimpleName());
    /**
     * Returned by the keep-alive strategy for every response, so an idle pooled connection is kept
     * for at most 10 seconds whatever the server's Keep-Alive header says.
     */
    private static final long DEFAULT_KEEP_ALIVE_DURATION = 10000; // 10 sec
    /**
     * Read timeout in milliseconds for each socket read; the connect timeout comes from
     * configuration instead.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 20000;
    /**
     * A typed null, so a call such as get(url, null, NULL_PARAM) picks the single-pair overload
     * where a bare null would be ambiguous.
     */
    public static final NameValuePair NULL_PARAM = null;
    /**
     * Template that each new instance clones; it is created on first use by getDefaultHttpParams.
     */
    private static volatile BasicHttpParams defaultParams;
    protected final DefaultHttpClient client;
    protected final boolean useGzip;
	/**
	 * Shared across all instances; the last open instance's close shuts it down and clears it, so
	 * the next constructor builds a new one.
	 */
	public static volatile ClientConnectionManager gCcm = null;
	/**
	 * Number of constructed instances not yet closed; read and changed only while the
	 * SimpleHttpClient class lock is held.
	 */
	private static int gUsers = 0;
	/**
	 * Makes a second close return early, so gUsers is decremented at most once per instance.
	 */
	private boolean closed = false;

    public SimpleHttpClient() {
        this(null);
    }

    public SimpleHttpClient(String userAgent) {
        this(userAgent, true);
    }
    
    public SimpleHttpClient(String userAgent, boolean gzip) {
        HttpParams params = initHttpParams(userAgent);
        // Checked and counted under the class lock, so all open instances share one manager.
        synchronized (SimpleHttpClient.class) {
            if (gCcm == null) {
			// The shared manager gets fresh default params, not this instance's params, so a
			// subclass's customized params affect only this client's requests.
			gCcm = HttpClientHelper.newMultiClientConnectionManager(newDefaultHttpParams());
            }
            client = new DefaultHttpClient(gCcm, params);
            gUsers++;
        }
        this.useGzip = gzip;
        // The matching response handling sits in request(HttpUriRequest), which checks useGzip.
        if (gzip) {
        	client.addRequestInterceptor(GzipHttpRequestInterceptor.getInstance());
        }
        client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                return DEFAULT_KEEP_ALIVE_DURATION;
            }

        });
        // Connections are kept for reuse unless the response asks to close.
        client.setReuseStrategy(new DefaultConnectionReuseStrategy());
    }

    /**
     * Releasing the entity lets its pooled connection be reused. Null is ignored and failures are
     * only logged, so this can run in finally blocks without hiding an earlier exception.
     */
    public static void consumeContent(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (Exception ignore) {
            	log.verbose(ignore);
            }
        }
    }

    /**
     * A null response or a response without an entity is ignored.
     */
    public static void consumeContent(HttpResponse response) {
        if (response != null) {
            HttpEntity entity = response.getEntity();
            consumeContent(entity);
        }
    }

    /**
     * BitmapFactory returns null for data it cannot decode, so an undecodable body yields null
     * rather than an exception. The stream is closed and then the entity released in finally, even
     * when decoding throws.
     */
    public static Bitmap extractEntityBitmap(HttpResponse response) throws Exception {
        HttpEntity entity = null;
        InputStream isr = null;
        try {
            entity = response.getEntity();
            isr = new BufferedInputStream(entity.getContent());
            return BitmapFactory.decodeStream(isr);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception igonre) {
                	log.verbose(igonre);
                }
            }
            consumeContent(entity);
        }
    }

    /**
     * Reads the whole body as text; EntityUtils uses UTF-8 only when the response's Content-Type
     * names no charset. The entity is released afterwards even if reading throws.
     */
    public static String extractEntityText(HttpResponse response) throws Exception {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            return EntityUtils.toString(entity, HTTP.UTF_8);
        } finally {
            consumeContent(entity);
        }
    }

    private static BasicHttpParams getDefaultHttpParams() {
        if (defaultParams == null) {
        	defaultParams = newDefaultHttpParams();
        }
        return defaultParams;
    }

    /**
     * Setting the user agent on the copy leaves the shared template unchanged; an empty user agent
     * keeps the library default. If cloning fails, fresh defaults are used and no user agent is
     * set.
     */
    private static BasicHttpParams getDefaultHttpParams(String userAgent) {
    	BasicHttpParams httpParams;
        try {
            httpParams = (BasicHttpParams) getDefaultHttpParams().clone();
            if (StringUtils.isNotEmpty(userAgent)) {
            	HttpProtocolParams.setUserAgent(httpParams, userAgent);
            }
        } catch (Exception ignore) {
        	log.verbose(ignore);
            httpParams = newDefaultHttpParams();
        }
        return httpParams;
    }

    protected static String makeUrl(String url, List<NameValuePair> params) {
        boolean alreadyAdded = url.indexOf('?') > 0;
        StringBuilder sb = new StringBuilder(url.length() + params.size() * 30);
        sb.append(url);
        for (int i = 0, size = params.size(); i < size; i++) {
            NameValuePair param = params.get(i);
            if (!alreadyAdded) {
                sb.append('?');
                alreadyAdded = true;
            } else {
                sb.append('&');
            }
            sb.append(param.getName()).append('=').append(EscapeUtils.encodeUrl(param.getValue()));
        }
        return sb.toString();
    }

    /**
     * Single-pair form with the same separator rule as the list form.
     */
    protected static String makeUrl(String url, NameValuePair param) {
        boolean alreadyAdded = url.indexOf('?') > 0;
        StringBuilder sb = new StringBuilder(url.length() + 30);
        sb.append(url).append(alreadyAdded ? '&' : '?').append(param.getName()).append('=')
                .append(EscapeUtils.encodeUrl(param.getValue()));
        return sb.toString();
    }

    /**
     * Stale checking is off, so pooled connections are not probed before each request. The connect
     * timeout comes from LineNoticeConfig, reads time out after 20 s, the socket buffer is 8192
     * bytes and redirects are followed automatically.
     */
    private static BasicHttpParams newDefaultHttpParams() {
        BasicHttpParams params = new BasicHttpParams();
    	HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, LineNoticeConfig.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);
        return params;
    }

    /**
     * 最後の利用インスタンスなら{@link #client}.{@link ClientConnectionManager#shutdown()}を呼び出す.
     */
    @Override
    public final void close() {
        // Shutdown and the clearing of gCcm happen under the same lock that constructors take, so
        // no constructor can pick up the manager while it is being shut down.
        synchronized (SimpleHttpClient.class) {
            if (closed) {
                return;
            }
            closed = true;
            if (--gUsers > 0) {
                return;
            }
            // This client's manager is the shared gCcm it was built with, so shutting it down
            // closes every pooled connection.
            client.getConnectionManager().shutdown();
		// Cleared only once no open instance still uses the shared manager.
		gCcm = null;
        }
    }

    /**
     * 初期パラメータを変更したい場合はこのメソッドをoverrideする.
     * @param params {@link #getDefaultHttpParams(String)} で作成された{@link HttpParams}.
     * @return　デフォルトなら{@code params}をそのまま返す.
     */
	protected HttpParams customizeInitialHttpParams(HttpParams params) {
		return params;
	}

    public HttpResponse get(String url) throws Exception {
        return get(url, null, NULL_PARAM);
    }

    public HttpResponse get(String url, List<NameValuePair> params) throws Exception {
        return get(url, null, params);
    }

    /**
     * Non-empty params are appended to the URL, while null or empty params leave it as given.
     * Headers are added to the request before it runs.
     */
    public HttpResponse get(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        if (params != null && !params.isEmpty()) {
            url = makeUrl(url, params);
        }
        HttpGet request = new HttpGet(url);
        return request(request, headers);
    }

    public HttpResponse get(String url, List<Header> headers, NameValuePair param) throws Exception {
        if (param != null) {
            url = makeUrl(url, param);
        }
        HttpGet request = new HttpGet(url);
        return request(request, headers);
    }

    public HttpResponse get(String url, NameValuePair param) throws Exception {
        return get(url, null, param);
    }

    /**
     * Sends the GET and releases the body unread; nothing is returned.
     */
    public void getAndConsume(String url) throws Exception {
        consumeContent(get(url));
    }

    public void getAndConsume(String url, List<NameValuePair> params) throws Exception {
        consumeContent(get(url, params));
    }

    public void getAndConsume(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        consumeContent(get(url, headers, params));
    }

    public void getAndConsume(String url, List<Header> headers, NameValuePair param)
            throws Exception {
        consumeContent(get(url, headers, param));
    }

    public void getAndConsume(String url, NameValuePair param) throws Exception {
        consumeContent(get(url, param));
    }

    /**
     * The cast selects the single-pair overload for the null parameter.
     */
    public Bitmap getBitmap(String url) throws Exception {
        return getBitmap(url, (NameValuePair) NULL_PARAM);
    }

    public Bitmap getBitmap(String url, List<NameValuePair> params) throws Exception {
        HttpResponse response = get(url, null, params);
        return extractEntityBitmap(response);
    }

    public Bitmap getBitmap(String url, NameValuePair param) throws Exception {
        HttpResponse response = get(url, null, param);
        return extractEntityBitmap(response);
    }

    /**
     * Cookies belong to this instance's DefaultHttpClient, not to the shared connection manager,
     * so separate instances keep separate cookies unless setCookieStore hands them one store.
     */
    public CookieStore getCookieStore() {
        return client.getCookieStore();
    }

    /**
     * Returns the client's own params object, so changes made through it apply to this instance's
     * later requests.
     */
    public HttpParams getHttpParams() {
        return client.getParams();
    }

    public String getText(String url) throws Exception {
        return getText(url, null, (NameValuePair) NULL_PARAM);
    }

    public String getText(String url, List<NameValuePair> params) throws Exception {
        return getText(url, null, params);
    }

    public String getText(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        HttpResponse response = get(url, headers, params);
        return extractEntityText(response);
    }

    public String getText(String url, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = get(url, headers, param);
        return extractEntityText(response);
    }

    public String getText(String url, NameValuePair param) throws Exception {
        return getText(url, null, param);
    }

    /**
     * Being final fixes the order of default clone and then hook, so subclasses change initial
     * params only through customizeInitialHttpParams.
     */
    protected final HttpParams initHttpParams(String userAgent) {
		return customizeInitialHttpParams(getDefaultHttpParams(userAgent));
	}

    @Deprecated
    protected void initHttpParams() {
    }

    /**
     * Sends a POST whose request carries no entity.
     */
    public HttpResponse post(String url) throws Exception {
        return post(url, null, (HttpEntity) null);
    }

    public HttpResponse post(String url, List<NameValuePair> params) throws Exception {
        return post(url, null, params);
    }

    /**
     * Pairs are form-encoded as UTF-8 into the request body; null or empty params send a POST with
     * no body.
     */
    public HttpResponse post(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        HttpEntity entity = null;
        if (params != null && !params.isEmpty()) {
            entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
        }
        return post(url, headers, entity);
    }

    public HttpResponse post(String url, List<Header> headers, HttpEntity entity) throws Exception {
        HttpPost request = new HttpPost(url);
        request.setEntity(entity);
        return request(request, headers);
    }

    /**
     * A single pair is wrapped in a one-element list and then form-encoded like the list form;
     * null sends no body.
     */
    public HttpResponse post(String url, List<Header> headers, NameValuePair param)
            throws Exception {
        List<NameValuePair> params = null;
        if (param != null) {
            params = new NameValuePairList(1);
            params.add(param);
        }
        return post(url, headers, params);
    }

    public HttpResponse post(String url, HttpEntity entity) throws Exception {
        return post(url, null, entity);
    }

    public HttpResponse post(String url, NameValuePair param) throws Exception {
        return post(url, null, param);
    }

    public void postAndConsume(String url) throws Exception {
        consumeContent(post(url));
    }

    public void postAndConsume(String url, List<NameValuePair> params) throws Exception {
        consumeContent(post(url, params));
    }

    public void postAndConsume(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        consumeContent(post(url, headers, params));
    }

    public void postAndConsume(String url, List<Header> headers, HttpEntity entity)
            throws Exception {
        consumeContent(post(url, headers, entity));
    }

    public void postAndConsume(String url, List<Header> headers, NameValuePair param)
            throws Exception {
        consumeContent(post(url, headers, param));
    }

    public void postAndConsume(String url, HttpEntity entity) throws Exception {
        consumeContent(post(url, entity));
    }

    public void postAndConsume(String url, NameValuePair param) throws Exception {
        consumeContent(post(url, param));
    }

    /**
     * Each postText form sends the POST through the matching post overload and reads the whole
     * body as text, releasing the entity afterwards.
     */
    public String postText(String url) throws Exception {
        HttpResponse response = post(url);
        return extractEntityText(response);
    }

    public String postText(String url, List<NameValuePair> params) throws Exception {
        HttpResponse response = post(url, params);
        return extractEntityText(response);
    }

    public String postText(String url, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        HttpResponse response = post(url, headers, params);
        return extractEntityText(response);
    }

    public String postText(String url, List<Header> headers, HttpEntity entity) throws Exception {
        HttpResponse response = post(url, headers, entity);
        return extractEntityText(response);
    }

    public String postText(String url, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = post(url, headers, param);
        return extractEntityText(response);
    }

    public String postText(String url, HttpEntity entity) throws Exception {
        HttpResponse response = post(url, entity);
        return extractEntityText(response);
    }

    public String postText(String url, NameValuePair param) throws Exception {
        HttpResponse response = post(url, param);
        return extractEntityText(response);
    }

    /**
     * The URI is logged only when LineNoticeConfig.isDebug() is true. With gzip on, the response
     * passes through GzipHttpResponseHelper.checkAndSetGzipEntity and its result is returned in
     * place of the raw response; either way the caller must release the entity.
     */
    public HttpResponse request(HttpUriRequest httpuriRequest) throws Exception {
    	if(LineNoticeConfig.isDebug()) {
    		log.verbose(httpuriRequest.getURI());
    	}
        HttpResponse httpResponse = client.execute(httpuriRequest);
        return useGzip ?
        		GzipHttpResponseHelper.checkAndSetGzipEntity(httpResponse) :
        		httpResponse;
    }

    /**
     * Headers are added to the given request object itself, so sending the same request again
     * would carry them twice. A null or empty list adds nothing.
     */
    public HttpResponse request(HttpUriRequest httpuriRequest, List<Header> headers)
            throws Exception {
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                httpuriRequest.addHeader(headers.get(i));
            }
        }
        return request(httpuriRequest);
    }

    /**
     * Replaces only this instance's store; giving one store to several instances makes them share
     * cookies.
     */
    public void setCookieStore(CookieStore cookiestore) {
        client.setCookieStore(cookiestore);
    }
}
