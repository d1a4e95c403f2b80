package com.linecorp.common.android.growthy;

/**
 * Posted to send the queued present-sent events now.
 */
/* package */final class GrowthyFlushPresentSentEvent extends GrowthyEvent {
}
