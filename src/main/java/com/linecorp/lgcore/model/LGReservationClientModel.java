/*
 * Immutable AutoValue record of ten String fields describing a reservation from the client side:
 * app, store code, cp id, product, price, currency, location, shop order id, serviceUrlPass and
 * remote IP.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGReservationClientModel {

    public abstract String appId();

    public abstract String appStoreCode();

    public abstract String cpId();

    public abstract String productId();

    public abstract String price();

    public abstract String currency();

    public abstract String location();

    public abstract String shopOrderId();

    public abstract String serviceUrlPass();

    public abstract String remoteIp();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGReservationClientModel create(
            String appId, String appStoreCode, String cpId, String productId,
            String price, String currency, String location, String shopOrderId,
            String serviceUrlPass, String remoteIp) {
        // All ten parameters are Strings matched only by position. A reordered call compiles but
        // fills the wrong fields, and any null throws in the generated constructor.
        return new AutoValue_LGReservationClientModel(appId, appStoreCode, cpId,
                productId, price, currency, location, shopOrderId, serviceUrlPass, remoteIp);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGReservationClientModel.class;
    }
}
