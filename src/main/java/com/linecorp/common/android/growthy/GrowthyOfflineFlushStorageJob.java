/*
 * Expires old stored data, moves the pending stored data into a staging directory, reads the
 * offline indexes from it and sends them to the server in one request. It then waits until the
 * server listener reports back. On HTTP OK the staged directory is purged. On any exception,
 * including a non-OK response, the staged directory is restored and the exception is rethrown. The
 * staging path is kept in a field so that onCancel can restore the same directory.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class GrowthyOfflineFlushStorageJob extends GrowthyOfflineJob {

    private static final String TAG = GrowthyOfflineFlushStorageJob.class.getName();

    private ServerCommunicater mServerCommunicator;
    private GrowthyStorage mStorage;
    private String mTempDir;

    GrowthyOfflineFlushStorageJob(ServerCommunicater serverCommunicator, GrowthyStorage storage) {
        // Priority 100 and a network requirement, so the job queue holds this job until a
        // connection is available.
        super(new Params(100).setRequiresNetwork(true));
        mServerCommunicator = serverCommunicator;
        mStorage = storage;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable e) {
        // The queue never reruns this job; the catch in onRun has already put the staged data
        // back, so a later flush job can send it.
        return false;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
        // Put the staged data back so it can be sent later.
        try {
            mStorage.restore(mTempDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRun() throws Throwable {
        try {
            mStorage.expire();
            // The path returned by stage is kept in mTempDir, and purge, restore and onCancel all
            // act on that same directory.
            mTempDir = mStorage.stage();
            List<String> offlineIndexes = mStorage.read(mTempDir);
            if (offlineIndexes != null && offlineIndexes.size() != 0) {
                // A one-element array lets the anonymous listener write the result, because locals
                // captured by an inner class must be effectively final.
                final boolean[] success = {false};
                // With a count of 1, the await below blocks onRun until the listener calls
                // countDown once, which makes the asynchronous callback behave like a synchronous
                // call.
                final CountDownLatch latch = new CountDownLatch(1);
                mServerCommunicator.sendOfflineIndexes(offlineIndexes, new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream in, int responseCode, java.lang.Exception exception) {
                        if (responseCode == Constants.HTTP_OK) {
                            Log.i(TAG, "sendOfflineIndexes OK");
                            success[0] = true;
                        }
                        else {
                            Log.e(TAG, "sendOfflineIndexes NG");
                            success[0] = false;
                        }
                        latch.countDown();
                    }
                });
                latch.await();
                // A non-OK response is turned into an exception so that the catch restores the
                // staged data instead of purging it.
                if (!success[0]) {
                    throw new java.lang.Exception("request failed.");
                }
                mStorage.purge(mTempDir);
            }
            else {
                // A null or empty read leaves nothing to send, so the staged directory is simply
                // purged.
                mStorage.purge(mTempDir);
            }
        }
        catch (java.lang.Exception e) {
            mStorage.restore(mTempDir);
            // Rethrowing lets the job queue see the run as failed after the data has been put
            // back.
            throw e;
        }
    }
}
