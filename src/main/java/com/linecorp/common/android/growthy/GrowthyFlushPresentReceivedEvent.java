package com.linecorp.common.android.growthy;

/**
 * Posted to send the queued present-received events now.
 */
/* package */final class GrowthyFlushPresentReceivedEvent extends GrowthyEvent {
}
