/*
 * Wraps an Apache DefaultHttpClient with GET and POST helpers for Android. The constructor builds
 * connection parameters from shared defaults plus an optional User-Agent, picks a pooled or
 * single-connection manager and, when gzip is on, installs GzipHttpRequestInterceptor. Every get
 * and post overload builds a request and funnels into request(request, headers), which adds
 * headers, executes, and, with gzip on, passes the response to GzipHttpResponseHelper. The Text,
 * Bitmap and AndConsume variants read or discard the body and always consume the entity so the
 * connection is released. close shuts down the connection manager, after which the client cannot
 * send requests.
 */
package jp.quatenex.common.android.billing.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

import jp.quatenex.common.android.billing.BillingConfig;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient implements Closeable {

    private static final BillingLog log = new BillingLog(SimpleHttpClient.class.getSimpleName());

    /**
     * A typed null: passing it instead of a bare null makes Java choose the single-NameValuePair
     * overloads over the List ones, which would otherwise be ambiguous.
     */
    public static final NameValuePair NULL_PARAM = null;

    /** 接続タイムアウト(Unit:ms) */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
    /** 接続後のタイムアウト(Unit:ms) */
    public static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;

    protected final DefaultHttpClient client;
    protected final boolean useGzip;

    public SimpleHttpClient() {
    	this(null, true, false);
    }

    public SimpleHttpClient(String userAgent) {
        this(userAgent, true, false);
    }

    public SimpleHttpClient(String userAgent, boolean useGzip, boolean isSingle) {
        final HttpParams params = initHttpParams(userAgent);
        ClientConnectionManager manager = isSingle ? HttpClientHelper.newSingleClientConnectionManager(params) : HttpClientHelper.newMultiClientConnectionManager(params);
        // The params object from initHttpParams serves both the connection manager and the client,
        // so the timeouts and User-Agent apply to both.
        client = new DefaultHttpClient(manager, params);
        this.useGzip = useGzip;
        if (useGzip) {
            // uncompress helper
            client.addRequestInterceptor(GzipHttpRequestInterceptor.getInstance());
        }
    }

    /**
     * Failures while consuming are only logged, so a cleanup step never replaces an exception
     * already being thrown from a finally block.
     */
    public static void consumeContent(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (Exception e) {
                log.verbose(e);
            }
        }
    }

    public static void consumeContent(HttpResponse response) {
        if (response != null) {
            consumeContent(response.getEntity());
        }
    }

    /**
     * The response must be non-null. Decoding returns whatever BitmapFactory gives, and the stream
     * is closed and the entity consumed even when decoding throws.
     */
    public static Bitmap extractEntityBitmap(HttpResponse response) throws Exception {
        HttpEntity entity = null;
        InputStream stream = null;
        try {
            entity = response.getEntity();
            stream = new BufferedInputStream(entity.getContent());
            return BitmapFactory.decodeStream(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    log.verbose(e);
                }
            }
            consumeContent(entity);
        }
    }

    public static String extractEntityText(HttpResponse response) throws Exception {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            // The body is decoded as UTF-8 only when the entity declares no charset of its own;
            // the entity is consumed afterwards in any case.
            return EntityUtils.toString(entity, "UTF-8");
        } finally {
            consumeContent(entity);
        }
    }

    /**
     * Shared template for every client's parameters; each instance gets a clone, so per-client
     * changes never reach this object.
     */
    private static volatile BasicHttpParams defaultParams;

    private static BasicHttpParams getDefaultHttpParams() {
        if (defaultParams == null) {
            defaultParams = newDefaultHttpParams();
        }
        return defaultParams;
    }

    /**
     * Cloning keeps a per-client User-Agent out of the shared defaults. If cloning fails, fresh
     * defaults are returned without the User-Agent.
     */
    private static BasicHttpParams getDefaultHttpParams(String userAgent) {
        final BasicHttpParams result;
        try {
            result = (BasicHttpParams) getDefaultHttpParams().clone();
            if (StringUtils.isNotEmpty(userAgent)) {
                HttpProtocolParams.setUserAgent(result, userAgent);
            }
        } catch (Exception e) {
            log.verbose(e);
            return newDefaultHttpParams();
        }

        return result;
    }

    /**
     * HttpClient のコネクション生成パラメータの初期化。<br>
     * パラメータを独自に設定する場合は、このメソッドをオーバーライドする。
     * 
     * @return コネクション生成パラメータ
     */
    protected HttpParams customizeInitialHttpParams(HttpParams httpParams) {
        return httpParams;
    }

    @Deprecated
    protected void initHttpParams() {
    }

    /**
     * @see SimpleHttpClient#DEFAULT_CONNECTION_TIMEOUT
     * @see SimpleHttpClient#DEFAULT_SOCKET_TIMEOUT
     */
    private static BasicHttpParams newDefaultHttpParams() {
        // Both timeouts are 20 000 ms. Stale checking is off, which saves a check per request, and
        // redirects are followed automatically.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        return httpParams;
    }

    protected final HttpParams initHttpParams(String userAgent) {
        BasicHttpParams httpParams = getDefaultHttpParams(userAgent);
        return customizeInitialHttpParams(httpParams);
    }

    @Override
    public final void close() {
        // Shutting down the manager closes its connections; any request made later on this
        // instance fails.
        client.getConnectionManager().shutdown();
    }

    public HttpResponse get(String uri) throws Exception {
        return get(uri, NULL_PARAM);
    }

    public HttpResponse get(String uri, List<NameValuePair> params) throws Exception {
        return get(uri, null, params);
    }

    protected static String makeUrl(String uri, List<NameValuePair> params) {
        boolean hasQuery = uri.indexOf('?') > 0;
        // The capacity only guesses about 30 characters per pair; the builder grows if the guess
        // is short.
        StringBuilder url = new StringBuilder(uri.length() + params.size() * 30);
        url.append(uri);
        for (int i = 0, size = params.size(); i < size; i++) {
            NameValuePair param = params.get(i);
            if (!hasQuery) {
                hasQuery = true;
                url.append('?');
            } else {
                url.append('&');
            }
            url.append(param.getName()).append('=')
                    .append(EscapeUtils.encodeUrl(param.getValue()));
        }
        return url.toString();
    }

    public HttpResponse get(String uri, List<Header> headers, List<NameValuePair> params) throws Exception {
        final String url;
        // A null or empty list leaves the URI untouched, so no bare '?' is appended.
        if (params == null || params.isEmpty()) {
            url = uri;
        } else {
            url = makeUrl(uri, params);
        }
        HttpGet get = new HttpGet(url);
        return request(get, headers);
    }

    /**
     * Same query rule as the list form, for one pair; the pair must be non-null, which the caller
     * checks.
     */
    protected static String makeUrl(String uri, NameValuePair param) {
        boolean hasQuery = uri.indexOf('?') > 0;
        StringBuilder url = new StringBuilder(uri.length() + 30);
        url.append(uri);
        if (!hasQuery) {
            url.append('?');
        } else {
            url.append('&');
        }
        url.append(param.getName()).append('=')
                .append(EscapeUtils.encodeUrl(param.getValue()));
        return url.toString();
    }

    public HttpResponse get(String uri, List<Header> headers, NameValuePair param) throws Exception {
        final String url;
        if (param == null) {
            url = uri;
        } else {
            url = makeUrl(uri, param);
        }
        HttpGet get = new HttpGet(url);
        return request(get, headers);
    }

    public HttpResponse get(String uri, NameValuePair param) throws Exception {
        return get(uri, null, param);
    }

    public void getAndConsume(String uri) throws Exception {
        HttpResponse response = get(uri);
        consumeContent(response);
    }

    public void getAndConsume(String uri, List<NameValuePair> params) throws Exception {
        HttpResponse response = get(uri, params);
        consumeContent(response);
    }

    public void getAndConsume(String uri, List<Header> headers, List<NameValuePair> params) throws Exception {
        HttpResponse response = get(uri, headers, params);
        consumeContent(response);
    }

    public void getAndConsume(String uri, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = get(uri, headers, param);
        consumeContent(response);
    }

    public void getAndConsume(String uri, NameValuePair param) throws Exception {
        HttpResponse response = get(uri, param);
        consumeContent(response);
    }

    public Bitmap getBitmap(String uri) throws Exception {
        return getBitmap(uri, NULL_PARAM);
    }

    public Bitmap getBitmap(String uri, List<NameValuePair> params) throws Exception {
        HttpResponse response = get(uri, params);
        return extractEntityBitmap(response);
    }

    public Bitmap getBitmap(String uri, NameValuePair param) throws Exception {
        HttpResponse response = get(uri, param);
        return extractEntityBitmap(response);
    }

    public CookieStore getCookieStore() {
        return client.getCookieStore();
    }

    public HttpParams getHttpParams() {
        return client.getParams();
    }

    public String getText(String uri) throws Exception {
        return getText(uri, NULL_PARAM);
    }

    public String getText(String uri, List<NameValuePair> params) throws Exception {
        return getText(uri, null, params);
    }

    public String getText(String uri, List<Header> headers, List<NameValuePair> params) throws Exception {
        HttpResponse response = get(uri, headers, params);
        return extractEntityText(response);
    }

    public String getText(String uri, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = get(uri, headers, param);
        return extractEntityText(response);
    }

    public String getText(String uri, NameValuePair param) throws Exception {
        return getText(uri, null, param);
    }

    public HttpResponse post(String uri) throws Exception {
        // The cast picks the HttpEntity overload, so the POST is sent with no body.
        return post(uri, null, (HttpEntity) null);
    }

    public HttpResponse post(String uri, List<NameValuePair> params) throws Exception {
        return post(uri, null, params);
    }

    public HttpResponse post(String uri, List<Header> headers, List<NameValuePair> params) throws Exception {
        HttpEntity entity = null;
        // An empty or null list sends no body rather than an empty form. Otherwise the pairs are
        // form-encoded as UTF-8.
        if (params != null && !params.isEmpty()) {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        }
        return post(uri, headers, entity);
    }

    public HttpResponse post(String uri, List<Header> headers, HttpEntity entity) throws Exception {
        HttpPost post = new HttpPost(uri);
        post.setEntity(entity);
        return request(post, headers);
    }

    public HttpResponse post(String uri, List<Header> headers, NameValuePair param) throws Exception {
        // A null pair becomes a null list, which the list overload turns into a POST with no body.
        NameValuePairList params = null;
        if (param != null) {
            params = new NameValuePairList(1);
            params.add(param);
        }
        return post(uri, headers, params);
    }

    public HttpResponse post(String uri, HttpEntity entity) throws Exception {
        return post(uri, null, entity);
    }

    public HttpResponse post(String uri, NameValuePair param) throws Exception {
        return post(uri, null, param);
    }

    public void postAndConsume(String uri) throws Exception {
        HttpResponse response = post(uri);
        consumeContent(response);
    }

    public void postAndConsume(String uri, List<NameValuePair> params) throws Exception {
        HttpResponse response = post(uri, params);
        consumeContent(response);
    }

    public void postAndConsume(String uri, List<Header> headers, List<NameValuePair> params)
            throws Exception {
        HttpResponse response = post(uri, headers, params);
        consumeContent(response);
    }

    public void postAndConsume(String uri, List<Header> headers, HttpEntity entity) throws Exception {
        HttpResponse response = post(uri, headers, entity);
        consumeContent(response);
    }

    public void postAndConsume(String uri, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = post(uri, headers, param);
        consumeContent(response);
    }

    public void postAndConsume(String uri, HttpEntity entity) throws Exception {
        HttpResponse response = post(uri, entity);
        consumeContent(response);
    }

    public void postAndConsume(String uri, NameValuePair param) throws Exception {
        HttpResponse response = post(uri, param);
        consumeContent(response);
    }

    public String postText(String uri) throws Exception {
        HttpResponse response = post(uri);
        return extractEntityText(response);
    }

    public String postText(String uri, List<NameValuePair> params) throws Exception {
        HttpResponse response = post(uri, params);
        return extractEntityText(response);
    }

    public String postText(String uri, List<Header> headers, List<NameValuePair> params) throws Exception {
        HttpResponse response = post(uri, headers, params);
        return extractEntityText(response);
    }

    public String postText(String uri, List<Header> headers, HttpEntity entity) throws Exception {
        HttpResponse response = post(uri, headers, entity);
        return extractEntityText(response);
    }

    public String postText(String uri, List<Header> headers, NameValuePair param) throws Exception {
        HttpResponse response = post(uri, headers, param);
        return extractEntityText(response);
    }

    public String postText(String uri, HttpEntity entity) throws Exception {
        HttpResponse response = post(uri, entity);
        return extractEntityText(response);
    }

    public String postText(String uri, NameValuePair param) throws Exception {
        HttpResponse response = post(uri, param);
        return extractEntityText(response);
    }

    public HttpResponse request(HttpUriRequest request) throws Exception {
        if (BillingConfig.isDebug()) {
            log.verbose(request.getURI());
        }
        // The caller owns the response and must consume its entity, directly or through
        // consumeContent or an extract method, or the connection stays in use.
        HttpResponse response = client.execute(request);
        if (useGzip) {
            response = GzipHttpResponseHelper.checkAndSetGzipEntity(response);
        }
        return response;
    }

    public HttpResponse request(HttpUriRequest request, List<Header> headers) throws Exception {
        // Headers are added, not set, so a name already present on the request is sent twice.
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                Header header = headers.get(i);
                request.addHeader(header);
            }
        }
        return request(request);
    }

    public void setCookieStore(CookieStore store) {
        client.setCookieStore(store);
    }
}
