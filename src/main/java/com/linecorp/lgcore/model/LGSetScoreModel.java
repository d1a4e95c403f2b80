/*
 * Immutable AutoValue record pairing a txid with a list of score entries, each a
 * ReqScoreDataWithFactorType, with typeToken exposing the generated class.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;

import java.lang.reflect.Type;
import java.util.List;

@AutoValue
public abstract class LGSetScoreModel {

    public abstract String txid();

    public abstract List<ReqScoreDataWithFactorType> inputScoreWithFactorType();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGSetScoreModel create(
            String txid, List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
        // The list reference is stored as given, so it must not be null. Later changes to the
        // caller's list show in the record.
        return new AutoValue_LGSetScoreModel(txid, inputScoreWithFactorType);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGSetScoreModel.class;
    }
}
