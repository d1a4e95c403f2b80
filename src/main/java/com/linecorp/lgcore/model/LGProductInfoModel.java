/*
 * Immutable AutoValue record of a product id, a price, a currency and a display price, all kept as
 * Strings, with typeToken exposing the generated class.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGProductInfoModel {

    public abstract String productId();

    public abstract String price();

    public abstract String currency();

    public abstract String displayPrice();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGProductInfoModel create(
            String productId, String price, String currency, String displayPrice) {
        // The price stays a String next to the separate displayPrice; no parsing or formatting
        // happens here, and a null argument throws.
        return new AutoValue_LGProductInfoModel(productId, price, currency, displayPrice);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGProductInfoModel.class;
    }
}
