/*
 * Immutable AutoValue record for a message send: target user ids, a template id, and four
 * String-to-String maps for the main, sub, link and alternative message parts.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class LGSendMessageModel {

    public abstract List<String> userIds();

    public abstract String templateId();

    public abstract Map<String, String> msg();

    public abstract Map<String, String> subMsg();

    public abstract Map<String, String> linkMsg();

    public abstract Map<String, String> altMsg();

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGSendMessageModel create(
            List<String> userIds, String templateId, Map<String, String> msg,
            Map<String, String> subMsg, Map<String, String> linkMsg, Map<String, String> altMsg) {
        // AutoValue keeps the list and map references it is given. Later changes made through the
        // caller's references therefore show in this record and in its equals and hashCode. All
        // six arguments must be non-null.
        return new AutoValue_LGSendMessageModel(userIds, templateId, msg, subMsg, linkMsg, altMsg);
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGSendMessageModel.class;
    }
}
