/*
 * Collects analytics records as offline indexes from event-bus callbacks and buffers them in a
 * bounded in-memory queue. It hands them to background jobs that write them to storage, send
 * stored data to the server, restore it or expire it. The queue is serialized to storage when it
 * reaches 200 entries, every 5 minutes through a delayed runnable on a dedicated HandlerThread, on
 * stop, on a flush-all event and before switching to online mode. All jobs go through one
 * JobManager with a single consumer, so they run one at a time. Construction queues a restore job,
 * then a flush job when online or an expiration job when offline.
 */
package com.linecorp.common.android.growthy;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.util.Log;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyOfflineManager {

    private static final String TAG = GrowthyOfflineManager.class.getName();
    /**
     * Capacity of the bounded queue; addIndex serializes as soon as the size reaches this value,
     * which drains the queue back to zero.
     */
    private static final int INDEX_QUEUE_SIZE = 200;
    /**
     * Delay in milliseconds between timer-driven serializations (300000 ms = 5 minutes).
     */
    private static final int SERIALIZE_INDEXES_TIMER_INTERVAL = 300000; // 5min

    private GrowthyContext mContext;
    private JobManager mJobManager;
    private GrowthyStorage mStorage;
    private GrowthySerializer mSerializer;
    /**
     * Filled by addIndex and drained by serialize, which can also run on the handler thread
     * through the timer; LinkedBlockingQueue makes these add and drainTo calls thread-safe.
     */
    private final BlockingQueue<GrowthyOfflineIndex> mIndexQueue = new LinkedBlockingQueue<GrowthyOfflineIndex>(INDEX_QUEUE_SIZE);
    private final Handler mIndexSerializationHandler;
    private final HandlerThread mIndexQueueHandlerThread;

    GrowthyOfflineManager(GrowthyContext context) {
        Log.d(TAG, "starting...");
        mContext = context;
        mStorage = new GrowthyStorage(mContext.getApplicationContext());
        mSerializer = new GrowthySerializer(mContext.getAppId());

        Log.d(TAG, "initializing job manager...");
        Configuration configuration =
            new Configuration.Builder(context.getApplicationContext())
            .customLogger(new CustomLogger() {
                // A separate tag keeps job-queue library logs apart from this class's own logs.
                private static final String TAG = "GrowthyOfflineManagerJobs";
                @Override
                public boolean isDebugEnabled() {
                    return Log.isLoggable("", 3);
                }
                @Override
                public void d(String text, Object... args) {
                    Log.d(TAG, String.format(text, args));
                }
                @Override
                public void e(Throwable t, String text, Object... args) {
                    Log.e(TAG, String.format(text, args), t);
                }
                @Override
                public void e(String text, Object... args) {
                    Log.e(TAG, String.format(text, args));
                }
            })
            .minConsumerCount(1)//always keep at least one consumer alive
            .maxConsumerCount(1)
            .loadFactor(1)
            .consumerKeepAlive(120)//wait 2 minute
            .build();
        mJobManager = new JobManager(context.getApplicationContext(), configuration);

        Log.d(TAG, "start creating index queue handler...");
        mIndexQueueHandlerThread = new HandlerThread("GrowthyStorage.indexQueue.thread");
        mIndexQueueHandlerThread.start();
        // The handler is bound to the dedicated thread's looper, so timer-driven serialize calls
        // run there and not on the caller's thread.
        mIndexSerializationHandler = new Handler(mIndexQueueHandlerThread.getLooper());

        Log.d(TAG, "restoring previous pending data...");
        // Restore is queued before the flush or expiration job chosen below.
        restore();

        if (mContext.getOfflineMode() == false) {
            flush();
        }
        else {
            expire();
        }

        Log.d(TAG, "finished");
    }

    /**
     * The index is queued, and at exactly INDEX_QUEUE_SIZE a batch is written. For example, with
     * 199 queued, the 200th add makes the size 200, so serialize(true) drains all 200 into one job
     * and restarts the 5-minute timer.
     */
    private void addIndex(GrowthyOfflineIndex index) {
        mIndexQueue.add(index);
        if (mIndexQueue.size() == INDEX_QUEUE_SIZE) {
            serialize(true);
        }
    }

    private void expire() {
        Log.d(TAG, "expire");
        GrowthyOfflineExpirationJob job = new GrowthyOfflineExpirationJob(mStorage);
        mJobManager.addJobInBackground(job);
    }

    private void flush() {
        Log.d(TAG, "flush");
        GrowthyOfflineFlushStorageJob job = new GrowthyOfflineFlushStorageJob(mContext.getServerCommunicater(), mStorage);
        mJobManager.addJobInBackground(job);
    }

    private void restore() {
        Log.d(TAG, "restore");
        GrowthyOfflineRestoreJob job = new GrowthyOfflineRestoreJob(mStorage);
        mJobManager.addJobInBackground(job);
    }

    private void saveAdvertisingID() {
        Log.d(TAG, "saveAdvertisingID");
        String adTrackId = mContext.getAdvertisingIdentifier();
        boolean isAdTrack = mContext.isAdvertisingIdentifierEnabled();
        try {
            JSONObject params = new JSONObject();
            params.put("adTrackId", adTrackId);
            params.put("isAdTrack", isAdTrack);
            GrowthyOfflineIndex index = new GrowthyOfflineIndex("adTrack", params);
            addIndex(index);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    private void saveHeartbeat() {
        Log.d(TAG, "saveHeartbeat");
        GrowthyOfflineIndex index = new GrowthyOfflineIndex("heartbeat", new JSONObject());
        addIndex(index);
    }

    private void saveInstallReferrer() {
        Log.d(TAG, "saveInstallReferrer");
        String referrer = mContext.getInstallReferrer();
        if (TextUtils.isEmpty(referrer)) {
            Log.d(TAG, "Install Referrer does not exist.");
        }
        else {
            try {
                JSONObject params = new JSONObject();
                params.put("referrer", referrer);
                GrowthyOfflineIndex index = new GrowthyOfflineIndex("install", params);
                addIndex(index);
                // The reset runs only after the index was added; if building the JSON throws, the
                // referrer is left in place.
                mContext.resetInstallReferrer();
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
            }
        }
    }

    private void saveLaunchReferrer() {
        Log.d(TAG, "saveLaunchReferrer");
        String trackType = mContext.getLaunchUriTrackType();
        String trackId = mContext.getLaunchUriTrackId();
        if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
            Log.d(TAG, "Launch Uri get-query is not for Growthy.");
            return;
        }
        else {
            Log.d(TAG, "track type : " + trackType);
            Log.d(TAG, "track id : " + trackId);

            try {
                JSONObject params = new JSONObject();
                params.put("type", trackType);
                params.put("trackId", trackId);
                GrowthyOfflineIndex index = new GrowthyOfflineIndex("launch", params);
                addIndex(index);
                // As with the install referrer, the launch URI is reset only after its index has
                // been queued.
                mContext.resetLaunchUri();
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
            }
        }
    }

    private void savePlayTime() {
        Log.d(TAG, "savePlayTime");
        // Play time is recorded only when a start time was set; start sets it through
        // setPlayStartTime.
        if (mContext.getPlayStartTime() == null) {
            Log.d(TAG, "There isn't any saved playTime instance.");
        }
        else {
            long playTime = mContext.getPlayTime();
            Log.d(TAG, ">>> PlayTime:" + playTime);

            try {
                JSONObject params = new JSONObject();
                params.put("playTime", playTime);
                GrowthyOfflineIndex index = new GrowthyOfflineIndex("playtime", params);
                addIndex(index);
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
            }
        }
    }

    private void serialize(boolean restartHandler) {
        Log.d(TAG, "serialize: " + restartHandler);
        // Pending timer callbacks are removed first, so after an optional restart at most one
        // delayed serialize is outstanding.
        stopIndexQueueHandler();

        // Drain the queued indexes.
        List<GrowthyOfflineIndex> indexes = new ArrayList<GrowthyOfflineIndex>(mIndexQueue.size());
        // drainTo moves every queued index into the list and leaves the queue empty; a job is
        // queued even for an empty list, which the job itself skips.
        mIndexQueue.drainTo(indexes);

        GrowthyOfflineSerializationJob job = new GrowthyOfflineSerializationJob(indexes, mStorage, mSerializer);
        mJobManager.addJobInBackground(job);

        // stop and the switch to online mode pass false, so the timer stays off afterwards.
        if (restartHandler) {
            startIndexQueueHandler();
        }
    }

    private void startIndexQueueHandler() {
        Log.d(TAG, "startIndexQueueHandler");
        // Each run calls serialize(true), which reschedules this runnable, giving a repeating
        // 5-minute timer until stopIndexQueueHandler removes it.
        mIndexSerializationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                serialize(true);
            }
        }, SERIALIZE_INDEXES_TIMER_INTERVAL);
    }

    private void stopIndexQueueHandler() {
        Log.d(TAG, "stopIndexQueueHandler");
        // A null token removes every pending callback and message on this handler, which cancels
        // the timer runnable.
        mIndexSerializationHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void flushAllEvents(GrowthyFlushAllEvent event) {
        // Queued indexes are handed to storage before flushing; the serialization job also has a
        // higher priority than the flush job (1000 against 100).
        serialize(true);
        flush();
    }

    @Subscribe
    public void onOfflineModeDidChange(GrowthyOfflineModeChangedEvent event) {
        Log.d(TAG, "onOfflineModeDidChange: " + event.getNewOfflineMode());
        // from online-mode to offline-mode
        if (event.getNewOfflineMode()) {
            // Start timer when already started.
            if (mContext.isStarted()) {
                // On entering offline mode, the timer is started only if a session has already
                // started.
                startIndexQueueHandler();
            }
        }
    }

    @Subscribe
    public void onOfflineModeWillChange(GrowthyOfflineModeWillChangeEvent event) {
        Log.d(TAG, "onOfflineModeWillChange: " + event.getNewOfflineMode());
        // from offline-mode to online-mode
        if (!event.getNewOfflineMode()) {
            // Serialize and flush when already started.
            if (mContext.isStarted()) {
                // serialize(false) writes the queue without restarting the timer before the stored
                // data is flushed.
                serialize(false);
                flush();
            }
        }
    }

    @Subscribe
    public void start(GrowthyStartEvent event) {
        Log.d(TAG, "starting...");
        // Records the start time, queues the heartbeat, launch, install and advertising-ID
        // indexes, and only then starts the timer.
        mContext.setPlayStartTime();
        mContext.reset2LocalCachedFinishTime();
        saveHeartbeat();
        saveLaunchReferrer();
        saveInstallReferrer();
        saveAdvertisingID();
        startIndexQueueHandler();
        Log.d(TAG, "started.");
    }

    @Subscribe
    public void stop(GrowthyStopEvent event) {
        Log.d(TAG, "stopping...");
        mContext.saveFinishTimeToLocalCache();
        // The timer is stopped before play time is queued, so the final serialize(false) writes a
        // batch that includes play time and leaves no timer running.
        stopIndexQueueHandler();
        savePlayTime();
        serialize(false);
        Log.d(TAG, "stopped.");
    }

    @Subscribe
    public void trackCustomEvent(GrowthyCustomEvent event) {
        Log.d(TAG, "trackCustomEvent");
        try {
            // toJsonObject is called here only for logging; a failure is printed and the index is
            // still built below.
            Log.d(TAG, "event: " + event.toJsonObject().toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject params = event.toJsonObject();
            GrowthyOfflineIndex index = new GrowthyOfflineIndex("event", params);
            addIndex(index);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

}
