/*
 * Reacts to connectivity broadcasts. Connected events are only logged, and the very first one is
 * skipped. A lost connection is checked against the active network and the controller status;
 * unless that shows an existing connection, the lookup or push connection is dropped and a
 * reconnect is scheduled.
 */
package com.nhn.nni.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIPreferences;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{
    // the first connected event is ignored
    private boolean initializeEvent = false;
    
    public NetworkConnectivityReceiver()
    {
    	initializeEvent = false;
    }
    
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // A broadcast without network info is ignored entirely.
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        String networkStatus = "noConnect";

        if (networkInfo != null)
        {
            if (networkInfo.isConnected() && networkInfo.isAvailable())
            {
                // The first connected event only sets the flag; later ones only log the network
                // type, and the status string is used for nothing else.
                if ( !initializeEvent ) {
                	initializeEvent = true;
                }
                else {
                	Logger.d("NetworkConnectivityReceiver.onReceive() network info = " + networkInfo.toString());
                    switch (networkInfo.getType())
                    {
                    case ConnectivityManager.TYPE_MOBILE:
                        networkStatus = "3G";
                        
                        Logger.d(NNINetworkController.getInstance().getCurrentBatteryLevel() + "Available to " + networkStatus);
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkStatus = "WIFI";
                
                        Logger.d(NNINetworkController.getInstance().getCurrentBatteryLevel() + "Available to " + networkStatus);
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        networkStatus = "WiMax";
                
                        Logger.d(NNINetworkController.getInstance().getCurrentBatteryLevel() + "Available to " + networkStatus);
                        break;
                    }
                }
            }
            else
            {
            	// double-check the active network before treating this as a disconnect
                ConnectivityManager connManager = (ConnectivityManager) NNINetworkController.getInstance().getServiceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // The broadcast may describe a network other than the active one, so a
                // still-connected active network is checked before tearing anything down.
                NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
	                if (activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
	                	int status = NNINetworkController.getInstance().getCurrentNetworkStatus();
	                	// Per the socket channel's logs, 8 and 2 are the connected lookup and push
	                	// states; if any of these four statuses is current, the event is ignored.
	                	if (status == 8 || status == 2 
                				|| status == 7 || status == 9) {
	                		Logger.d("NetworkConnectivityReceiver.onReceive(): already connected");
	                		return;
	                	}
	                }
                }
                
                Logger.i("NetworkConnectivityReceiver.onReceive(): " + NNINetworkController.getInstance().getCurrentBatteryLevel() + String.format("networkInfo.isConnected()->%b, networkInfo.isAvailable()->%b", networkInfo.isConnected(),networkInfo.isAvailable()));
            	
            	NNINetworkController networkController = NNINetworkController.getInstance();
            	// Outside lookup state the lookup connection is dropped and backoff is reset and
            	// rescheduled; otherwise the push connection is dropped, a retry is set for 10
            	// seconds (10 * 1000 ms) and crsTime is zeroed.
            	if (!NNIConnectedData.getInstance().isLookup()) {
            		networkController.disconnectLookupServer();

                    NNIPreferences.resetBackoff(context);
                    networkController.scheduleBackoff();
            	} else {
            		networkController.disconnectNPushServer();
            		
            		NNINetworkController.getInstance().setRetryConnectAlarmManager(10 * 1000L);
            		networkController.crsTime = 0;
            	}
            	
            }
        }
    }
}
