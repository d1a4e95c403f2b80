package com.linecorp.common.android.growthy;

import org.json.JSONObject;

/**
 * One event kept for offline sending: its name, when it happened and its body.
 */
/* package */final class GrowthyOfflineIndex {

    final String eventName;
    final long timestamp;
    final JSONObject body;

    GrowthyOfflineIndex(String eventName, JSONObject body) {
        this.eventName = eventName;
        this.timestamp = System.currentTimeMillis();
        this.body = body;
    }
}
