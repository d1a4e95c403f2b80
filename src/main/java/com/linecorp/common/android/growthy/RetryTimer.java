package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Schedules retries with a growing delay in seconds, capped at mMaxDelay. cancel() resets the
 * delay and the retry count.
 */
class RetryTimer {
	private static final String TAG = RetryTimer.class.getName();
    
    private int mCurrentDelay;
    private final int mFirstDelay;
    private final int mIncreaseDelay;
    private final IncreaseMode mIncreaseMode;
    private final int mMaxDelay;
    
    private final int mMaxRetryCount;
    private int mCurrentRetryCount = 0;
    
    private final String mUUID;
    
    private Timer mTimer;
    
    /**
     * IncreaseMode defines the method to calculate next delay.<br>
     * ADD : delay += multiplier<br>
     * MUL : delay *= multiplier<br>
     *
     */
    public enum IncreaseMode {
        /**
         * delay += multiplier
         */
        ADD,
        /**
         * delay *= multiplier
         */
        MUL};

    /**
     * Default constructor.
     */
    public RetryTimer() {
        // Defaults: 3s, then 9s, 27s, then 60s for every later retry, with no retry limit.
        this(3, 3, IncreaseMode.MUL, 60, 0);
    }
    
    /**
     * 
     * @param firstDelay : The first delay to retry (sec)
     * @param increaseDelay : The multiplier to calculate next delay
     * @param increaseMode : See IncreaseMode
     * @param maxDelay : Max delay (sec)
     * @param maxRetryCount : Max count this timer alarms (<= 0 : no limit)
     */
    public RetryTimer(int firstDelay, int increaseDelay, IncreaseMode increaseMode, int maxDelay, int maxRetryCount) {
        mCurrentDelay = firstDelay;
        mFirstDelay = firstDelay;
        mIncreaseDelay = increaseDelay;
        mIncreaseMode = increaseMode;
        mMaxDelay = maxDelay;
        mMaxRetryCount = maxRetryCount;
        mUUID = UUID.randomUUID().toString();
        
        mTimer = new Timer(mUUID);
    }
    
    private String getmUuid() {
        return mUUID;
    }
    
    /**
     * Cancel this timer
     */
    public void cancel() {
        Log.i(TAG, "is called.");
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mCurrentDelay = mFirstDelay;
        mCurrentRetryCount = 0;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof RetryTimer) {
            // Equality is by per-instance UUID, so two timers are equal only if they are the same
            // instance.
            return mUUID.equals(((RetryTimer) o).getmUuid());
        } else {
            return false;
        }
    }
    
    /**
     * Register a task to retry.
     * @param task
     */
    public void setRetryTask(TimerTask task) {
        Log.i(TAG, "is called.");
        if(mMaxRetryCount <= 0 || mCurrentRetryCount < mMaxRetryCount) {
	        Log.i(TAG, "Retry at " + mCurrentDelay + "s after.");
	        Log.i(TAG, "Current retry count is " + mCurrentRetryCount);
	        // A new Timer is created only when cancel() has shut down the previous one.
	        if(mTimer == null) {
	            mTimer = new Timer(mUUID);
	        }
	        // Seconds are converted to milliseconds in int arithmetic.
	        mTimer.schedule(task, mCurrentDelay * 1000);
	        
	        mCurrentDelay = Math.min(mIncreaseMode.equals(IncreaseMode.ADD) ?
	                mCurrentDelay + mIncreaseDelay :
	                mCurrentDelay * mIncreaseDelay,
	                mMaxDelay);
	        mCurrentRetryCount ++;
        } else {
            // When the retry limit is reached, the task is not scheduled and the timer is reset.
            cancel();
        }
    }
}
