/*
 * Abstract generic value type for a parsed result, whose accessors are all non-null and use
 * Optional for possibly missing data and exception.
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

public abstract class ParsedResponse<T> {

    public static final Optional<Exception> NO_EXCEPTION = Optional.absent();

    /**
     * The klass argument is never read; it only fixes T, so callers get a typed absent Optional
     * without writing type arguments.
     */
    public static <T> Optional<T> noData(Class<T> klass) {
        return Optional.absent();
    }

    public static <T> ParsedResponse<T> create(Long httpCode, Optional<T> data, Long statusCode, String statusMesage, Optional<Exception> e) {
        return new AutoValue_ParsedResponse<>(httpCode, data, statusCode, statusMesage, e);
    }

    /**
     * Returns a new anonymous TypeToken on each call, capturing the parameterized concrete class.
     */
    public static <T> TypeToken<AutoValue_ParsedResponse<T>> typeToken() {
        return new TypeToken<AutoValue_ParsedResponse<T>>() {};
    }

    public abstract Long httpCode();

    public abstract Optional<T> data();

    public abstract Long statusCode();

    public abstract String statusMessage();

    public abstract Optional<Exception> e();

}
