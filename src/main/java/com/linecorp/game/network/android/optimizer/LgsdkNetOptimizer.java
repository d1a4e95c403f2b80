/*
 * Singleton enum that keeps traffic flowing to a configured server while the device is on a 3G
 * connection. init must run first to store the server address and Context. start checks the
 * network through LgsdkNetwork, then launches a PingThread that shells out to ping for up to one
 * minute. That thread reads the enum's shared fields: startTime, isStarted and the current
 * pingThread reference. stop and any restart end it at the thread's next loop check.
 */
package com.linecorp.game.network.android.optimizer;

import android.content.Context;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum LgsdkNetOptimizer {
    INSTANCE;

    private class PingThread extends Thread {
        /**
         * Runs a command such as "ping -c 1 -s 256 host" and blocks until the process exits. The
         * result is true whenever the process finishes, whatever ping's own exit status; it is
         * false only when exec or waitFor throws.
         */
        private boolean ping(final String addr, final String option) {
            final String command = "ping " + option + " " + addr;
            boolean result = false;

            try {
                final Process process = Runtime.getRuntime().exec(command);
                process.waitFor();

                process.destroy();

                result = true;
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void run() {
            final String serverAddr = LgsdkNetOptimizer.this.serverAddress;
            if (serverAddr == null) {
                Log.e(TAG, "server address null, cannot run");
                return;
            }
            // An opening burst of three packets goes out before the one-packet-per-round loop
            // begins.
            ping(serverAddr, "-c 3 -s 256");
            // The loop runs while three conditions hold. First, less than duringTime (60000 ms)
            // has passed since startTime. Second, the run has not been stopped. Third, this thread
            // is still the current pingThread. stop sets startTime to -1, which makes the elapsed
            // time exceed 60000 at once and ends the loop there too.
            while (System.currentTimeMillis() - LgsdkNetOptimizer.this.startTime <= LgsdkNetOptimizer.this.duringTime
                    && LgsdkNetOptimizer.this.isStarted && LgsdkNetOptimizer.this.pingThread == this) {
                ping(serverAddr, "-c 1 -s 256");
                try {
                    // Each round costs one ping plus a 1000 ms sleep. An interrupt is only
                    // printed, and the loop then rechecks its conditions.
                    sleep(LgsdkNetOptimizer.this.delayTime);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("WarmUp3G", "During warmup");
            }
        }
    }

    private static final String TAG = LGEnsure.assertNotNull(LgsdkNetOptimizer.class.getName());

    private final long delayTime = 1000L;

    /**
     * 1000 * 60 * 1 = 60000 ms, a one-minute window.
     */
    private final long duringTime = 1000 * 60 * 1;

    @Nullable
    private Context context;

    @Nullable
    private String serverAddress;

    private volatile boolean isStarted = false;
    private long startTime = -1;

    @Nullable
    private volatile PingThread pingThread;

    private boolean isThisNetwork3g(final Context context) {
        return NetworkStatus.NETWORK_TYPE_3G == LgsdkNetwork.getStauts(context);
    }

    @Nullable
    public String getServerAddress() {
        return this.serverAddress;
    }

    public void init(final String serverAddress, final Context context) {
        this.serverAddress = serverAddress;
        this.context = context;
    }

    public boolean start() {
        // A running warm-up is stopped first, but start then sets isStarted back to true. The old
        // thread therefore exits on the pingThread identity check, not on isStarted.
        if (this.isStarted) {
            stop();
        }
        final Context context = this.context;
        final String serverAddress = this.serverAddress;
        // Returns false when init was never called or the connection is not classified as 3G.
        // isStarted then stays false.
        if (serverAddress == null || context == null || !isThisNetwork3g(context)) {
            return false;
        }

        // The window is timed from here, before the thread starts, so the first three-packet ping
        // counts against the minute.
        this.startTime = System.currentTimeMillis();
        this.isStarted = true;
        final PingThread thread = new PingThread();
        this.pingThread = thread;
        thread.start();
        return true;
    }

    public void stop() {
        Log.d("WarmUp3G", "Stop warmup");
        // Nothing is joined or interrupted. The thread finishes its current ping or sleep and then
        // sees the cleared flag.
        this.isStarted = false;
        this.startTime = -1;
    }
}
