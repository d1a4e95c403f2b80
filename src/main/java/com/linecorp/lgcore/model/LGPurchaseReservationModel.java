/*
 * Immutable AutoValue record of ten String fields for a purchase reservation: level, product,
 * price, currency, location, app id, store code, order id, registered and user hash.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGPurchaseReservationModel {

    public abstract String level();

    public abstract String productId();

    public abstract String price();

    public abstract String currency();

    public abstract String location();

    public abstract String appId();

    public abstract String appStoreCode();

    public abstract String orderId();

    public abstract String registered();

    public abstract String userHash();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGPurchaseReservationModel create(
            String level, String productId, String price,
            String currency, String location, String appId,
            String appStoreCode, String orderId, String registered,
            String userHash) {
        // The arguments are positional and all Strings, so swapping two of them still compiles.
        // Keep the order in step with the accessors. Any null makes the generated constructor
        // throw.
        return new AutoValue_LGPurchaseReservationModel(level, productId, price,
                currency, location, appId, appStoreCode, orderId, registered, userHash);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGPurchaseReservationModel.class;
    }
}
