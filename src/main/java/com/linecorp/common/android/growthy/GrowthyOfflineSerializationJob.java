/*
 * Writes one batch of offline indexes to storage as a single text block. Each index is serialized,
 * the results are joined by newlines and saved with the current time. The job runs at priority
 * 1000 and needs no network. A null or empty batch saves nothing.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

import java.util.List;

// Data Serializer
class GrowthyOfflineSerializationJob extends GrowthyOfflineJob {

    private List<GrowthyOfflineIndex> mIndexes;
    private GrowthyStorage mStorage;
    private GrowthySerializer mSerializer;

    GrowthyOfflineSerializationJob(List<GrowthyOfflineIndex> indexes, GrowthyStorage storage, GrowthySerializer serializer) {
        super(new Params(1000).setRequiresNetwork(false));
        mIndexes = indexes;
        mStorage = storage;
        mSerializer = serializer;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable e) {
        // A failed write is not rerun by the job queue.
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
        if (mIndexes != null && mIndexes.size() != 0) {
            // Create serialized string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mIndexes.size(); i++) {
                GrowthyOfflineIndex index = mIndexes.get(i);
                builder.append(mSerializer.serialize(index));
                // A newline is added only between entries, never after the last one: three indexes
                // give "a\nb\nc".
                if (i < mIndexes.size()-1) {
                    builder.append('\n');
                }
            }
            // Store to cache file.
            long epcohTime = System.currentTimeMillis();
            // The save call receives the current time in milliseconds since the epoch together
            // with the joined text.
            mStorage.save(builder.toString(), epcohTime);
        }
    }
}
