package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.network.android.http.domain.Response;

import javax.annotation.Nonnull;

/**
 * Receives the response of a request sent through {@link HttpClient}. Its answer is the cache
 * decision: true stores the response under the request's cache key.
 */
public interface ResultListener extends CacheDecisionCallback<Response> {

    @Override
    boolean recv(@Nonnull Response response);
}
