/*
 * Runs a callback once after a delay on the main looper of the SCCImpl context, using a fresh
 * java.util.Timer each time. setTimer replaces any pending run. isRunning is true from scheduling
 * until the callback starts on the main thread.
 */
package com.linecorp.common.android.scc.util;

import android.os.Handler;

import com.linecorp.common.android.scc.impl.SCCImpl;

import java.util.Timer;
import java.util.TimerTask;

public class SCCTimer {
    private Timer timer;
    private TimerTask timerTask;
    
    public SCCTimer() {
        timer = null;
        timerTask = null;
    }
    
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timerTask = null;
        }    
    }
    
    public void setTimer(final long nDelay, String timerName, final Runnable runnable) {       
        // A pending task is cancelled and replaced, since a TimerTask can be scheduled only once.
        cancelTimer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                
                @Override
                public void run() {
                    // The task cancels its own timer thread and then hands the work to the main
                    // looper; the self check stops this older task from clearing a task scheduled
                    // in the meantime.
                    timer.cancel();
                    timer.purge();
                    final TimerTask self = this;
                    Handler mHandler = new Handler(SCCImpl.getInstance().getContext().getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (timerTask == self) {
                                timerTask = null;
                            }
                            runnable.run();
                        }
                    });
                }
            };
        }
        // A cancelled Timer cannot schedule again, so a new one is created on every call.
        timer = new Timer(timerName);
        timer.schedule(timerTask, nDelay);
    }
    
    public boolean isRunning() {
        return timerTask != null ? true : false;
    }
}
