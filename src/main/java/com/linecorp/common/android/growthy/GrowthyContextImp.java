/*
 * Holds the shared state that the Growthy components read through the GrowthyContext interface.
 * That state covers the settings copied from a GrowthyProperty, the current user id and login
 * type, a started flag and the play start time. It also reads and writes three SharedPreferences
 * files: "SCC_PrefName" for the launch URI and install referrer, "SCC_Play" for the finish time
 * and user state, and "SCC_New_Account" for the last account. The constructor picks the collector
 * URI from the phase and builds a ServerCommunicater around this context. It then registers that
 * ServerCommunicater on an Otto bus, so every later post can reach it. Return time works only
 * because saveFinishTimeToLocalCache and getReturnTime compute seconds with the same zone-shifted
 * formula.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class GrowthyContextImp implements GrowthyContext {
    private static final String TAG = GrowthyContextImp.class.getName();

    private String mAppId;
    private String mPhase;
    private String mMarketCode;
    private boolean mOfflineMode;
    private Context mAndroidContext;
    private String mUserId;
    private int mLoginType;

    private Bus mEventBus;
    private ServerCommunicater mServerCommunicator;

    /**
     * Changed only through setStarted; GrowthyManager.start and stop flip it after posting their
     * events.
     */
    private boolean mStarted = false;
    /**
     * Null until setPlayStartTime runs, and getPlayTime treats null as no play time.
     */
    private Calendar mPlayStartTime;

    /**
     * @param context application context
     * @param initParam properties the context is built from
     */
    public GrowthyContextImp(Context context, GrowthyManager.GrowthyProperty initParam) {
        this.mAndroidContext = context;
        // ThreadEnforcer.ANY lets events be posted from any thread, not just the main one.
        this.mEventBus = new Bus(ThreadEnforcer.ANY);

        mAppId = initParam.mAppID;
        mPhase = initParam.mPhase;
        mMarketCode = initParam.mMarketCode;
        mOfflineMode = initParam.mOfflineMode;
        // A missing or empty market code falls back to "gp".
        if (TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        String serverUri = null;
        // The phase is matched case-insensitively, so "REAL" and "real" both pick the release
        // collector. A null or unknown phase reaches the throw, and the context is never built.
        if ("sandbox".equalsIgnoreCase(mPhase)) {
            serverUri = "https://sandbox-collector.example";
        } else if ("alpha".equalsIgnoreCase(mPhase)) {
            serverUri = "https://staging-collector.example";
        } else if ("real".equalsIgnoreCase(mPhase)) {
            serverUri = "https://release-collector.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }

        // The communicator gets this context and is registered at once, so its subscriber methods
        // receive bus events from construction on.
        mServerCommunicator = new ServerCommunicater(serverUri, this);
        mEventBus.register(mServerCommunicator);
    }

    /**
     * Splits on "&" and then on "=", keeping only pairs that have a value. "trid=7&x&trtype=a=b"
     * gives {trid=7, trtype=a}: "x" is dropped and text after a second "=" is cut off. A null
     * query gives an empty map, and a repeated key keeps its last value.
     */
    private static Map<String, String> queryToMap(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            String[] params = query.split("&");

            for (String param : params) {
                String[] val = param.split("=");
                if (val.length > 1) {
                    map.put(val[0], val[1]);
                }
            }
        }
        return map;
    }

    @Override
    public String getAdvertisingIdentifier() {
        return AdvertisingIdHelper.getASIdentifier(getApplicationContext());
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public Context getApplicationContext() {
        return mAndroidContext;
    }

    @Override
    public Bus getEventBus() {
        return mEventBus;
    }

    @Override
    public String getInstallReferrer() {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        // Null when nothing is stored or resetInstallReferrer has removed the key.
        String installReferrer = pref.getString("InstallReferrer", null);
        return installReferrer;
    }

    @Override
    public Uri getLaunchReferrerUri() {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        Uri uri = null;
        String uriString = pref.getString("LaunchURI", null);

        // uri is empty.
        if (TextUtils.isEmpty(uriString)) {
            Log.d(TAG, "Launch Uri does not exist.");
        } else {

            // uri not null and exist.
            uri = Uri.parse(uriString);

            // if uri is null.
            if (uri == null) {
                Log.d(TAG, "Launch Uri is null.");
                resetLaunchUri();
            }
        }

        return uri;
    }

    @Override
    public String getLaunchUriTrackId() {
        String trid = null;

        // A stored URI whose query lacks a non-empty trid is removed, so getLaunchUriTrackType
        // will return null afterwards even if that URI had a trtype.
        Uri uri = getLaunchReferrerUri();
        if (uri != null) {
            Map<String, String> tracKingParams = queryToMap(uri.getQuery());
            trid = tracKingParams.get("trid");

            // if trid is empty.
            if (TextUtils.isEmpty(trid)) {
                resetLaunchUri();
            }
        }

        return trid;
    }

    @Override
    public String getLaunchUriTrackType() {
        String trtype = null;

        // Mirrors getLaunchUriTrackId: a missing or empty trtype removes the stored URI for both
        // getters.
        Uri uri = getLaunchReferrerUri();
        if (uri != null) {
            Map<String, String> tracKingParams = queryToMap(uri.getQuery());
            trtype = tracKingParams.get("trtype");

            // if trtype is empty.
            if (TextUtils.isEmpty(trtype)) {
                resetLaunchUri();
            }
        }

        return trtype;
    }

    @Override
    public int getLoginType() {
        return mLoginType;
    }

    @Override
    public String getMarketCode() {
        return mMarketCode;
    }

    @Override
    public boolean getOfflineMode() {
        return mOfflineMode;
    }

    @Override
    public String getPhase() {
        return mPhase;
    }

    @Override
    public Calendar getPlayStartTime() {
        return mPlayStartTime;
    }

    @Override
    public long getPlayTime() {
        long playTime;

        // Play time is 0 until setPlayStartTime has been called.
        if (mPlayStartTime == null) {
            playTime = 0;
        } else {

            // playTime
            Date nowDate = new Date();
            Calendar instance = Calendar.getInstance();
            instance.setTime(nowDate);

            // Gives whole seconds, truncated. A start of 10:00:00.000 and a now of 10:01:05.900
            // give 65900 / 1000 = 65.
            playTime = (instance.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000;

            Log.d(TAG, "PlayTime is " + playTime + "!!!!");
            // A clock set back, or less than one elapsed second, yields 0.
            if (playTime <= 0) {
                Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + playTime);
                playTime = 0;
            }

            Log.d(TAG, ">>> PlayTime:" + playTime);
        }

        return playTime;
    }

    @Override
    public String getPreviousFinishTime() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        // Returns the zone-shifted seconds string written by saveFinishTimeToLocalCache, or null
        // if none is saved or it was cleared.
        String prevFinishTime = preferences.getString("SCC_FinishTime", null);
        return prevFinishTime;
    }

    @Override
    public String getPreviousNewAccount() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        // Returns "" when no account was ever saved.
        String prevAccount = preferences.getString("SCC_Account", "");
        return prevAccount;
    }

    @Override
    public long getReturnTime() {
        long returnTime = 0;
        String prevFinishTime = getPreviousFinishTime();
        Log.d(TAG, "Stored prevFinishTime : " + prevFinishTime);

        if (prevFinishTime != null) {

            try {
                Date now = new Date();

                Calendar instance = Calendar.getInstance();
                instance.setTime(now);

                // Uses the same zone-shifted seconds as the saved value, so the difference is
                // plain elapsed seconds. A stored 1000 and a now of 1130 give 130 seconds, which
                // integer division turns into 2 minutes.
                int timeGap = (int) ((instance.getTimeInMillis() + instance.getTimeZone().getOffset(instance.getTimeInMillis()))
                        / 1000) - Integer.parseInt(prevFinishTime);
                returnTime = (timeGap / 60);

                Log.d(TAG, "returnTime(min) : " + returnTime);

                // if error time value
                if (returnTime <= 0) {
                    returnTime = 1;
                }
            } catch (Exception e) {
                reset2LocalCachedFinishTime();
            }
        }

        return returnTime;
    }

    @Override
    public ServerCommunicater getServerCommunicater() {
        return mServerCommunicator;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public int getUserState() {
        int userState = 0;

        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        // Returns 0 until setUserState has stored a value.
        userState = preferences.getInt("SCC_UserState", 0);
        return userState;
    }

    @Override
    public boolean isAdvertisingIdentifierEnabled() {
        return AdvertisingIdHelper.getASIdentifierEnabled(getApplicationContext());
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void reset2LocalCachedFinishTime() {
        Log.d(TAG, "is called.");

        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // In SharedPreferences, writing null for a key removes it, so later reads get their
        // default. commit writes synchronously before returning.
        editor.putString("SCC_FinishTime", null);
        editor.commit();

        Log.d(TAG, "is finished.");
    }

    @Override
    public void resetInstallReferrer() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("InstallReferrer", null);
        editor.commit();
    }

    @Override
    public void resetLaunchUri() {
        Log.d(TAG, "is called.");

        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LaunchURI", null);
        editor.commit();

        Log.d(TAG, "is finished.");
    }

    @Override
    public void saveCurrentNewAccount() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null user id removes the entry, and getPreviousNewAccount then returns "".
        editor.putString("SCC_Account", getUserId());
        editor.commit();
    }

    @Override
    public void saveFinishTimeToLocalCache() {
        Log.d(TAG, "is called.");

        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // time
        Date now = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(now);
        DateFormat df = DateFormat.getInstance();
        // Takes UTC milliseconds plus the zone offset at that instant, in whole seconds, and
        // stores them as a decimal string that getReturnTime reads with Integer.parseInt. The
        // DateFormat is used only for the log lines.
        int cutedTime = (int) ((instance.getTimeInMillis() + instance.getTimeZone().getOffset(instance.getTimeInMillis())) / 1000);
        editor.putString("SCC_FinishTime", String.valueOf(cutedTime));
        Log.d(TAG, "save finish time : " + cutedTime + ", formatted:" + df.format(instance.getTime()));
        editor.commit();
        Log.d(TAG, "save finish time : " + df.format(instance.getTime()));

        Log.d(TAG, "is finished.");
    }

    @Override
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    @Override
    public void setApplicationContext(Context applicationContext) {
        // GrowthyManager replaces this on every getInstance call, and all preference reads and
        // writes use whichever context is current.
        this.mAndroidContext = applicationContext;
    }

    @Override
    public void setLoginType(int loginType) {
        this.mLoginType = loginType;
    }

    @Override
    public void setMarketCode(String marketCode) {
        this.mMarketCode = marketCode;
    }

    @Override
    public void setOfflineMode(boolean offlineMode) {
        this.mOfflineMode = offlineMode;
    }

    @Override
    public void setPhase(String phase) {
        this.mPhase = phase;
    }

    @Override
    public void setPlayStartTime() {
        // The Calendar is created once and reused; each call moves the start to now and restarts
        // the getPlayTime count.
        if (mPlayStartTime == null) {
            mPlayStartTime = Calendar.getInstance();
        }

        Date now = new Date();
        mPlayStartTime.setTime(now);

        Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));
    }

    @Override
    public void setServerCommunicater(ServerCommunicater serverCommunicater) {
        this.mServerCommunicator = serverCommunicater;
    }

    @Override
    public void setStarted(boolean started) {
        this.mStarted = started;
    }

    @Override
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public void setUserState(int userState) {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SCC_UserState", userState);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getUserState sees the new value immediately.
        editor.apply();
    }
}
