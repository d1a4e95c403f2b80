package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;

// AUTO-GENERATED - Do NOT EDIT! See PredicateAndGameToken.

final class AutoValue_PredicateAndGameToken<V> extends PredicateAndGameToken<V> {

    private final Predicate<V> predicate;
    private final String gameToken;

    AutoValue_PredicateAndGameToken(
            Predicate<V> predicate,
            String gameToken) {
        if (predicate == null) {
            throw new NullPointerException("Null predicate");
        }
        this.predicate = predicate;
        if (gameToken == null) {
            throw new NullPointerException("Null gameToken");
        }
        this.gameToken = gameToken;
    }

    @Override
    public Predicate<V> predicate() {
        return predicate;
    }

    @Override
    public String gameToken() {
        return gameToken;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= predicate.hashCode();
        h *= 1000003;
        h ^= gameToken.hashCode();
        return h;
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal = true;
        if (o != this) {
            if (o instanceof PredicateAndGameToken) {
                PredicateAndGameToken<?> that = (PredicateAndGameToken<?>) o;
                retVal = this.predicate.equals(that.predicate())
                    && this.gameToken.equals(that.gameToken());
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    @Override
    public String toString() {
        return "PredicateAndGameToken{"
             + "predicate=" + predicate + ", "
             + "gameToken=" + gameToken
            + "}";
    }

}
