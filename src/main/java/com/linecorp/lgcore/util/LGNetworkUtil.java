/*
 * Static network helpers: local IP lookup, operator names cached from TelephonyManager, and
 * connectivity checks through a lazily fetched ConnectivityManager. They also keep a registry of
 * CONNECTIVITY_ACTION receivers keyed by listener. When these methods must create a system service
 * themselves they use LGResourceUtil.getContext, so that context has to be available first. All
 * state is static and shared by every caller.
 */
package com.linecorp.lgcore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.linecorp.game.commons.android.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.annotation.Nullable;

public class LGNetworkUtil {
    private static final String TAG = "LGNetworkUtil";

    public interface ConnectionListener {
    	void onChangeCurNetworkState(boolean isNetworkConnected);
    }
    
	/**
	 * Cached after the first lookup and never reset, so later operator changes are not seen.
	 */
	@Nullable
	private static String sNetworkOperatorName;

	@Nullable
	private static String sSimOperator;

	private LGNetworkUtil() {
	}
	
	/**
	 * Walks every address of every interface, so the last non-loopback IPv4 address seen wins. It
	 * returns "N/A" when there is none or when listing interfaces throws SocketException.
	 */
	public static String getLocal4IpAddress()
    {
        String result = "N/A";
        try
        {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
							result = inetAddress.getHostAddress().toString();
							Log.i(TAG, "selected ip :: "+inetAddress.toString());
                    }
                }
            }
        }
        catch(SocketException ex)
        {
            Log.e(TAG, "getLocalIpAddress Exception:"+ex.toString());
        }
        Log.i(TAG, "getLocalIp :: "+result);
        return result;
    }
	
	/**
	 * Same walk as getLocal4IpAddress but without the IPv4 filter, so an IPv6 address can be the
	 * result.
	 */
	public static String getLocalIpAddress()
    {
        String result = "N/A";
        try
        {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress())
                    {
                        result = inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch(SocketException ex)
        {
            Log.e(TAG, "getLocalIpAddress Exception:"+ex.toString());
        }
        Log.i(TAG, "getLocalIp :: "+result);
        return result;
    }

	/**
	 * The first call queries TelephonyManager and caches the result. The fallbacks are
	 * "NoNetworkOp" for a null name and "NoTelephony" when the service is unavailable.
	 */
	public static String getNetworkOperatorName() {
		if (sNetworkOperatorName == null) {
			Context context = LGResourceUtil.getContext();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				sNetworkOperatorName = telephonyManager.getNetworkOperatorName();
				Log.d(TAG, "sNetworkOperatorName:"+sNetworkOperatorName);
				
				if(sNetworkOperatorName == null) {
					sNetworkOperatorName = "NoNetworkOp";
				}
			} else {
				sNetworkOperatorName = "NoTelephony";
			}
		}
		return sNetworkOperatorName;
	}
	
	/**
	 * Cached like the operator name. The value is the SIM's MCC+MNC digits; the fallbacks are
	 * "NoSimOp" and "NoTelephony".
	 */
	public static String getSimOperator() {
		if (sSimOperator == null) {
			Context context = LGResourceUtil.getContext();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				sSimOperator = telephonyManager.getSimOperator();
				Log.d(TAG, "SimOperatorName("+telephonyManager.getSimOperator()+"):"+telephonyManager.getSimOperatorName());
				
				if(sSimOperator == null) {
					sSimOperator = "NoSimOp";
				}
			} else {
				sSimOperator = "NoTelephony";
			}
		}
		return sSimOperator;
	}


	/**
	 * Shared by isNetworkConnected, isWifiConnected and the broadcast receivers; whichever runs
	 * first creates it.
	 */
	@Nullable
	static private ConnectivityManager connectivityMng = null;
	/**
	 * Keyed by listener, so registering the same listener twice replaces the first receiver here
	 * and unregisters it from the context.
	 */
	private static HashMap<ConnectionListener, BroadcastReceiver> mapBdReceivers =
			new HashMap<LGNetworkUtil.ConnectionListener, BroadcastReceiver>();

	/**
	 * Returns true when the active network is connected, or when it is available and still
	 * connecting. It returns false when there is no active network or no ConnectivityManager.
	 */
	public static boolean isNetworkConnected()
	{
		boolean isConnected = false;

		if(connectivityMng == null) {
			Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
			Context context = LGResourceUtil.getContext();
			connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		if (connectivityMng == null) {
			Log.d(TAG, "isNetworkConnected> ConnectivityManager is null");
		} else {
			NetworkInfo info = connectivityMng.getActiveNetworkInfo();
			if (info == null) {
				Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
			} else {
				isConnected = info.isConnected();
				Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: " + info.toString());
				Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: connected="+isConnected);
				if (isConnected && info.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.d(TAG, info.getTypeName() + " - " + info.getSubtypeName());
				} else if (isConnected && info.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.d(TAG, info.getTypeName());
				} else if(info.isAvailable() && info.isConnectedOrConnecting()){
					isConnected = true ;
					Log.d(TAG, "isNetworkConnected> isConnected(false) is changed to "+true);
				}
			}
		}
		return isConnected;
	}

	/**
	 * Looks at the Wi-Fi network specifically, whichever network is active, and returns false when
	 * there is no Wi-Fi network info.
	 */
	public static boolean isWifiConnected() {
		if (connectivityMng == null) {
			Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
			Context context = LGResourceUtil.getContext();
			connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		boolean result = false;
		if (connectivityMng == null) {
			result = false;
		} else {
			NetworkInfo info = connectivityMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info == null) {
				result = false;
			} else {
				result = info.isConnected();
			}
		}
		return result;
	}
	
	/**
	 * Registers a new receiver for connectivity broadcasts. On each broadcast it reports the same
	 * connected-or-connecting rule that isNetworkConnected uses. The new receiver is registered
	 * before any earlier receiver for the same listener is removed.
	 */
	public static void registNwChange(Context context, final ConnectionListener listener) {
		Log.d(TAG, "registNwChange: listener regist. start!");
		
		BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				boolean isConnected = false ;
				
				// Uses the receiver's own context when the shared manager has not been created
				// yet.
				if (connectivityMng == null) {
					connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
				NetworkInfo info = connectivityMng.getActiveNetworkInfo();
				if (info == null) {
					isConnected = false ;
				} else {
					isConnected = info.isConnected();
					if (!isConnected && info.isAvailable() && info.isConnectedOrConnecting()) {
						isConnected = true;
						Log.d(TAG, "registNwChange> isConnected(false) is changed to "+true);
					}
				}
				
				// Called from onReceive, which runs on the main thread for receivers registered
				// this way.
				listener.onChangeCurNetworkState(isConnected);
				// 사용하지 않는다면, unregist해야함.
			}
		};
		
		Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver:"+connectivityActionReceiver);
		context.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// put returns the receiver previously stored for this listener, or null the first time.
		BroadcastReceiver previousReceiver = mapBdReceivers.put(listener, connectivityActionReceiver);
		if (previousReceiver != null) {
			try {
				context.unregisterReceiver(previousReceiver);
			} catch (Exception e) {
				Log.e(TAG, "registNwChange: previous receiver unregist failed.");
			}
		}
		Log.d(TAG, "registNwChange: listener regist. end");
	}
	
	/**
	 * The map entry is removed, so a second call for the same listener logs that it is not
	 * registered.
	 */
	public static void unregistNwChange(Context context, ConnectionListener listener) {
		// The entry is removed before unregistering, so it is gone even if unregisterReceiver
		// throws.
		BroadcastReceiver connectivityActionReceiver = mapBdReceivers.remove(listener);
		
		Log.d(TAG, "unregistNwChange. receiver:"+connectivityActionReceiver);
		if(connectivityActionReceiver != null) {
			try {
				context.unregisterReceiver(connectivityActionReceiver);
				Log.d(TAG, "unregistNwChange: listener unregist.");
			} catch (Exception e) {
				Log.e(TAG, "unregistNwChange().");
			}
		} else {
			Log.e(TAG, "unregistNwChange: listener not regist.");
		}
	}
	
	/**
	 * Clears the map afterwards, so receivers are no longer referenced. Any that are already
	 * unregistered throw and are logged.
	 */
	public static void unregistAllNwChange(Context context) {
		
		for(BroadcastReceiver br: mapBdReceivers.values()){
			try {
				context.unregisterReceiver(br);
			} catch (Exception e) {
				Log.e(TAG, "unregisterAll().");
			}
		}
		// Runs after the loop, whatever the unregister calls did, so the registry is always empty
		// afterwards.
		mapBdReceivers.clear();
	}
}
