package com.linecorp.common.android.growthy;

/**
 * Posted before the offline mode changes, while the old manager still listens.
 */
/* package */final class GrowthyOfflineModeWillChangeEvent extends GrowthyEvent {

    private final boolean mNewOfflineMode;

    GrowthyOfflineModeWillChangeEvent(boolean newOfflineMode) {
        super();
        mNewOfflineMode = newOfflineMode;
    }

    public boolean getNewOfflineMode() {
        return mNewOfflineMode;
    }
}
