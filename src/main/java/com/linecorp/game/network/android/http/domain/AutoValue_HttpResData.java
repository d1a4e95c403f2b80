/*
 * Immutable value holder for an HTTP header map and body string, either of which may be null.
 * Equality and hashing go by those two values, so equal instances work as interchangeable map or
 * set keys.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_HttpResData extends HttpResData {

    private final Map<String, List<String>> headers;
    private final String body;

    /**
     * Keeps the given references without copying, so later changes to the caller's map show
     * through headers().
     */
    AutoValue_HttpResData(
            Map<String, List<String>> headers,
            String body) {
        this.headers = headers;
        this.body = body;
    }

    @Nullable
    @Override
    public Map<String, List<String>> headers() {
        return headers;
    }

    @Nullable
    @Override
    public String body() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResData{"
                + "headers=" + headers + ", "
                + "body=" + body
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any HttpResData and reads its accessors, so a different subclass with equal
        // headers and body also matches; a null field matches only null.
        if (o instanceof HttpResData) {
            HttpResData that = (HttpResData) o;
            return (this.headers == null ? that.headers() == null : this.headers.equals(that.headers()))
                    && (this.body == null ? that.body() == null : this.body.equals(that.body()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For each field, multiplies by 1000003 and then XORs in that field's hash, counting null
        // as 0; with both fields null the result is 1000003 * 1000003 wrapped to int.
        int h = 1;
        h *= 1000003;
        h ^= (headers == null) ? 0 : headers.hashCode();
        h *= 1000003;
        h ^= (body == null) ? 0 : body.hashCode();
        return h;
    }

}
