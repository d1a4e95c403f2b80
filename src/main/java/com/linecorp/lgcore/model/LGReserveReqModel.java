/*
 * Immutable AutoValue record for a reserve request: currency, price, product id, shop order id and
 * an Integer model type.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGReserveReqModel {

    public abstract String currency();

    public abstract String price();

    public abstract String productId();

    public abstract String shopOrderId();

    public abstract Integer modelType();
    
    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGReserveReqModel create(
            String currency,
            String price, String productId, String shopOrderId, Integer modelType) {
        // Currency comes first here, before price and productId, unlike the field order of the
        // other purchase records. Callers must follow this signature, and nulls are rejected.
        return new AutoValue_LGReserveReqModel(currency, price, productId, shopOrderId, modelType);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGReserveReqModel.class;
    }
}
