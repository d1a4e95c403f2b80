/*
 * Classifies the device's active connection into a NetworkStatus value. getStauts asks
 * ConnectivityManager for the active network. Wi-Fi maps directly, mobile connections are graded
 * by getNetworkClass from their telephony subtype, and everything else becomes UNKNOWN. Each
 * outcome is logged under the "Network" tag.
 */
package com.linecorp.game.network.android.optimizer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.linecorp.game.commons.android.Log;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LgsdkNetwork {
    /**
     * Maps a TelephonyManager subtype constant to a generation. LTE alone is 4G. CDMA and IDEN are
     * 2G. UMTS, the HSPA family, the EVDO revisions, EHRPD and HSPAP are 3G. GPRS, EDGE and 1xRTT
     * are 2.5G. Any other value falls to UNKNOWN. For example, an HSPAP subtype yields 3G, which
     * is the one result LgsdkNetOptimizer.start accepts.
     */
    private static NetworkStatus getNetworkClass(final int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                Log.d("Network", "NETWORK_TYPE_4G");
                return NetworkStatus.NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                Log.d("Network", "NETWORK_TYPE_2G");
                return NetworkStatus.NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                Log.d("Network", "NETWORK_TYPE_3G");
                return NetworkStatus.NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                Log.d("Network", "NETWORK_TYPE_2_5G");
                return NetworkStatus.NETWORK_TYPE_2_5G;
            default:
                Log.d("Network", "NETWORK_TYPE_UNKNOWN");
                return NetworkStatus.NETWORK_TYPE_UNKNOWN;
        }
    }

    public static NetworkStatus getStauts(final Context context) {
        // getSystemService may return null, which is handled as UNKNOWN below.
        final ConnectivityManager manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Log.d("Network", "network manager null");
            return NetworkStatus.NETWORK_TYPE_UNKNOWN;
        }
        // null when the device has no active network. Control then skips the switch and reaches
        // the final UNKNOWN return.
        final NetworkInfo info = manager.getActiveNetworkInfo();
        if (null != info) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    Log.d("Network", "WIFI");
                    return NetworkStatus.NETWORK_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return getNetworkClass(info.getSubtype());
                // Types other than Wi-Fi and mobile break out of the switch. They log both the "-
                // 1" line and the "- 2" line below before returning UNKNOWN.
                default:
                    Log.d("Network", "NETWORK_TYPE_UNKNOWN - 1");
                    break;
            }
        }
        Log.d("Network", "NETWORK_TYPE_UNKNOWN - 2");
        return NetworkStatus.NETWORK_TYPE_UNKNOWN;
    }
}
