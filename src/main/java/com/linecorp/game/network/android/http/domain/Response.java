/*
 * Abstract value type for a transaction id, result code, optional response data and optional
 * exception, built through create.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

public abstract class Response {

    /**
     * Concrete Class object, for reflection-based APIs that need an instantiable class.
     */
    public static final Class<AutoValue_Response> klass = AutoValue_Response.class;

    public static Response create(String txid, @Nullable HttpResData httpResData, Long code, @Nullable Exception e) {
        return new AutoValue_Response(txid, httpResData, code, e);
    }

    public abstract String txid();

    @Nullable
    public abstract HttpResData httpResData();

    public abstract Long code();

    @Nullable
    public abstract Exception e();

}
