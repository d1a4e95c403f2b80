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
    protected boolean shouldReRunOnThrowable(Throwable e) {
        return false;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    public void onRun() throws Throwable {
        mStorage.expire();
    }
}
