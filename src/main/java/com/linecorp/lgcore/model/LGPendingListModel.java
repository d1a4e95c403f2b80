/*
 * Immutable AutoValue record of a txid string with an Integer start index and count. create builds
 * it, and typeToken returns the generated class as a Type.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGPendingListModel {

    public abstract String txid();

    public abstract Integer startIdx();

    public abstract Integer count();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGPendingListModel create(
            String txid, Integer startIdx, Integer count) {
        // None of the three arguments may be null; the generated constructor rejects null.
        return new AutoValue_LGPendingListModel(txid, startIdx, count);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGPendingListModel.class;
    }
}
