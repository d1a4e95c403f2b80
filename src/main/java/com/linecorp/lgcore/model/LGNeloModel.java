/*
 * Immutable AutoValue record for one log entry: level, error code, location, message and stability
 * value. create builds it, and both the type field and typeToken name the generated class for
 * Gson-style readers.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGNeloModel {

    /**
     * Captured through Gson's TypeToken; typeToken() returns the same generated class directly.
     */
    public static Type type = new TypeToken<AutoValue_LGNeloModel>(){}.getType();

    public abstract Integer logLevel();

    public abstract String errorCode();

    public abstract String location();

    public abstract String message();

    public abstract String stabilityValue();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGNeloModel create(
            Integer mLogLevel,
            String errorCode, String location, String message, String stabilityValue) {
        // Every argument is required, because none is @Nullable and the generated constructor
        // throws on null.
        return new AutoValue_LGNeloModel(mLogLevel, errorCode, location, message, stabilityValue);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGNeloModel.class;
    }
}
