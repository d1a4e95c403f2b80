/*
 * Declares the state that callers read and write through one shared object: app ID, user ID, user
 * state, login type, market code, phase, the Android application context, an Otto event bus and
 * the ServerCommunicater. It also covers session timing (play start, play time, return time,
 * previous finish time), install referrer and launch URI tracking data, advertising identifier,
 * offline mode and the started flag. Besides getters and setters, it offers reset calls for
 * referrer and launch URI data and save calls for finish time and the new-account value.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.Uri;

import com.squareup.otto.Bus;

import java.util.Calendar;

/**
 * コンテキストのインタフェース<br>
 * 
 */
interface GrowthyContext {

    String getAdvertisingIdentifier();

    String getAppId();

    Context getApplicationContext();

    Bus getEventBus();

    String getInstallReferrer();
    
    Uri getLaunchReferrerUri();

    String getLaunchUriTrackId();

    String getLaunchUriTrackType();

    int getLoginType();

    String getMarketCode();

    boolean getOfflineMode();

    String getPhase();

    long getPlayTime();

    Calendar getPlayStartTime();
    
    String getPreviousFinishTime();

    String getPreviousNewAccount();

    long getReturnTime();

    ServerCommunicater getServerCommunicater();

    String getUserId();

    int getUserState();

    boolean isAdvertisingIdentifierEnabled();

    boolean isStarted();

    void reset2LocalCachedFinishTime();

    void resetInstallReferrer();

    void resetLaunchUri();

    void saveCurrentNewAccount();

    void saveFinishTimeToLocalCache();

    void setAppId(String appId);

    void setApplicationContext(Context context);

    void setLoginType(int loginType);

    void setMarketCode(String marketCode);

    void setOfflineMode(boolean isOffline);

    void setPhase(String phase);

    void setPlayStartTime();

    void setServerCommunicater(ServerCommunicater serverCommunicater);

    void setStarted(boolean started);

    void setUserId(String userId);

    void setUserState(int userState);
}
