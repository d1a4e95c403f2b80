/*
 * Abstract value type pairing a txid with a list of ReqFactor entries. create builds
 * AutoValue_LGGetScoreModel, and typeToken returns that subclass so a Type-based reader gets a
 * concrete class.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqFactor;

import java.lang.reflect.Type;
import java.util.List;

public abstract class LGGetScoreModel {
    public static LGGetScoreModel create(String txid, List<ReqFactor> listFactor) {
        return new AutoValue_LGGetScoreModel(txid, listFactor);
    }

    public static Type typeToken() {
        return AutoValue_LGGetScoreModel.class;
    }

    public abstract String txid();

    public abstract List<ReqFactor> listFactor();
}
