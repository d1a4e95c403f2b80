/*
 * A Provider that always returns the one instance passed to create; create throws
 * NullPointerException for null.
 */
package com.linecorp.game.commons.android.injection;

import javax.inject.Provider;

public abstract class SimpleProvider<T> implements Provider<T> {

    public static <T> SimpleProvider<T> create(T get) {
        return new AutoValue_SimpleProvider<T>(get);
    }

    @Override
    public abstract T get();

}
