package com.linecorp.common.android.growthy;

/**
 * Posted when the SDK starts (or resumes).
 */
/* package */final class GrowthyStartEvent extends GrowthyEvent {
}
