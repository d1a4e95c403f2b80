/*
 * Immutable AutoValue record wrapping one device id string, built through create and exposed to
 * reflection-based readers through typeToken.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGPushRegisterModel {

    public abstract String deviceId();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGPushRegisterModel create(String deviceId) {
        // The generated constructor rejects a null deviceId.
        return new AutoValue_LGPushRegisterModel(deviceId);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGPushRegisterModel.class;
    }
}
