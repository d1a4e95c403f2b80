package com.linecorp.common.android.growthy;

/**
 * Posted to send the queued custom events now.
 */
/* package */final class GrowthyFlushCustomEvent extends GrowthyEvent {
}
