/*
 * Immutable AutoValue record wrapping one txid string. getDefault fills it from LGTxid.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.commons.android.LGTxid;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGTxidModel {

    public abstract String txid();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGTxidModel create(String txid) {
        return new AutoValue_LGTxidModel(txid);
    }

    /**
     * Builds a new record on each call from whatever LGTxid.get() returns at that moment.
     */
    public static LGTxidModel getDefault() {
        return LGTxidModel.create(LGTxid.get());
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGTxidModel.class;
    }
}
