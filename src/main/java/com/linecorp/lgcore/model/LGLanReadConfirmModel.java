/*
 * Immutable AutoValue record pairing a Long id with an Integer read-confirm type. create builds
 * the generated class, and typeToken returns that class as a reflection Type.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGLanReadConfirmModel {

    public abstract Long id();

    public abstract Integer readConfirmType();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGLanReadConfirmModel create(
            Long id, Integer readConfirmType) {
        // Neither property is marked @Nullable, so a null for either argument makes the generated
        // constructor throw.
        return new AutoValue_LGLanReadConfirmModel(id, readConfirmType);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGLanReadConfirmModel.class;
    }
}
