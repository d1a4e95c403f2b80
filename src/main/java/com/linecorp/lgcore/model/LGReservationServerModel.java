/*
 * Immutable AutoValue record with the same ten String fields, in the same order, as
 * LGReservationClientModel, plus a trailing userHash. Because the two classes are separate types,
 * they never compare equal to each other.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGReservationServerModel {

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

    public abstract String userHash();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGReservationServerModel create(
            String appId, String appStoreCode, String cpId, String productId,
            String price, String currency, String location, String shopOrderId,
            String serviceUrlPass, String remoteIp, String userHash) {
        // The parameter order matches LGReservationClientModel.create with userHash appended last.
        // Every value is required, because the generated constructor throws on null.
        return new AutoValue_LGReservationServerModel(appId, appStoreCode, cpId,
                productId, price, currency, location, shopOrderId, serviceUrlPass, remoteIp, userHash);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGReservationServerModel.class;
    }
}
