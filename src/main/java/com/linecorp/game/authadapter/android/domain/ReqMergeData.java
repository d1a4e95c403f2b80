/*
 * Mutable description of a request to merge: JSON body and headers, a query string and a method.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marks parameters non-null by default for static analysis; only the getters' results are marked
 * nullable.
 */
@ParametersAreNonnullByDefault
public class ReqMergeData {
    @Nullable private JsonObject body;
    @Nullable private JsonObject headers;
    private String queries;
    @Nullable private String method;
    
    /**
     * Sets queries and method to empty strings so a fresh object returns non-null strings from
     * their getters. body and headers stay null.
     */
    public ReqMergeData() {
        queries = "";
        method = "";
    }

    @Nullable
    public JsonObject getBody() {
        return body;
    }

    @Nullable
    public JsonObject getHeaders() {
        return headers;
    }

    @Nullable
    public String getMethod() {
        return method;
    }

    public String getQueries() {
        return queries;
    }

    public void setBody(JsonObject arg) {
        body = arg;
    }

    public void setHeaders(JsonObject arg) {
        headers = arg;
    }

    public void setMethod(String arg) {
        method = arg;
    }

    public void setQueries(String arg) {
        queries = arg;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).toString();
    }
}
