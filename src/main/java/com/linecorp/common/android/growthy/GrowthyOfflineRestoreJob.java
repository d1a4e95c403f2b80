package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

/**
 * Puts data that an earlier run left staged back into storage.
 */
/* package */final class GrowthyOfflineRestoreJob extends GrowthyOfflineJob {

    private final GrowthyStorage mStorage;

    GrowthyOfflineRestoreJob(GrowthyStorage storage) {
        super(new Params(1000).setRequiresNetwork(false));
        mStorage = storage;
    }

    @Override
    public void onRun() throws Throwable {
        mStorage.restoreAll();
    }
}
