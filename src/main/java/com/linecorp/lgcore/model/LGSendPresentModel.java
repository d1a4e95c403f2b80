/*
 * Immutable AutoValue record for sending a present, holding a txid, a content id and a target
 * user, all as Strings.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;

@AutoValue
public abstract class LGSendPresentModel {

    public abstract String txid();

    public abstract String contentId();

    public abstract String toUser();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGSendPresentModel create(
            String txid, String contentId, String toUser) {
        // Each argument is required; a null makes the generated constructor throw.
        return new AutoValue_LGSendPresentModel(txid, contentId, toUser);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGSendPresentModel.class;
    }
}
