/*
 * Tracks network connectivity through a ConnectivityManager that initialize stores in a static
 * field. initialize must run before any other method, because every query and every receiver reads
 * that field. isNetworkConnected and getCurrentNetworkType poll the active network on demand.
 * registNwChange attaches one connectivity broadcast receiver per listener, which pushes the same
 * connected verdict on each change. The static map links each listener to its receiver so the
 * receiver can later be unregistered through a context, singly or all at once.
 */
package com.linecorp.common.android.scc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SCCReachability {
    private static final String TAG = SCCReachability.class.getName();
    
    /**
     * Set only by initialize and null until then, so the other methods depend on initialize having
     * run with a context that offers the connectivity service.
     */
    private static ConnectivityManager connectivityMng = null;
    
    /**
     * One receiver per listener; registering the same listener again first unregisters the earlier
     * receiver through the given context, then overwrites the entry.
     */
    private static HashMap<ConnectionListener, BroadcastReceiver> mapBdRecievers = new HashMap<ConnectionListener, BroadcastReceiver>();
    
    /**
     * These are the codes getCurrentNetworkType returns; it also returns -1 when there is no
     * active network.
     */
    private final static int NW_TYPE_OTHER = 0;
    private final static int NW_TYPE_MOBILE = 1;
    private final static int NW_TYPE_WIFI = 2;
    
    /**
     * Receives a verdict, computed the same way as isNetworkConnected, each time a connectivity
     * broadcast arrives.
     */
    public interface ConnectionListener {
        public void onChangeCurNwStat(boolean nowConnected);
    }

    // Initialize
    //
    public static void initialize(Context context) {
        connectivityMng = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityMng == null) {
            Log.d(TAG, "connectivityMng is null");
        }
        else {
            Log.d(TAG, "connectivityMng is not null -- call!!! ");                       
            // The result is only logged, not stored.
            boolean ret = isNetworkConnected();
            Log.d(TAG, "check network -- call!!!" + "+" +ret);
        }
    }
    
    // Network connectivity check
    //      * An available network that is still connecting is treated as connected.
    public static boolean isNetworkConnected() {
        boolean isConnected = false;
        
        // A null active network is counted as not connected.
        NetworkInfo nwInfo = connectivityMng.getActiveNetworkInfo();
        if(nwInfo == null) {
            Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
        }
        else {
            Log.d(TAG, "isNetworkConnected> check."
                    + " c:" + nwInfo.isConnected()
                    + ", a:" +  nwInfo.isAvailable()
                    + ", coc:" + nwInfo.isConnectedOrConnecting());
            
            isConnected = nwInfo.isConnected();
            if(isConnected == false
                    && nwInfo.isAvailable() 
                    && nwInfo.isConnectedOrConnecting()) {
                // The assignment sits inside the log argument, so removing this log call would
                // also drop the promotion; e.g. c:false, a:true, coc:true returns true, while
                // c:false, a:false returns false.
                Log.d(TAG, "isNetworkConnected> isConnected(false) is changed to " + (isConnected = true));
            }
            Log.d(TAG, "isNetworkConnected> isConnected is " + isConnected);
        }

        return isConnected;
    }
    
    public static int getCurrentNetworkType()
    {
    	int retNwType = NW_TYPE_OTHER;
        
        NetworkInfo nwInfo = connectivityMng.getActiveNetworkInfo();
        if(nwInfo == null) {
            Log.d(TAG, "getCurrentNetworkType> getActiveNetworkInfo is null");
            // -1 replaces the NW_TYPE_OTHER default so callers can tell no active network from an
            // unrecognised type.
            retNwType = -1;
        }
        else {
            // Example: Wi-Fi gives 2, mobile gives 1, and any other connection type gives 0.
            switch( nwInfo.getType() )
            {
            case ConnectivityManager.TYPE_WIFI:
            	retNwType = NW_TYPE_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            	retNwType = NW_TYPE_MOBILE;
                break;
            default:
                retNwType = NW_TYPE_OTHER;
                break;                    
            }
        }

        return retNwType;
    }

    // Network change
    //
    public static void registNwChange(Context context, final ConnectionListener listener) {
        Log.d(TAG, "registNwChange: listener regist. start!");
        
        // Each broadcast re-reads the active network instead of the intent extras, so the verdict
        // matches what isNetworkConnected would return at delivery.
        BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {                
                NetworkInfo nwInfo = connectivityMng.getActiveNetworkInfo();
                if(nwInfo == null) {
                    listener.onChangeCurNwStat(false);
                }
                else {
                    boolean isConnected = nwInfo.isConnected();
                    if(isConnected == false
                            && nwInfo.isAvailable() 
                            && nwInfo.isConnectedOrConnecting()) {
                        // As in isNetworkConnected, the promotion to true happens inside the log
                        // argument.
                        Log.d(TAG, "registNwChange> isConnected(false) is changed to " + (isConnected = true));
                    }
                    
                    listener.onChangeCurNwStat(isConnected);
                }
            }
        };
        Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver:" + connectivityActionReceiver);

        // If the old receiver was registered through a different context, this unregister throws
        // and the failure is only logged; the map entry is overwritten anyway.
        BroadcastReceiver oldReceiver = mapBdRecievers.get(listener);
        if (oldReceiver != null) {
            try {
                context.unregisterReceiver(oldReceiver);
            } catch (Exception e) {
                Log.e(TAG, "registNwChange: old receiver unregist failed.");
            }
        }

        // Android unregisters a receiver only through the context that registered it, so callers
        // must pass this same context when unregistering.
        context.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        mapBdRecievers.put(listener, connectivityActionReceiver);
        Log.d(TAG, "registNwChange: listener regist. end");
    }

	/**
	 * Unregisters each stored receiver through the one given context, logging and skipping any
	 * that fail; the map entries are kept.
	 */
	public static void unregistAllNwChange(Context context) {
		Collection<BroadcastReceiver> receivers = mapBdRecievers.values();
		Iterator<BroadcastReceiver> iter = receivers.iterator();
		while (iter.hasNext()) {
			BroadcastReceiver receiver = iter.next();
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.e(TAG, "unregisterAll().");
			}
		}
	}

	public static void unregistNwChange(Context context,
			ConnectionListener listener) {
		// The mapping is removed on unregistering, so a second call finds no receiver and only
		// logs it.
		BroadcastReceiver receiver = mapBdRecievers.remove(listener);
		Log.d(TAG, "unregistNwChange. receiver:" + receiver);
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
				Log.d(TAG, "unregistNwChange: listener unregist.");
			} catch (Exception e) {
				Log.e(TAG, "unregistNwChange().");
			}
		} else {
			Log.e(TAG, "unregistNwChange: listener not regist.");
		}
	}
    
}
