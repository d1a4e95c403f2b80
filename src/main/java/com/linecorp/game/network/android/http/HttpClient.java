package com.linecorp.game.network.android.http;

import android.os.Build;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link HttpClient}는 GameNetwork 라이브러리에서 lg server로 요청을 보내기 위해 사용하는 클라이언트 입니다.<br>
 * {@link HttpClient}를 사용해서 GET/POST요청을 lg server에 보낼 수 있습니다.<br>
 * {@link HttpClient}를 생성하지 않고, {@link HttpClient#syncGet(boolean, String, String, Map, Map)} / {@link HttpClient#aSyncGet(boolean, String, String, Map, Map, ResultListener, CacheManager)} 방식으로 요청을 처리합니다. <br>
 * {@link HttpClient#aSyncGet(boolean, String, String, Map, Map, ResultListener, CacheManager)}을 사용한 비동기 방식의 요청은 결과를 {@link ResultListener}를 통해 전달 받습니다.<br>
 * {@link HttpClient#syncPost(boolean, String, String, Map, Map, String)} / {@link HttpClient#aSyncPost(boolean, String, String, Map, Map, String, ResultListener, CacheManager)}를 사용하여 POST요청을 보낼 수 있습니다.<br>
 */
@ParametersAreNonnullByDefault
public class HttpClient {

    // [SECTION] - SSL Mode Constants ===================================================
    //
    //
    /**
     * SSL Mode - HTTP
     */
    public static final boolean MODE_HTTP = false;
    /**
     * SSL Mode - HTTPS
     */
    public static final boolean MODE_HTTPS = true;
    //
    //
    // [SECTION] - Constants ===================================================================
    /**
     * {@link HttpClient}-TAG
     */
    private static final String TAG = LGEnsure.assertNotNull(HttpClient.class.getName());
    /**
     * These timeout fields are read on every request. A change made through the setters applies
     * only to requests sent after it.
     */
    private static long CONNECTION_TIMEOUT_ms = 10 * 1000L;
    private static long READ_TIMEOUT_ms = 10 * 1000L;
    /**
     * This is how long an async call waits for a result before it hands back the timeout response.
     * It is separate from the connect and read timeouts.
     */
    private static long ASYNC_TIMEOUT_ms = 3 * 1000L;
    private static IHttpClientImpl httpClient;
    private static ExecutorService callback_executor;

    // [SECTION] - Static Initializer ===================================================
    static {
        // Only the SDK level picks the backend: FROYO and below use the Apache client, newer
        // releases use HttpURLConnection. The choice is fixed once per process when the class
        // loads.
        Log.i(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ",Build.VERSION_CODES.FROYO:" + Build.VERSION_CODES.FROYO);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            Log.i(TAG, "USE - HttpClientImplApacheHttpClient!!");
            httpClient = new HttpClientImplApacheHttpClient();
        } else {
            Log.i(TAG, "USE - HttpClientImplHttpUrlConnection!!");
            httpClient = new HttpClientImplHttpUrlConnection();
        }

        // No core threads, at most 5, and idle threads die after 120 seconds. A SynchronousQueue
        // holds no tasks, so a sixth callback submitted while five are busy is rejected by the
        // default policy.
        callback_executor = new ThreadPoolExecutor(0,
                                                   5,
                                                   120L,
                                                   TimeUnit.SECONDS,
                                                   new SynchronousQueue<Runnable>());
    }

    // [SECTION] - Static Methods ==========================================================
    //
    /**
     * {@link #aSyncGet(boolean, String, String, Map, Map, ResultListener, CacheManager)}은 GET요청을 비동기함수로 요청을 처리합니다. 비동기 방식의 요청은 {@link HttpClient}내부에서 생성된 HttpWorker Thread에서 처리되어, {@link ResultListener}를 통해 전달 받습니다.<br>
     * {@link #aSyncGet(boolean, String, String, Map, Map, ResultListener, CacheManager)}요청은 {@link CacheManager} 활용 가능합니다. 리스너 처리도 필요에 따라 사용 가능합니다.<br>
     *
     * @param isHttps 호출 모드
     * @param url 요청 url (필수/NotNull)<br>
     * @param txid 요청마다 반드시 입력해야 하는 고유 값 (필수/NotNull)<br>
     * @param param 요청 파라미터 (필수/NotNull)<br>
     * @param header 요청 헤더 (필수/NotNull)<br>
     * @param listener 요청후 응답을 받을 리스너<br>
     * @param cacheManager 요청후 응답을 받을 cacheManager<br>
     * @return {@link Response}
     */
    public static Response aSyncGet(final boolean isHttps, final String url, final String txid, final Map<String,String> param,
                                    final Map<String,String> header,
                                    final ResultListener listener, final CacheManager cacheManager) {
        LGEnsure.logParams(TAG, "aSyncGet", "isHttps", isHttps, "url", url, "txid", txid, "param", param, 
                "header", header, "listener", listener, "cacheManager", cacheManager);

        // The request is built lazily. Async decides whether and when to run it, and may serve it
        // from the cache instead.
        final Callable<Future<Response>> method = new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                Log.d(TAG, "API EXECUTE[GET]!");
                return httpClient.send("GET", isHttps, url, txid, param, header, null ,CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            }
        };
        // The GET cache key uses an empty body. Two GETs with the same url and the same non-token
        // params therefore share one cache entry.
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms).reqWith(method, makeCacheKey(url, param,""), listener,
                                                                                    Response.class, Constants.error_client_response,
                                                                                    Constants.http_timeout_response);
    }

    /**
     * {@link #aSyncPost(boolean, String, String, Map, Map, String, ResultListener, CacheManager)}은 POST요청을 비동기함수로 요청을 처리합니다. 비동기 방식의 요청은 {@link HttpClient}내부에서 생성된 HttpWorker Thread에서 처리되어, {@link ResultListener}를 통해 전달 받습니다.<br>
     * {@link #aSyncPost(boolean, String, String, Map, Map, String, ResultListener, CacheManager)}요청은 {@link CacheManager} 활용 가능합니다. 리스너 처리도 필요에 따라 사용 가능합니다.<br>
     *
     * @param isHttps 호출 모드
     * @param url 요청 url (필수/NotNull)<br>
     * @param txid 요청마다 반드시 입력해야 하는 고유 값 (필수/NotNull)<br>
     * @param param 요청 파라미터 (필수/NotNull)<br>
     * @param header 요청 헤더 (필수/NotNull)<br>
     * @param requestbody POST BODY,(필수/NotNull)<br>
     * @param listener 요청후 응답을 받을 리스너<br>
     * @param cacheManager 요청후 응답을 받을 cacheManager<br>
     * @return {@link Response}
     */
    public static Response aSyncPost(final boolean isHttps, final String url, final String txid, final Map<String,String> param,
                                     final Map<String,String> header, final String requestbody,
                                     final ResultListener listener, final CacheManager cacheManager) {

        LGEnsure.logParams(TAG, "aSyncPost", "isHttps", isHttps, "url", url, "txid", txid, "param", param, "header", header, 
                "requestbody", "(hidden)", "listener", listener, "cacheManager", cacheManager);

        final Callable<Future<Response>> method = new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                Log.d(TAG, "API EXECUTE[POST]!");
                return httpClient.send("POST", isHttps, url, txid, param, header,  requestbody, CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            }
        };
        // The request body is part of the key. POSTs that differ only in token, txid or requestid
        // values in the body map to the same key.
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms).reqWith(method, makeCacheKey(url, param,requestbody), listener,
                                                                                    Response.class, Constants.error_client_response, 
                                                                                    Constants.http_timeout_response);
    }

    /**
     * Builds an MD5 cache key from the url, the sorted param values and the request body,
     * leaving out token, txid and requestid values.
     */
    public static String makeCacheKey(String url, Map<String,String> param, String requestBody) {
        // The order is url, then params sorted by key, then the stripped body. Each param key and
        // value is written with its length in front, so {a=1,b=2} and {a=12} give different text.
        StringBuilder keyStream = new StringBuilder();
        keyStream.append(url);

        TreeMap<String,String> sortedParam = new TreeMap<String,String>();
        Log.i(TAG, "param:" + param.keySet().toString());
        // Any key containing TOKEN or REQUESTID in any case is skipped, for example "accessToken".
        // Per-request values like these would otherwise make every key unique.
        for (String key : param.keySet()) {
            // ignore token and requestid
            if (key.toUpperCase(Locale.ENGLISH).contains("TOKEN") ||
                key.toUpperCase(Locale.ENGLISH).contains("REQUESTID")) {
                Log.d(TAG, "removed header:" + key);
                continue;
            }
            sortedParam.put(key, param.get(key));
        }

        for (String key : sortedParam.keySet()) {
            String value = String.valueOf(sortedParam.get(key));
            keyStream.append(key.length()).append(':').append(key);
            keyStream.append(value.length()).append(':').append(value);
        }

        // quoteReplacement escapes \ and $ in the body before the regex runs, so the stripped text
        // differs from the raw body. That is harmless here because only the hash is used. A null
        // body makes this call throw.
        String sample = Matcher.quoteReplacement(requestBody);
        // Each pattern removes a field name, a quote, a colon and a quote, then the value up to
        // the next '"' or '.'. For {"token":"abc"} the result is {"}.
        sample = sample.replaceAll("(t|T)(o|O)(k|K)(e|E)(n|N)(\"|'):(\"|')[^\".]+", "");
        sample = sample.replaceAll("(t|T)(x|X)(i|I)(d|D)(\"|'):(\"|')[^\".]+", "");
        sample = sample.replaceAll("(r|R)(e|E)(q|Q)(u|U)(e|E)(s|S)(t|T)(i|I)(d|D)(\"|'):(\"|')[^\".]+", "");

        keyStream.append(sample);
        Log.i(TAG, "keyStream:" + keyStream.toString());

        return makeMD5(keyStream.toString());
    }

    private static String makeMD5(String originData) {
        String md5Hex = "";
        StringBuffer hex = new StringBuffer();

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the same non-ASCII text could hash
            // differently on another charset.
            md5.update(originData.getBytes());
            byte[] keyValue = md5.digest();

            for (int i = 0; i < keyValue.length; i++) {
                // Each byte is written as two lowercase hex digits, high nibble first, with no
                // leading zeros lost. 0x0A gives "0a", and the result is always 32 characters.
                hex.append(Integer.toString((keyValue[i]&0xf0) >> 4, 16));
                hex.append(Integer.toString(keyValue[i]&0x0f, 16));
            }
            md5Hex = hex.toString();
        }
        catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Fail MD5", e);
        }
        // If MD5 is not available this returns an empty string, so every request would share one
        // cache key.
        return md5Hex;
    }

    /**
     * Optional) aSync요청의 응답 대기시간을 변경합니다.
     *
     * @param connectionTimeout
     * @param unit
     */
    public static void setAsyncWaitTimeout(long connectionTimeout, TimeUnit unit) {
        // The value is converted to milliseconds. For example, 5 SECONDS becomes 5000.
        // Sub-millisecond values truncate to 0.
        ASYNC_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(connectionTimeout, unit);
    }

    /**
     * 요청에 대한 접속시간을 변경합니다.
     * Optional) 요청에 대한 접속시간을 변경합니다. {@link #setConnectionTimeout(long, java.util.concurrent.TimeUnit)}으로 설정 가능합니다. 기본설정은 UNIT.MILLISECONDS 기준 [CONNECTION_TIMEOUT_ms = 10*1000L;] 입니다.
     * @param connectionTimeout 시간(Long)
     * @param unit {@link java.util.concurrent.TimeUnit#MILLISECONDS}
     */
    public static void setConnectionTimeout(long connectionTimeout, TimeUnit unit) {
        CONNECTION_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(connectionTimeout, unit);
    }

    /**
     * 요청에 대한 읽기 시간을 변경합니다.
     * Optional) 요청에 대한 읽기 시간을 변경합니다. {@link #setReadTimeout(long, java.util.concurrent.TimeUnit)}으로 설정 가능합니다. 기본설정은 UNIT.MILLISECONDS 기준 [READ_TIMEOUT_ms = 10*1000L;] 입니다.
     * @param readTimeout 시간(Long)
     * @param unit {@link java.util.concurrent.TimeUnit#MILLISECONDS}
     */
    public static void setReadTimeout(long readTimeout, TimeUnit unit) {
        READ_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(readTimeout, unit);
    }

    /**
     * {@link #syncGet(boolean, String, String, Map, Map)}은 GET요청을 호출 함수로 내부에서 응답을 기다려 요청을 처리합니다. Caller Thread의 Thread예외처리를 고려하여 사용해주세요.<br>
     * {@link #syncGet(boolean, String, String, Map, Map)}요청은 {@link CacheManager} 활용 불가능합니다.  리스너 처리 불가능합니다.<br>
     *
     * @param isHttps 호출 모드
     * @param url
     * @param txid Unique(uuid)
     * @param param
     * @param header
     * @return {@link Response}
     */
    public static Response syncGet(final boolean isHttps, final String url, final String txid, final Map<String,String> param, final Map<String,String> header) {
        Response response;

        try {
            // This blocks the calling thread with no outer timeout. Only the backend's connect and
            // read timeouts limit the wait.
            final Future<Response> futureResponse = httpClient.send("GET", isHttps, url, txid, param, header, null, CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            if (futureResponse == null) {
                response = Constants.error_client_response;
            }
            else {
                response = futureResponse.get();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "syncGet " + e.getLocalizedMessage(), e);
            response = Constants.error_client_response;
        }

        return response;
    }

    /**
     * {@link #syncPost(boolean, String, String, Map, Map, String)}은 POST요청을 호출 함수로 내부에서 처리기다려 요청을 처리합니다. Caller Thread의 Thread예외처리를 고려하여 사용해주세요.<br>
     * {@link #syncPost(boolean, String, String, Map, Map, String)}요청은 {@link CacheManager} 활용 불가능합니다.  리스너 처리 불가능합니다.<br>
     *
     * @param isHttps 호출 모드
     * @param url
     * @param txid Unique(uuid)
     * @param param
     * @param header
     * @param requestbody
     * @return {@link Response}
     */
    public static Response syncPost(final boolean isHttps, final String url, final String txid, final Map<String,String> param,
                                    final Map<String,String> header, final String requestbody) {
        Response response;
        try {
            final Future<Response> futureResponse = httpClient.send("POST", isHttps, url, txid, param, header, requestbody, CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            if (futureResponse == null) {
                response = Constants.error_client_response;
            }
            else {
                response = futureResponse.get();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "syncPost " + e.getLocalizedMessage(), e);
            response = Constants.error_client_response;
        }
        return response;
    }
}
