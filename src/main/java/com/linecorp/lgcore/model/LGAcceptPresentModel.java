/*
 * Abstract value type holding a present id and a txid. create builds the
 * AutoValue_LGAcceptPresentModel subclass, and typeToken returns that class as a reflection Type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGAcceptPresentModel {
    public static LGAcceptPresentModel create(String presentId, String txid) {
        return new AutoValue_LGAcceptPresentModel(presentId, txid);
    }

    public static Type typeToken() {
        return AutoValue_LGAcceptPresentModel.class;
    }

    public abstract String presentId();

    public abstract String txid();
}
