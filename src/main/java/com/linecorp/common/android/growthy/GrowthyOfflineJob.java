package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * A job of the offline manager's queue.
 */
/* package */abstract class GrowthyOfflineJob extends Job {

    GrowthyOfflineJob(Params params) {
        super(params);
    }
}
