/*
 * Abstract value type pairing a txid and code with optional raw JSON data and an optional
 * exception. Its static fields expose the concrete class for reflection-driven code.
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

public abstract class InnerResponse {

    /**
     * Gson Type for the concrete implementation, usable where a Type rather than a Class is
     * required.
     */
    public static final Type type = new TypeToken<AutoValue_InnerResponse>() {}.getType();
    /**
     * Concrete Class object, for APIs that take a Class instead of a Type.
     */
    public static final Class<AutoValue_InnerResponse> klass = AutoValue_InnerResponse.class;

    public static InnerResponse create(String txid, @Nullable JsonObject httpResData, Long code, @Nullable Exception e) {
        return new AutoValue_InnerResponse(txid, httpResData, code, e);
    }

    public abstract String txid();

    @Nullable
    public abstract JsonObject httpResData();

    public abstract Long code();

    @Nullable
    public abstract Exception e();

}
