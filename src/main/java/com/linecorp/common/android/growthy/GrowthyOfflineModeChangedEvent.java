package com.linecorp.common.android.growthy;

/**
 * Posted after the offline mode changed, once the new manager listens.
 */
/* package */final class GrowthyOfflineModeChangedEvent extends GrowthyEvent {

    private final boolean mNewOfflineMode;

    GrowthyOfflineModeChangedEvent(boolean newOfflineMode) {
        super();
        mNewOfflineMode = newOfflineMode;
    }

    public boolean getNewOfflineMode() {
        return mNewOfflineMode;
    }
}
