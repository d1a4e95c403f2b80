/*
 * Abstract value type for a header map and body string, both nullable, built through create.
 */
package com.linecorp.game.network.android.http.domain;

import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class InnerHttpResData {

    /**
     * Runtime Type of the concrete class, for Gson calls that take a Type. Gson cannot instantiate
     * this abstract class itself.
     */
    public static final Type type = new TypeToken<AutoValue_InnerHttpResData>(){}.getType();

    public static InnerHttpResData create(@Nullable Map<String, List<String>> headers, @Nullable String body) {
        return new AutoValue_InnerHttpResData(headers, body);
    }

    @Nullable
    public abstract Map<String, List<String>> headers();

    @Nullable
    public abstract String body();

}
