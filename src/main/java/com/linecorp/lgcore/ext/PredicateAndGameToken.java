package com.linecorp.lgcore.ext;

import com.google.auto.value.AutoValue;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;

/**
 * a pair of dynamic predicate and gameToken for callback handling.
 */
@AutoValue
public abstract class PredicateAndGameToken<V> {
    /**
     * Pairs the predicate and token Helper passes to each API function; AutoValue provides value
     * equality.
     */
    public static <V> PredicateAndGameToken<V> create(Predicate<V> predicate, String gameToken) {
        return new AutoValue_PredicateAndGameToken<>(predicate, gameToken);
    }

    /**
     * game token passed to the API call.
     */
    public abstract String gameToken();

    /**
     * predicate passed to the API call.
     */
    public abstract Predicate<V> predicate();
}
