/*
 * Drives a repeating heartbeat: while not paused and the network is connected, a timer calls
 * SCCImpl's expireHeartBeat every intervalMillis (120 s) and re-arms itself. start and resume
 * clear the pause flag, register for network changes and try to wake the timer; suspend sets the
 * flag, unregisters and cancels the timer. Network callbacks are posted to the context's main
 * looper. nextExipreTime keeps the schedule across sleeps, so waking before the due time arms the
 * timer for only the remaining delay instead of firing at once.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.os.Handler;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;
import com.linecorp.common.android.scc.util.SCCTimer;

public class SCCTimeCycleManager implements SCCReachability.ConnectionListener {

    private static final String TAG = SCCTimeCycleManager.class.getName();

    private SCCTimer cnlTimer = new SCCTimer();

    private long intervalMillis = 120 * 1000;
    private boolean isPaused = false;
    private long nextExipreTime = 0L;

    SCCTimeCycleManager(){
        Log.d(TAG, "create SCCTimeCycleManager");
    }

    private void beginWatchNwStat(Context context){
        Log.d(TAG, "is called.");

        SCCReachability.registNwChange(context, this);
    }


    private void changeCurrentNwStatus(boolean status){
        Log.d(TAG, "changeCurrentNwStatus :[" + status + "]");
        // While paused (after suspend), network changes are ignored, so a reconnect cannot restart
        // the timer.
        if(isPaused == false){
            
            if(status){
                Log.d(TAG, "Do tryToWakeupHeartBeat.");

                tryToWakeupHeartBeat();
            }else{
                Log.d(TAG, "Do sleepHeartBeat.");

                sleepHeartBeat();
            }
        }
    }

    private void doExpire(){
        Log.d(TAG, "is called.");

        expireHeartBeat();
        Log.d(TAG, "Calls setTimer");
        // The timer is re-armed before the schedule is advanced, so each expiry leads to the next
        // one a full interval later.
        cnlTimer.setTimer(intervalMillis, "ModuleHeartBeat", new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        });
        
        // The first call seeds the schedule from now. If the last due time plus one interval is
        // already past, the schedule restarts from now rather than catching up: with interval
        // 120000, due 1000 and now 500000, it becomes 500000 and then 620000.
        if(nextExipreTime == 0L){
            nextExipreTime = System.currentTimeMillis();
        }
        if(nextExipreTime + intervalMillis < System.currentTimeMillis()){
            nextExipreTime = System.currentTimeMillis();
        }
        nextExipreTime += intervalMillis;
        Log.d(TAG, "timer next expire:"+nextExipreTime);

        Log.d(TAG, "expire");
        
    }
    
    private void endWatchNwStat(Context context){
        Log.d(TAG, "is called.");

        SCCReachability.unregistNwChange(context, this);
    }

    private void expireHeartBeat(){
        Log.d(TAG, "is called.");

        SCCImpl.getInstance().expireHeartBeat();
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public void onChangeCurNwStat(final boolean status) {
        Log.d(TAG, "is called.");

        Context context = SCCImpl.getInstance().getContext();
        if(context != null){
            // The status change runs on the main looper's thread; if SCCImpl has no context, the
            // change is dropped.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    changeCurrentNwStatus(status);
                }
            });
        }
    }

    void resume(Context context){
        
        isPaused = false;

        beginWatchNwStat(context);

        tryToWakeupHeartBeat();
    }

    void start(Context context){
        isPaused = false;
        beginWatchNwStat(context);
        
        tryToWakeupHeartBeat();
    }

    void suspend(Context context){
        isPaused = true;
        endWatchNwStat(context);
        sleepHeartBeat();
    }

    private void tryToWakeupHeartBeat() {
        // When not connected, nothing is armed; a later connect callback or resume tries again.
        boolean isNetworkConnected = SCCReachability.isNetworkConnected();

        
        if(isNetworkConnected){
            
            
            
            // If the due time has passed, expire at once unless a timer is already pending.
            // Otherwise arm the timer for the remaining time: due 620000 and now 600000 gives
            // 20000 ms.
            if(nextExipreTime < System.currentTimeMillis()){
                Log.d(TAG, "nextExipreTime:"+nextExipreTime+", current:"+ System.currentTimeMillis());

                if (cnlTimer.isRunning() == false) {
                    Log.d(TAG, "cnlTimer is NOT running now. - Calls doExpire()");

                    doExpire();
                } else {
                    Log.d(TAG, "cnlTimer is running now[1].");

                }
            }else{
                Log.d(TAG, "nextExipreTime:"+nextExipreTime+", current:"+ System.currentTimeMillis());
                
                if (cnlTimer.isRunning() == false) {
                    Log.d(TAG, "cnlTimer is NOT running now. - Calls setTimer");

                    cnlTimer.setTimer(nextExipreTime - System.currentTimeMillis() , "ModuleHeartBeat", new Runnable() {
                        @Override
                        public void run() {
                            doExpire();
                        }
                    });
                } else {
                    Log.d(TAG, "cnlTimer is running now[2].");

                }
            }
        }
    }

    private void sleepHeartBeat(){
        Log.d(TAG, "is called.");

        cnlTimer.cancelTimer();
    }
}
