/*
 * Sends a heartbeat to the server every two minutes while the module is started and the network is
 * up. start runs wakeupHeartBeat and then registers for network changes. Each change is posted to
 * the main thread, where going online wakes the heartbeat and going offline cancels the timer.
 * doExpire sends one heartbeat, arms the one-shot HBTimer for the next interval and moves
 * mNextExipreTime forward. wakeupHeartBeat uses that time to choose between sending at once and
 * waiting out the rest of the interval.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;

import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HeartBeat scheduler.
 */
class HBScheduler implements NetworkReachability.ConnectionListener {

    /** Log tag. */
    private static final String TAG = HBScheduler.class.getName();

    /** Interval between heartbeats sent from the client (milliseconds). */
    private static final long INTERVAL_MILLSECOND = (2) * 60 * 1000L;

    /**
     * Time in epoch milliseconds when the next heartbeat is due; 0 until the first doExpire, so
     * the first wake-up counts as overdue.
     */
    private long mNextExipreTime = 0;

    // Context
    private GrowthyContext mContext;

    private HBTimer mHBTimer;

    HBScheduler(GrowthyContext context) {
        Log.d(TAG, "Create HBScheduler");

        mContext   = context;

        mHBTimer = new HBTimer(mContext);
    }

    /**
     * Holds at most one Timer and its task; setTimer replaces any earlier pair. isRunning is true
     * only while both fields are set: the Timer field is cleared when the task fires, and the task
     * field is cleared on the main thread just before the action runs.
     */
    private static class HBTimer {

        private Timer mTimer = null;

        private TimerTask mTimerTask = null;

        GrowthyContext mContext = null;

        /**
         * @param context
         */
        private HBTimer(GrowthyContext context) {
            mContext = context;
        }

        /**
         * Synchronized with setTimer and with the main-thread check in HBTimerTask; clearing
         * mTimerTask is what makes an already posted run skip its action.
         */
        public synchronized void cancelTimer() {
            if(this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer.purge();
                this.mTimer = null;
            }
            if(this.mTimerTask != null) {
                this.mTimerTask.cancel();
                this.mTimerTask = null;
            }
        }

        public boolean isRunning() {
            if(mTimer != null && mTimerTask != null) {
                return true;
            }
            return false;
        }

        /**
         *
         * @param expire
         *          milliseconds
         * @param name
         * @param runnable
         */
        public synchronized void setTimer(long expire, String name, Runnable runnable) {
            cancelTimer();
            mTimer = new Timer(name);
            mTimerTask = new HBTimerTask(runnable);
            mTimer.schedule(mTimerTask, expire);
        }

        private class HBTimerTask extends TimerTask {

            private Runnable runnable;

            HBTimerTask(Runnable runnable) {
                this.runnable = runnable;
            }

            /**
             * Runs on the Timer thread. The Timer has done its one run, so it is shut down here,
             * and the action is passed to the main looper. When the context is null and a task is
             * recorded, the task is cancelled and cleared and nothing is posted.
             */
            @Override
            public void run() {
                // Stop the thread Timer
                if(mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                if((mContext == null) && (mTimerTask != null)) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                } else {
                    // run the action on the main thread
                    new Handler(mContext.getApplicationContext().getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped if this task was cancelled or replaced after it
                                    // fired. Otherwise mTimerTask is cleared before the runnable
                                    // runs. The runnable's own setTimer() call then creates a
                                    // fresh pair, and isRunning() reads false until it does.
                                    synchronized (HBTimer.this) {
                                        if(mTimerTask != HBTimerTask.this) {
                                            return;
                                        }
                                        mTimerTask.cancel();
                                        mTimerTask = null;
                                    }
                                    runnable.run();
                                }
                            });
                }
            }
        }
    }

    /**
     * Registering needs the context set by NetworkReachability.initialize.
     */
    private void beginWatchNwStat(Context context) {
        Log.d(TAG, "is called.");

        // Regist listener
        NetworkReachability.registNwChangeListener(this);
    }

    /**
     * Called when the network status changes.
     */
    private void changeCurrentNwStatus(boolean current) {
        // Runs on the main thread. Going offline only stops the timer and keeps mNextExipreTime,
        // so coming back online resumes the same schedule.
        Log.d(TAG, "changeCurrentNwStatus :[" + current + "]");

        if(current) {
            // Check started
            if((mContext != null) && (mContext.isStarted())) {
                Log.d(TAG, "Do try to WakeupHeartBeat.");
                wakeupHeartBeat();
            }
        } else {
            Log.d(TAG, "Do sleepHeartBeat.");
            sleepHeartBeat();
        }
    }

    private Runnable createTimerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        };
    }

    /**
     * expire module.
     */
    private void doExpire() {
        // Worked numbers: first call at 1,000,000 ms sets the due time to 1,120,000. A call at
        // 1,120,500 moves it to 1,240,000, keeping the cadence. A call at 2,000,000, after being
        // offline, finds 1,360,000 already past, so it restarts from now and gives 2,120,000.
        Log.d(TAG, "is called.");

        // expire HeartBeat
        expireHeartBeat();

        //////////////////////////////////////////////////
        // Set Timer
        //////////////////////////////////////////////////
        Log.d(TAG, "Calls setTimer");
        mHBTimer.setTimer(INTERVAL_MILLSECOND, "ModuleHeartBeat", createTimerRunnable());

        if(mNextExipreTime == 0) {
            mNextExipreTime = System.currentTimeMillis();
        }
        if(mNextExipreTime + INTERVAL_MILLSECOND <  System.currentTimeMillis()) {
            mNextExipreTime = System.currentTimeMillis();
        }
        mNextExipreTime = mNextExipreTime + INTERVAL_MILLSECOND;

            Log.d(TAG, "timer next expire:" + mNextExipreTime);

        Log.d(TAG, "expire");
    }

    /**
     * Remove listener for regarding Network ON/OFF.
     */
    private void endWatchNwStat(Context context) {
        Log.d(TAG, "is called.");

        // UnRegist listener
        NetworkReachability.unregistNwChangeListener(this);
    }

    /**
     * Action to be executed when Timer is expired.
     */
    private void expireHeartBeat() {
        Log.d(TAG, "is called.");

        // Send HeartBeat.
            sendHeartbeat();
    }

    /**
     * Create and send HeartBeat to Host Server.
     */
    private void sendHeartbeat() {
        Log.d(TAG, "is called.");

        // The status is only logged; a failed heartbeat is not sent again, and the next try waits
        // for the timer.
        mContext.getServerCommunicater().sendHeartbeat(new ServerCommunicater.Listener() {

            @Override
            public void onResultServer(InputStream is, int statusCode, Exception e) {
                if(statusCode == Constants.HTTP_OK) {	// OK
                    Log.i(TAG, "sendHeartbeat OK");
                } else {
                    Log.e(TAG, "sendHeartbeat NG");
                    // Do nothing
                }
            }
        });
        Log.d(TAG, "is finished.");
    }

    /**
     * Called when the network is disconnected.
     * Stops the timer.
     */
    private void sleepHeartBeat() {
        Log.d(TAG, "is called.");

        // Stop Timer
        mHBTimer.cancelTimer();
    }

    /**
     * Called when the network is restored.
     * Resets the timer.
     */
    private void wakeupHeartBeat() {

        // check the current network status.
        if( !NetworkReachability.isNetworkConnected()) {
            return;
        }

        // If the due time has passed, a heartbeat is sent now; otherwise the timer is armed for
        // the time left, such as 40,000 ms when due at 1,240,000 and now is 1,200,000. A timer
        // that is already running is left alone, so repeated network callbacks do not stack
        // timers.
        if(mNextExipreTime < System.currentTimeMillis()) {
            Log.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + System.currentTimeMillis());
            if(!isRunning()) {
                Log.d(TAG, "Timer is NOT running now. - Calls doExpire()");
                doExpire();
            } else {
                Log.d(TAG, "Timer is running now[1].");
            }
        } else {
            Log.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + System.currentTimeMillis());
            if(!isRunning()) {
                Log.d(TAG, "Timer is NOT running now. - Calls setTimer");
                // Math.max keeps the delay at zero or more if the clock passes the due time
                // between the check and this line.
                mHBTimer.setTimer(Math.max(0, mNextExipreTime-System.currentTimeMillis()), "ModuleHeartBeat", createTimerRunnable());
            } else {
                Log.d(TAG, "Timer is running now[2].");
            }
        }
    }

    public boolean isRunning() {
        return ((mHBTimer != null) && (mHBTimer.isRunning()));
    }

    /**
     * Called from the connectivity receiver and posted to the main looper, so wake and sleep run
     * on the same thread as the timer's actions.
     */
    @Override
    public void onChangeCurNwStat(final boolean online) {
        Log.d(TAG, "is called.");

        Context ac = mContext.getApplicationContext();
        if(ac != null) {
            new Handler(ac.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    changeCurrentNwStatus(online);
                }

            });
        }
    }

    /**
     * Starts the heartbeat and watches network changes.
     */
    public void start() {
        // Module startup.
        wakeupHeartBeat();

        // Start HeartBeat when Network on/off
        beginWatchNwStat(mContext.getApplicationContext());
    }

    /**
     * Stops watching network changes and the heartbeat.
     */
    public void suspend() {
        // Stop HeartBeat when Network on/off
        endWatchNwStat(mContext.getApplicationContext());

        // Module
        sleepHeartBeat();
    }
}
