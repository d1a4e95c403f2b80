package com.linecorp.common.android.growthy;

/**
 * Posted to send every kind of queued event now.
 */
/* package */final class GrowthyFlushAllEvent extends GrowthyEvent {
}
