/*
 * Abstract value type for a txid and three Integers named factor, start and count. create passes
 * them in that order to AutoValue_LGGetSortedScoreModel, which typeToken returns as a Type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGGetSortedScoreModel {
    public static LGGetSortedScoreModel create(String txid, Integer factor, Integer start, Integer count) {
        return new AutoValue_LGGetSortedScoreModel(txid, factor, start, count);
    }

    public static Type typeToken() {
        return AutoValue_LGGetSortedScoreModel.class;
    }

    public abstract String txid();

    public abstract Integer factor();

    public abstract Integer start();

    public abstract Integer count();
}
