/*
 * Waits a bounded time for a request future, hands the outcome to a callback on an executor, and
 * returns either the fresh result or cached data to the caller. Both req and reqWith build the
 * future and wait async_timeout_ms. On success they post the result to the callback and cache it
 * only if the callback returns true. On a creation failure or null result they post the error
 * response and return cached data. On timeout they return cached data at once while a background
 * task keeps waiting up to safe_timeout. They differ only in how the cache is read and written.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

public class Async {

    private static final String TAG = Async.class.getName();

    /**
     * Lower bound in milliseconds for the background wait after a timeout; see safe_timeout.
     */
    private static final long MINIMUM_SAFE_TIMEOUT = 10000; /*millis*/

    /**
     * Every callback invocation in this class is submitted to this executor rather than made on
     * the calling thread, and the background wait after a timeout also runs here.
     */
    private final ExecutorService callback_executor;
    /**
     * How long req and reqWith block on the future before falling back to the cache, in
     * milliseconds.
     */
    private final long async_timeout_ms;
    private final CacheManager cacheManager;

    public Async(CacheManager cacheManager, ExecutorService clbk_exec, long async_timeout_ms) {
        this.callback_executor = clbk_exec;
        this.async_timeout_ms = async_timeout_ms;
        this.cacheManager = cacheManager;
    }

    /**
     * 실패/타임아웃/에러 발생시 cache key, resp처리로직에 인자를 넘겨주고 cache 업데이트안함.
     */
    public <V> V req(
                     final Callable<Future<V>> future_creator,
                     final String cacheKey,
                     final CacheDecisionCallback<V> clbk,
                     final Class<? extends V> responseType,
                     final V error_client_response,
                     final V timeout_response) {
        Log.i(TAG, "async_timeout_ms:" + async_timeout_ms);
        final Future<V> future_response;
        try {
            future_response = future_creator.call();
        } catch (Exception e) {
            Log.e(TAG, "error while creating future for Async#req execution.", e);
            execAsyncCallback(clbk, error_client_response);
            // The caller receives cached data while the callback separately receives
            // error_client_response; the null-future case below does the same.
            return cacheManager.readLocalCachingData(cacheKey, responseType);
        }

        if (future_response == null) {
            Log.e(TAG, "received a null value from the future creation procedure in Async#req.");
            execAsyncCallback(clbk, error_client_response);
            return cacheManager.readLocalCachingData(cacheKey, responseType);
        }

        V buildedResponse;
        try {
            Log.d(TAG, "will be called getFuture.");
            // Blocks up to async_timeout_ms. Only TimeoutException escapes getFuture; interruption
            // and task failure come back as null.
            buildedResponse = getFuture(future_response, async_timeout_ms, TimeUnit.MILLISECONDS);
            if (buildedResponse == null) {
                Log.e(TAG, "null response from future! propagating error_client_response to callback!.");
                execAsyncCallback(clbk, error_client_response);
                buildedResponse = cacheManager.readLocalCachingData(cacheKey, responseType);
            } else {
                final V response = buildedResponse;
                // The wrapper ignores its argument and forwards the captured response. It runs on
                // the executor, so the cache write may happen after req has already returned.
                execAsyncCallback(new CacheDecisionCallback<V>() {
                    @Override
                    public boolean recv(V value) {
                        Log.i(TAG, ">>> execAsyncCallback <<< ");
                        // The cache is written only when the callback accepts the response by
                        // returning true.
                        if (clbk.recv(response) && cacheManager != null) {
                            cacheManager.writeLocalCachingData(cacheKey, response);
                            return true;
                        }
                        return false;
                    }

                }, buildedResponse);
            }
        } catch (TimeoutException e) {
            Log.i(TAG, "timeout occurred. async_timeout_ms:" + async_timeout_ms);
            // Keep waiting in the background and deliver the late response, if any.
            callback_executor.submit(new Runnable() {
                public void run() {
                    long safe_timeout = safe_timeout();
                    try {
                        Log.d(TAG, "timeout case - getFuture again(safe_timeout:" + String.valueOf(safe_timeout) + ").");
                        V resp = getFuture(future_response, safe_timeout, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "future get - resp:" + (resp == null ? "resp is null." : "resp is not null."));
                        if (resp != null) {
                            Log.d(TAG, "call execAsyncCallback again.");
                            execAsyncCallback(new CacheDecisionCallback<V>() {

                                @Override
                                public boolean recv(V value) {
                                    Log.i(TAG, ">>> [second] execAsyncCallback start<<< ");
                                    boolean isCallSuccess = clbk.recv(value);
                                    Log.i(TAG, ">>> [second] execAsyncCallback end<<< ");
                                    if (isCallSuccess && cacheManager != null) {
                                        cacheManager.writeLocalCachingData(cacheKey, value);
                                        return true;
                                    }
                                    return false;
                                }

                            }, resp);
                        } else {
                            Log.e(TAG, "resp is null. callback recv with error_client_response.");
                            // Here and in the timeout branch, the callback is invoked directly on
                            // this executor thread instead of through execAsyncCallback, and the
                            // cache is not touched.
                            clbk.recv(error_client_response);
                        }
                        Log.d(TAG, "callback recv called.");
                    } catch (TimeoutException e) {
                        Log.e(TAG, "Safe timeout (" + String.valueOf(safe_timeout) + "ms) reached!", e);
                        clbk.recv(timeout_response);
                    } finally {
                        Log.d(TAG, "future response will be stopped.");
                        // Runs on every exit of the background wait. Cancelling an already
                        // completed future has no effect, while after the second timeout it
                        // interrupts the still-running task.
                        future_response.cancel(true);
                        Log.d(TAG, "future response stopped.");
                    }
                }
            });
            // The caller gets cached data right away; the late response, if any, reaches only the
            // callback and the cache.
            buildedResponse = cacheManager.readLocalCachingData(cacheKey, responseType);
            Log.i(TAG, "end of req.");
        }

        // This is the fresh response on success, otherwise whatever the cache read returned.
        return buildedResponse;
    }

    /**
     * Same flow as req, except that responseType must be exactly V and all cache access goes
     * through HttpResponseCacheHelper.
     */
    public <V> V reqWith(
                         final Callable<Future<V>> futureCreator,
                         final String cacheKey,
                         final CacheDecisionCallback<V> clbk,
                         final Class<V> responseType,
                         final V errorClientResponse,
                         final V timeoutResponse) {
        // A new helper wraps the same cacheManager on each call, and every cache read and write in
        // this method goes through it.
        final HttpResponseCacheHelper httpResponseCacheHelper = new HttpResponseCacheHelper(cacheManager);
        Log.i(TAG, "async_timeout_ms:" + async_timeout_ms);
        final Future<V> future_response;
        try {
            future_response = futureCreator.call();
        } catch (Exception e) {
            Log.e(TAG, "error while creating future for Async#req execution.", e);
            execAsyncCallback(clbk, errorClientResponse);
            return httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseType);
        }

        V buildedResponse = null;
        if (future_response == null) {
            Log.e(TAG, "received a null value from the future creation procedure in Async#req.");
            execAsyncCallback(clbk, errorClientResponse);
            buildedResponse = httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseType);
            return buildedResponse;
        }

        try {
            Log.d(TAG, "will be called getFuture.");
            buildedResponse = getFuture(future_response, async_timeout_ms, TimeUnit.MILLISECONDS);
            if (buildedResponse == null) {
                Log.e(TAG, "null response from future! propagating error_client_response to callback!.");
                execAsyncCallback(clbk, errorClientResponse);
                buildedResponse = httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseType);
            } else {
                final V response = buildedResponse;
                execAsyncCallback(new CacheDecisionCallback<V>() {
                    @Override
                    public boolean recv(V value) {
                        Log.i(TAG, ">>> execAsyncCallback <<< ");
                        if (clbk.recv(response) && cacheManager != null) {
                            httpResponseCacheHelper.setHttpResponseToCache(cacheKey, response);
                            return true;
                        }
                        return false;
                    }

                }, buildedResponse);
            }
        } catch (TimeoutException e) {
            Log.i(TAG, "timeout occurred. async_timeout_ms:" + async_timeout_ms);
            // Keep waiting in the background and deliver the late response, if any.
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    long safeTimeout = safe_timeout();
                    try {
                        Log.d(TAG, "timeout case - getFuture again(safe_timeout:" + String.valueOf(safeTimeout) + ").");
                        V resp = getFuture(future_response, safeTimeout, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "future get - resp:" + (resp == null ? "resp is null." : "resp is not null."));
                        if (resp != null) {
                            Log.d(TAG, "call execAsyncCallback again.");
                            execAsyncCallback(
                                              new CacheDecisionCallback<V>() {
                                                  @Override
                                                  public boolean recv(V value) {
                                                      Log.i(TAG, ">>> [second] execAsyncCallback start<<< ");
                                                      boolean isCallSuccess = clbk.recv(value);
                                                      Log.i(TAG, ">>> [second] execAsyncCallback end<<< ");
                                                      if (isCallSuccess && cacheManager != null) {
                                                          httpResponseCacheHelper.setHttpResponseToCache(cacheKey, value);
                                                          return true;
                                                      }
                                                      return false;
                                                  }
                                              },
                                              resp);
                        } else {
                            Log.e(TAG, "resp is null. callback recv with error_client_response.");
                            clbk.recv(errorClientResponse);
                        }
                        Log.d(TAG, "callback recv called.");
                    } catch (TimeoutException e) {
                        Log.e(TAG, "Safe timeout (" + String.valueOf(safeTimeout) + "ms) reached!", e);
                        clbk.recv(timeoutResponse);
                    } finally {
                        Log.d(TAG, "future response will be stopped.");
                        future_response.cancel(true);
                        Log.d(TAG, "future response stopped.");
                    }
                }
            });
            // As in req, the caller gets the cached value now, and any late response goes only to
            // the callback and, if accepted, the cache.
            buildedResponse = httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseType);
            Log.i(TAG, "end of req.");
        }
        return buildedResponse;
    }

    /**
     * Receives a possibly null response.
     */
    public interface Receiver<V> {
        void recv(@Nullable V response);
    }

    @Nullable
    private static <V> V getFuture(Future<V> future, Long timeout, TimeUnit timeUnit) throws TimeoutException {
        try {
            return future.get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException error while getting future", e);
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException error while getting future", e);
        }
        Log.e(TAG, "error while getting future return null.");
        return null;
    }

    /**
     * Fire-and-forget: the boolean returned by recv is discarded, and the Future returned by
     * submit is not kept.
     */
    private <V> void execAsyncCallback(final CacheDecisionCallback<V> clbk, final V resp) {
        callback_executor.submit(new Runnable() {

            public void run() {
                clbk.recv(resp);
            }
        });
    }

    private long safe_timeout() {
        // Ten times the normal wait, but never less than MINIMUM_SAFE_TIMEOUT. For example, 3000
        // ms gives 30000 ms, while 500 ms gives max(5000, 10000) = 10000 ms.
        return Math.max(this.async_timeout_ms * 10, Async.MINIMUM_SAFE_TIMEOUT);
    }
}
