/*
 * A plain holder of the client's description: public fields with no logic and no defaults beyond
 * Java's own (null for the strings, zero for the ints), filled in by whoever builds it.
 */
package com.linecorp.common.android.growthy;

/**
 * The client's description as the server takes it (see DeviceInfos.getClientInfo).
 */
public class GrowthyClientInfo {
    public String sdkVersion;
    public String applicationIdentifier;
    public String applicationVersion;
    public int platformType;
    public String platformVersion;
    public String terminalIdentifier;
    public String deviceName;
    public String countryCode;
    public String languageCode;
    public String mid;
    public int networkStatus;
    public int loginType;
    public String marketCode;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String clientTimestamp;
    public String lineGameSdkVersion;
}
