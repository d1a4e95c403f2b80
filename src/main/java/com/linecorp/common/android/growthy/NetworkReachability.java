/*
 * Static helper that reads the active network through the ConnectivityManager of a stored
 * application context. initialize must be called first: until then the connection checks report no
 * network, and registering a listener cannot reach a context. registNwChangeListener wraps each
 * listener in a receiver for connectivity broadcasts that reports isNetworkConnected on every
 * broadcast. The receiver is kept in a map keyed by the listener, so unregistNwChangeListener can
 * find it and unregister it.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.common.android.growthy.util.Log;

import java.util.HashMap;

/**
 * Network Util
 */
public class NetworkReachability{

    /** Network Type can not get. */
    private static final int NW_TYPE_NOT_GET = -1;
    /** OTHER NETWORK */
    private static final int NW_TYPE_OTHER = 0;
    /** MOBILE NETWORK */
    private static final int NW_TYPE_MOBILE = 1;
    /** WIFI NETWORK */
    private static final int NW_TYPE_WIFI = 2;

    /** Log tag. */
    private static final String TAG = NetworkReachability.class.getName();

    /**
     * The application context, set by initialize, so a static field does not hold an activity.
     */
    private static Context sContext;

    /** Connection listener to broadcastReceiver. */
    private static HashMap<ConnectionListener, BroadcastReceiver> sMapBdRecievers = new HashMap<ConnectionListener, BroadcastReceiver>();

    private NetworkReachability() {
        // static class
    }

    /**
     * Returns the ConnectivityManager, or null before initialize.
     *
     * @return
     */
    private static ConnectivityManager getConnectivityManager() {
        return sContext == null ? null : (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the type of the active network.
     *
     * @return NW_TYPE_NOT_GET, NW_TYPE_OTHER, NW_TYPE_MOBILE or NW_TYPE_WIFI
     */
    static int getCurrentNetworkType() {
        int result = NW_TYPE_NOT_GET;

        int type;
        NetworkInfo networkInfo = getNetworkInfo();

        if (networkInfo != null) {
            type = networkInfo.getType();
            // Any type other than mobile or Wi-Fi, such as ethernet, maps to NW_TYPE_OTHER.
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = NW_TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = NW_TYPE_WIFI;
                    break;
                default:
                    result = NW_TYPE_OTHER;
                    break;
            }
        } else {
            Log.d(TAG, "NetworkInfo is null. Then return NW_TYPE_NOT_GET");
        }

        return result;
    }

    /**
     * Null when initialize has not run or when there is no active network.
     */
    private static NetworkInfo getNetworkInfo() {
        return getConnectivityManager() == null ? null : getConnectivityManager()
                .getActiveNetworkInfo();
    }

    static void initialize(Context aContext) {
        Log.d(TAG, "called.");
        sContext = aContext.getApplicationContext();
    }


    /**
     * Returns whether the active network is connected or connecting.
     *
     * @return
     */
    public static boolean isNetworkConnected() {
        boolean connection = false;
        NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo != null) {
            Log.d(TAG, "Check network status. "
                    + "networkInfo.isConnected() : " + networkInfo.isConnected()
                    + ", networkInfo.isAvailable() : " + networkInfo.isAvailable()
                    + ", networkInfo.isConnectedOrConnecting() : " + networkInfo.isConnectedOrConnecting());
            connection = networkInfo.isConnected();
            // A network still being set up counts as online: isConnected false but isAvailable and
            // isConnectedOrConnecting both true gives true, while isAvailable false gives false.
            if(!connection) {
                if(networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                    connection = true;
                }
            }

            Log.d(TAG, "return : " + connection);
        } else {
            Log.d(TAG, "NetworkInfo is null. Then return false");
        }

        return connection;
    }

    static void registNwChangeListener(final ConnectionListener listener) {

        // The broadcast's extras are not read; each broadcast checks the active network again, so
        // the listener always gets the state at that moment.
        BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onChangeCurNwStat(NetworkReachability.isNetworkConnected());
            }
        };

        Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver : " + connectivityActionReceiver);
        sContext.registerReceiver(connectivityActionReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        sMapBdRecievers.put(listener, connectivityActionReceiver);
    }

    static void unregistNwChangeListener(ConnectionListener listener) {
        // The entry is removed before unregistering, so a listener is looked up only once even
        // when unregistering fails.
        BroadcastReceiver connectivityActionReceiver = sMapBdRecievers.remove(listener);
        Log.d(TAG, "receiver:" + connectivityActionReceiver);
        if (connectivityActionReceiver == null) {
            Log.e(TAG, "listener not regist.");
        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is logged instead. The map entry is already removed.
                sContext.unregisterReceiver(connectivityActionReceiver);
                Log.d(TAG, "Unregist listener");
            } catch (Exception e) {
                Log.e(TAG, "Not exist listener");
            }
        }
    }

    /**
     * Connection Listener.
     *
     */
    public interface ConnectionListener {

        /**
         * Netwok State change.
         * @param bNowOnline
         */
        void onChangeCurNwStat(boolean bNowOnline);
    }
}
