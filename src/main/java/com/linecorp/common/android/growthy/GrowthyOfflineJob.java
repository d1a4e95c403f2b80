package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * A job of the offline manager's queue; by default it does nothing when added or cancelled and is
 * not run again after a failure.
 */
/* package */abstract class GrowthyOfflineJob extends Job {

    GrowthyOfflineJob(Params params) {
        super(params);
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
}
