package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

/**
 * One way of sending a request; {@link HttpClient} picks an implementation once per process.
 *
 * @see HttpClientImplHttpUrlConnection
 * @see HttpClientImplApacheHttpClient
 */
public interface IHttpClientImpl {

    /**
     * Sends the request on a worker and gives its response to come. method is "GET" or "POST";
     * param goes into the query string, header into the request headers, requestBody (POST only)
     * into the body. Timeouts are in milliseconds.
     */
    Future<Response> send(String method, boolean isHttps, String url, String txid, Map<String, String> param,
                          Map<String, String> header, @Nullable String requestBody, long connectionTimeout,
                          long readTimeout) throws Exception;
}
