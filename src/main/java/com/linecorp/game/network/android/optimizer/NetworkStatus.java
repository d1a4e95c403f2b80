package com.linecorp.game.network.android.optimizer;

/**
 * The kind of the active network connection, as {@link LgsdkNetwork#getStauts} classifies it.
 */
public enum NetworkStatus {
    NETWORK_TYPE_WIFI,
    NETWORK_TYPE_4G,
    NETWORK_TYPE_3G,
    NETWORK_TYPE_2_5G,
    NETWORK_TYPE_2G,
    NETWORK_TYPE_UNKNOWN
}
