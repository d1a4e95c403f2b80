package com.linecorp.common.android.growthy;

/**
 * Posted when the user or login type changes.
 */
/* package */final class GrowthyUserChangedEvent extends GrowthyEvent {
}
