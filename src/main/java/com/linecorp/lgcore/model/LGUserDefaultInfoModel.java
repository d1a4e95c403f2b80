/*
 * Immutable AutoValue record of a content id, three Integer settings (display, factor, start), a
 * txid and a verify token.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGUserDefaultInfoModel {

    public abstract String contentId();

    public abstract Integer display();

    public abstract Integer factor();

    public abstract Integer start();

    public abstract String txid();

    public abstract String verifyToken();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGUserDefaultInfoModel create(
            String contentId, Integer display, Integer factor, Integer start,
            String txid, String verifyToken) {
        // All six values are required, and the three Integers are passed in the order display,
        // factor, start.
        return new AutoValue_LGUserDefaultInfoModel(contentId, display, factor, start, txid, verifyToken);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGUserDefaultInfoModel.class;
    }
}
