/*
 * Marks a present as sent; it adds nothing to GrowthyPresentEvent, so only its class tells it
 * apart from a received present.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

/**
 * A present the user sent.
 */
/* package */final class GrowthyPresentSentEvent extends GrowthyPresentEvent {

    GrowthyPresentSentEvent(String senderUserId, String receiverUserId, PresentType type, String content, String tag) {
        super(senderUserId, receiverUserId, type, content, tag);
    }
}
