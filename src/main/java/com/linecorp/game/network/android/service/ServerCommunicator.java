/*
 * Facade between callers and HttpClient. It sends async GET and POST requests and reads stored
 * responses through HttpResponseCacheHelper on the injected CacheManager. It also holds three
 * timeouts that it pushes into HttpClient's static settings. The static helpers build
 * ResultListeners that turn a raw Response into a ParsedResponse and hand it to a caller's
 * predicate. makeListener and parsingCachedResponse check a response in the same order: HTTP code,
 * presence of data, JSON parse, txid, server status, payload. They differ only in return value.
 * makeListener passes back the caller's setCache flag on success, while parsingCachedResponse
 * returns false on every path.
 */
package com.linecorp.game.network.android.service;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.HttpResponseCacheHelper;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ResBase;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

public class ServerCommunicator {

    /**
     * complete = false lets this module depend on a CacheManager binding supplied by another
     * module. library = true stops Dagger from rejecting the module when ServerCommunicator is
     * never injected.
     */
    @com.linecorp.game.commons.android.shaded.dagger.Module(complete = false,
            injects = {
                    ServerCommunicator.class
            },
            library = true)
    public static class Module {
    }

    @Nonnull
    private final static String TAG = ServerCommunicator.class.getName();

    /**
     * All three timeouts are in milliseconds and start from Constants defaults. The setters below
     * replace them only with positive values.
     */
    private long connectionTimeout = Constants.DEFAULT_CONNECTION_TIMEOUT;

    private long readTimeout = Constants.DEFAULT_READ_TIMEOUT;

    private long asyncWaitTimeout = Constants.DEFAULT_ASYNC_WAIT_TIMEOUT;

    final CacheManager cacheManager;

    @Inject
    public ServerCommunicator(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Nullable
    private Response getCachedDataWithKey(String key) {
        Log.d(TAG, "getCacheDataWithKey. key:" + key);
        // A new helper wraps the shared cacheManager on each lookup. The result is null when
        // nothing is stored under the key.
        HttpResponseCacheHelper helper = new HttpResponseCacheHelper(cacheManager);
        return helper.getCachedResponse(key);
    }

    private String getCachedResponseKey(String serverHost, Map<String, String> headers, String path) {
        // Key building is left to HttpClient.makeCacheKey, so host, headers and path together form
        // the lookup key.
        return HttpClient.makeCacheKey(serverHost, headers, path);
    }

    /**
     * Reports a non-OK HTTP result to respond with the absent value as data. apiTag fills the
     * first slot and the HTTP code the third. Without response data, the message is the
     * exception's toString, or "" when there is no exception. With response data, the body is the
     * message, and any exception is appended after a newline. For example, body "{}" plus
     * exception X gives "{}\nX".
     */
    public static <T> void httpNotOk(final Long apiTag, final String logTag,
            final Optional<T> absent, final Predicate<ParsedResponse<T>> respond, final Response response) {
        final HttpResData httpResData = response.httpResData();
        final long code = response.code();
        final Exception exception = response.e();
        final Optional<T> absentOpt = LGEnsure.assertNotNull(absent);
        if (httpResData == null) {
            if (exception != null) {
                respond.apply(ParsedResponse.create(apiTag, absentOpt, code,
                        LGEnsure.assertNotNull(exception.toString()), Optional.of(exception)));
            } else {
                respond.apply(ParsedResponse.create(apiTag, absentOpt, code, "", ParsedResponse.NO_EXCEPTION));
            }
        } else {
            String httpResBody = LGEnsure.notNull(httpResData.body(), "null body");
            Optional<Exception> exceptionOpt;
            if (exception != null) {
                exceptionOpt = Optional.of(exception);
                Log.d(logTag, "HTTP_NOT_OK, received e:" + exception.toString());
                httpResBody = httpResBody + "\n" + exception;
            } else {
                exceptionOpt = ParsedResponse.NO_EXCEPTION;
            }
            respond.apply(ParsedResponse.create(apiTag, absentOpt, code, httpResBody, exceptionOpt));
        }
    }

    public static <T, R extends ResBase & HasData<T>> ResultListener makeListener(
            final String logTag,
            final long emptyDataError,
            final String txid,
            final Optional<T> absent,
            final TypeToken<R> parsedDataType,
            final Gson gson,
            final boolean setCache,
            final Predicate<ParsedResponse<T>> onResponse) {
        return new ResultListener() {
            @Override
            public boolean recv(@Nonnull final Response response) {
                final String tag = LGEnsure.assertNotNull(logTag);
                final Optional<T> absentValue = LGEnsure.assertNotNull(absent);
                final long code = response.code();
                final HttpResData httpResData = response.httpResData();
                LGEnsure.logParams(tag, "recv", "txid", txid, "code", Long.valueOf(code), "setCache:",
                        Boolean.valueOf(setCache));
                if (Constants.HTTP_OK != code) {
                    Log.d(logTag, "Execute httpNotOk.");
                    // The HTTP code is passed as apiTag, so in this path both the first and third
                    // ParsedResponse slots hold it.
                    httpNotOk(Long.valueOf(code), tag, absentValue, onResponse, response);
                    return false;
                }
                if (httpResData == null) {
                    Log.e(tag, "HTTP_OK, but received httpResData null.");
                    // A missing body is reported with emptyDataError in the status slot and the
                    // HTTP code first.
                    onResponse.apply(ParsedResponse.create(
                            Long.valueOf(code), absentValue, Long.valueOf(emptyDataError),
                            "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }
                final String rawBody = httpResData.body();
                // A malformed body makes Gson throw out of recv, so onResponse is not called. A null
                // or empty body parses to null.
                final R res = gson.fromJson(rawBody, parsedDataType.getType());
                if (res == null) {
                    Log.e(tag, "HTTP_OK, but received httpResData.getResBody is null or empty.");
                    onResponse.apply(ParsedResponse.create(
                            Long.valueOf(code), absentValue, Long.valueOf(emptyDataError),
                            "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                // A txid mismatch is only logged and parsing continues. txid must be non-null
                // because equals is called on it.
                if (!txid.equals(res.getTxid())) {
                    Log.e(tag, "txid do NOT match. txid:" + txid + ", remote txid:" + res.getTxid());
                }

                // status code non zero
                if (res.getStatusCode().longValue() != 0L) {
                    Log.d(tag, "server error. status code:" + res.getStatusCode());
                    // A nonzero server status, such as 99999 from ResBase.error, is passed through
                    // with its message and absent data. Nothing is cached on this path.
                    onResponse.apply(ParsedResponse.create(Long.valueOf(code), absentValue, res.getStatusCode(),
                            res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                // successful through here

                // parsedData null
                if (res.getData() == null) {
                    Log.d(tag, "parsed data null.");
                    // 536870911L: empty data is not treated as an error
                    if (emptyDataError == 536870911L) {
                        Log.d(tag, "success. txid:" + txid);
                        // With the marker value, a missing payload counts as success. Status 0,
                        // the server message and absent data are reported, and setCache is
                        // returned. For any other emptyDataError, such as 5, the result is status
                        // 5 with "Parsed data received empty." and false.
                        onResponse.apply(ParsedResponse.create(Long.valueOf(code), absentValue, res.getStatusCode(),
                                res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                        return setCache;
                    } else {
                        onResponse.apply(ParsedResponse.create(
                                Long.valueOf(code), absentValue, Long.valueOf(emptyDataError), "Parsed data received empty.",
                                ParsedResponse.NO_EXCEPTION));
                        return false;
                    }
                }

                // successful cache
                Log.d(tag, "success. txid:" + txid);
                // The only path that carries real data. The payload is wrapped by
                // LGEnsure.optional in place of the absent value.
                onResponse.apply(ParsedResponse.create(Long.valueOf(code), LGEnsure.optional(res.getData()),
                        res.getStatusCode(), res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                return setCache;
            }
        };
    }

    /**
     * Same checks and the same onResponse results as makeListener, but there is no setCache
     * parameter. Every path, success included, returns false.
     */
    public static <T, R extends ResBase & HasData<T>> ResultListener parsingCachedResponse(
            final String logTag,
            final long emptyDataError,
            final String txid,
            final Optional<T> absent,
            final TypeToken<R> parsedDataType,
            final Gson gson,
            final Predicate<ParsedResponse<T>> onResponse) {
        return new ResultListener() {
            @Override
            public boolean recv(@Nonnull final Response response) {
                final String tag = LGEnsure.assertNotNull(logTag);
                final Optional<T> absentValue = LGEnsure.assertNotNull(absent);
                final long code = response.code();
                final HttpResData httpResData = response.httpResData();

                LGEnsure.logParams(tag, "recv", "txid", txid, "code", Long.valueOf(code));

                if (Constants.HTTP_OK != code) {
                    Log.d(logTag, "Execute httpNotOk.");
                    httpNotOk(Long.valueOf(code), tag, absentValue, onResponse, response);
                    return false;
                }
                if (httpResData == null) {
                    Log.e(tag, "HTTP_OK, but received httpResData null.");
                    onResponse.apply(ParsedResponse.create(
                            Long.valueOf(code), absentValue, Long.valueOf(emptyDataError),
                            "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }
                final String rawBody = httpResData.body();
                // A null or empty body parses to null.
                final R res = gson.fromJson(rawBody, parsedDataType.getType());
                if (res == null) {
                    Log.e(tag, "HTTP_OK, but received httpResData.getResBody is null or empty.");
                    onResponse.apply(ParsedResponse.create(
                            Long.valueOf(code), absentValue, Long.valueOf(emptyDataError),
                            "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                if (!txid.equals(res.getTxid())) {
                    Log.e(tag, "txid do NOT match. txid:" + txid + ", remote txid:" + res.getTxid());
                }

                // status code non zero
                if (res.getStatusCode().longValue() != 0L) {
                    Log.d(tag, "server error. status code:" + res.getStatusCode());
                    onResponse.apply(ParsedResponse.create(Long.valueOf(code), absentValue, res.getStatusCode(),
                            res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                // successful through here

                // parsedData null
                if (res.getData() == null) {
                    Log.d(tag, "parsed data null.");
                    // 536870911L: empty data is not treated as an error
                    if (536870911L == emptyDataError) {
                        Log.d(tag, "success. txid:" + txid);
                        onResponse.apply(ParsedResponse.create(Long.valueOf(code), absentValue, res.getStatusCode(),
                                res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                        // Unlike makeListener, success with empty data still returns false.
                        return false;
                    } else {
                        onResponse.apply(ParsedResponse.create(
                                Long.valueOf(code), absentValue, Long.valueOf(emptyDataError),
                                "Parsed data received empty.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }
                }

                // successful cache
                Log.d(tag, "success. txid:" + txid);
                onResponse.apply(ParsedResponse.create(Long.valueOf(code),
                        LGEnsure.optional(res.getData()), res.getStatusCode(),
                        res.getStatusMessage(), ParsedResponse.NO_EXCEPTION));
                // Even a full successful parse returns false.
                return false;
            }
        };
    }

    @Nullable
    public Response getCachedDataWithKeyParams(String serverHost, Map<String, String> headers, String path) {
        Log.d(TAG, "getCacheDataWithKeyParams");
        final String key = getCachedResponseKey(serverHost, headers, path);
        // Combines key building and lookup. null means no stored response exists for this host,
        // header and path combination.
        return getCachedDataWithKey(key);
    }

    /**
     * 非同期で GET リクエストを送る
     */

    @Nullable
    public Response sendRequestAsyncGet(boolean isSecure, String serverHost,
            String path, Map<String, String> headers,
            Map<String, String> params,
            ResultListener onResult) {
        // Passes cacheManager through so HttpClient can work with the same store that
        // getCachedDataWithKeyParams reads. The returned Response may be null.
        return HttpClient.aSyncGet(isSecure, serverHost, path, headers, params, onResult, cacheManager);
    }

    /**
     * 上記の Post 版
     */

    @Nullable
    public Response sendRequestAsyncPost(boolean isSecure, String serverHost,
            String path, Map<String, String> headers,
            Map<String, String> params, String body,
            ResultListener onResult) {
        // Same as the GET variant, plus a request body.
        return HttpClient.aSyncPost(isSecure, serverHost, path, headers, params, body, onResult, cacheManager);
    }

    /**
     * setting method
     */

    public void setAsyncWaitTimeout(long asyncWaitTimeout) {
        Log.d(TAG, "asyncWaitTimeout:" + asyncWaitTimeout);
        // A zero or negative argument is ignored, but the stored value is still pushed to
        // HttpClient. For example, setAsyncWaitTimeout(0) re-applies the current or default value
        // in milliseconds.
        if (0 < asyncWaitTimeout) {
            this.asyncWaitTimeout = asyncWaitTimeout;
        }
        HttpClient.setAsyncWaitTimeout(this.asyncWaitTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));
        Log.d(TAG, "end");
    }

    public void setConnectionTimeout(long connectionTimeout) {
        Log.d(TAG, "connectionTimeout:" + connectionTimeout);
        if (0 < connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
        }
        // Applied to HttpClient's static setting, so the value affects requests made through
        // HttpClient, not only through this instance.
        HttpClient.setConnectionTimeout(this.connectionTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));
        Log.d(TAG, "end");
    }

    public void setReadTimeout(long readTimeout) {
        Log.d(TAG, "readTimeout:" + readTimeout);
        if (0 < readTimeout) {
            this.readTimeout = readTimeout;
        }
        // Like the other setters, readTimeout(-5) keeps the previous value and re-applies it.
        HttpClient.setReadTimeout(this.readTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));
        Log.d(TAG, "end");
    }
}
