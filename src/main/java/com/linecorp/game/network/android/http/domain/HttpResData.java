/*
 * Abstract value type for a response's nullable headers and body. create builds the instance, and
 * equality is by value.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class HttpResData {

    public static HttpResData create(@Nullable Map<String, List<String>> headers, @Nullable String body) {
        return new AutoValue_HttpResData(headers, body);
    }

    @Nullable
    public abstract Map<String, List<String>> headers();

    @Nullable
    public abstract String body();

}
