package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

/**
 * Drops stored events older than the storage keeps them.
 */
/* package */final class GrowthyOfflineExpirationJob extends GrowthyOfflineJob {

    private final GrowthyStorage mStorage;

    GrowthyOfflineExpirationJob(GrowthyStorage storage) {
        super(new Params(1000).setRequiresNetwork(false));
        mStorage = storage;
    }

    @Override
    public void onRun() throws Throwable {
        mStorage.expire();
    }
}
