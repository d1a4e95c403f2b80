package com.linecorp.game.network.android.http.domain;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * What one request carries: headers, query params and the body (entity). Params start empty and
 * the entity starts as "", so only the headers can be missing.
 */
public class HttpReqParams {
    @Nullable
    private Map<String, String> headers;
    private Map<String, String> params = new HashMap<String, String>();
    private String entity = "";

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEntity() {
        return entity;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "HttpReqParams{headers=" + headers + ", params=" + params + ", entity=" + entity + "}";
    }
}
