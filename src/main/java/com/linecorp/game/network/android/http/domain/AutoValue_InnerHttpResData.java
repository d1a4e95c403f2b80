/*
 * Immutable value holder for a header map and body string, either possibly null, compared and
 * hashed by value. InnerHttpResData.type names this class, so it is the class built when that Type
 * is used.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_InnerHttpResData extends InnerHttpResData {

    private final Map<String, List<String>> headers;
    private final String body;

    /**
     * Stores both references as passed, with no null check or copy, so a caller's later edits to
     * the map remain visible.
     */
    AutoValue_InnerHttpResData(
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
        return "InnerHttpResData{"
                + "headers=" + headers + ", "
                + "body=" + body
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the other object's accessors, so any InnerHttpResData with equal
        // headers and body is equal; null pairs only with null.
        if (o instanceof InnerHttpResData) {
            InnerHttpResData that = (InnerHttpResData) o;
            return (this.headers == null ? that.headers() == null : this.headers.equals(that.headers()))
                    && (this.body == null ? that.body() == null : this.body.equals(that.body()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-by-1000003-then-XOR mix as the other value classes, with null contributing
        // 0.
        int h = 1;
        h *= 1000003;
        h ^= (headers == null) ? 0 : headers.hashCode();
        h *= 1000003;
        h ^= (body == null) ? 0 : body.hashCode();
        return h;
    }

}
