package com.linecorp.common.android.growthy;

/**
 * Posted to send the queued sequential events now.
 */
/* package */final class GrowthyFlushSequentialEvent extends GrowthyEvent {
}
