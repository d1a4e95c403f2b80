package com.linecorp.common.android.growthy;

/**
 * Posted when the SDK stops.
 */
/* package */final class GrowthyStopEvent extends GrowthyEvent {
}
