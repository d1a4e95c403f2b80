package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point and process-wide singleton. It posts SDK events to the bus and decides which
 * manager, online or offline, receives them.
 */
public class GrowthyManager {
    public static final String BEFORE_LOGIN_USER_ID = "";
    private static final String TAG = GrowthyManager.class.getName();

    private static final Object sInstanceLock = new Object();
    private static GrowthyManager sInstance = null;

    private GrowthyContext mContext;

    private GrowthyOnlineManager mOnlineManager = null;
    private GrowthyOfflineManager mOfflineManager = null;

    private GrowthyManager(Context context) {
        this(context, null);
    }

    private GrowthyManager(Context context, GrowthyProperty initParam) {
        Log.d(TAG, "is called.");

        // Explicit properties take precedence. Otherwise growthy.properties is read from assets,
        // and a missing file or missing required key aborts startup.
        GrowthyProperty property = (initParam == null ? loadProperties(context.getAssets()) : initParam);
        setLogLevel(property.mLogLevel);

        Log.d(TAG, "-------------------");
        Log.d(TAG, "appId :       " + property.mAppID);
        Log.d(TAG, "phase :       " + property.mPhase);
        Log.d(TAG, "market.code : " + property.mMarketCode);
        Log.d(TAG, "log.level :   " + property.mLogLevel);
        Log.d(TAG, "offlineMode:  " + property.mOfflineMode);
        Log.d(TAG, "-------------------");

        mContext = new GrowthyContextImp(context, property);
        if (property.mEndPoint != null) {
            setEndPoint(property.mEndPoint);
        }
        mOnlineManager = new GrowthyOnlineManager(mContext);
        mOfflineManager = new GrowthyOfflineManager(mContext);

        Log.d(TAG, "registering agents to event bus...");

        // Only one of the two managers is registered at a time. setOfflineMode swaps them, so a
        // mode change keeps exactly one of them listening.
        if (mContext.getOfflineMode()) {
            mContext.getEventBus().register(mOfflineManager);
        } else {
            mContext.getEventBus().register(mOnlineManager);
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * get GrowthyManager singleton instance.
     *
     * @return instance of GrowthyManager
     */
    public static final GrowthyManager getInstance() {
        Log.d(TAG, "is called.");
        // Returns null until one of the Context overloads has created the instance.
        synchronized (sInstanceLock) {
            Log.d(TAG, "is finished.");
            Log.d(TAG, sInstance != null ? sInstance.toString() : "null");
            return sInstance;
        }
    }

    /**
     * get GrowthyManager singleton instance. <BEFORE_LOGIN, BEFORE_LOGIN_USER_ID> will be set as default.
     *
     * @param context     application context
     * @return instance of GrowthyManager
     */
    public static final GrowthyManager getInstance(Context context) {
        return getInstance(context, BEFORE_LOGIN_USER_ID, LoginType.BEFORE_LOGIN.getValue());
    }

    /**
     * get GrowthyManager singleton instance.
     *
     * @param context     application context
     * @param userId      user ID, default is BEFORE_LOGIN_USER_ID
     * @param loginType   login type
     * @return instance of GrowthyManager
     *
     * @see GrowthyManager#getInstance(Context, String, LoginType)
     */
    public static final GrowthyManager getInstance(Context context, String userId, int loginType) {
        return getInstance(context, userId, loginType, null);
    }

    /**
     * get GrowthyManager singleton instance.
     *
     * @param context     application context
     * @param userId      user ID, default is BEFORE_LOGIN_USER_ID
     * @param loginType   login type
     * @param initParam   properties used instead of growthy.properties, or null
     * @return instance of GrowthyManager
     *
     * @see GrowthyManager#getInstance(Context, String, LoginType)
     */
    public static final GrowthyManager getInstance(Context context, String userId, int loginType, GrowthyProperty initParam) {
        // The log level is applied first so the log lines below already follow it. That is only
        // possible when explicit properties are given, because the file has not been read yet.
        if (initParam != null) {
            setLogLevel(initParam.mLogLevel);
        }

        Log.d(TAG, "is called.");
        Log.i(TAG, "version:" + Constants.getVersion());

        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (userId == null) {
            throw new IllegalArgumentException("userID is null.");
        }

        Context applicationContext = context.getApplicationContext();

        synchronized (sInstanceLock) {
            // initParam only matters on the first call. Later calls reuse the existing instance
            // and ignore it.
            if (sInstance == null) {
                if (initParam == null) {
                    sInstance = new GrowthyManager(applicationContext);
                } else {
                    sInstance = new GrowthyManager(applicationContext, initParam);
                }
            }

            GrowthyManager growthyManager = sInstance;
            // Each call overwrites the context, user and login type and posts a user-changed
            // event, even when the instance already exists.
            growthyManager.setGrowthyManagerInfo(applicationContext, userId, loginType);
            Log.d(TAG, "is finished.");

            return growthyManager;
        }
    }

    /**
     * get GrowthyManager singleton instance.
     *
     * @param context     application context
     * @param userId      user ID, default is BEFORE_LOGIN_USER_ID
     * @param loginType   login type
     * @return instance of GrowthyManager
     */
    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType) {
        // A null loginType throws NullPointerException here.
        return getInstance(context, userId, loginType.getValue(), null);
    }

    /**
     * get GrowthyManager singleton instance.
     *
     * @param context     application context
     * @param userId      user ID, default is BEFORE_LOGIN_USER_ID
     * @param loginType   login type
     * @param initParam   properties used instead of growthy.properties, or null
     * @return instance of GrowthyManager
     */
    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType, GrowthyProperty initParam) {
        return getInstance(context, userId, loginType.getValue(), initParam);
    }

    private String getProperty(Properties prop, String key, boolean mandatory) {

        String value = prop.getProperty(key);
        // Only null counts as missing; an empty value passes.
        if (mandatory && value == null) {
            throw new IllegalStateException("Not Found \"" + key + "\" in growthy.properties");
        }

        return value;
    }

    /*
     * load properties from assets.
     *
     * @param am asset manager
     *
     * @return GrowthyProperty
     */
    private GrowthyProperty loadProperties(AssetManager am) {
        Log.d(TAG, "is called.");

        Properties pro = new Properties();
        InputStream is = null;
        try {
            is = am.open("growthy.properties");
            pro.load(is);
        } catch (Exception e) {
            throw new IllegalStateException("Not Found growthy.properties");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.d(TAG, "cannot close growthy.properties");
                }
            }
        }

        String appIdStr = getProperty(pro, "appId", true);

        String logLevelStr = getProperty(pro, "log.level", false);
        String phaseStr = getProperty(pro, "phase", true);
        String marketCodeStr = getProperty(pro, "market.code", false);
        boolean offlineMode = false;
        try {
            // parseBoolean treats null or any text other than "true" (in any case) as false.
            offlineMode = Boolean.parseBoolean(getProperty(pro, "offlineMode", false));
        } catch (Exception e) {
            Log.d(TAG, "cannot parse offline mode");
        }
        GrowthyProperty property = new GrowthyProperty(appIdStr, logLevelStr, phaseStr, marketCodeStr, offlineMode);
        // The collector's address for this phase, in place of the built-in one, when it is set.
        property.mEndPoint = getProperty(pro, "endpoint", false);
        Log.d(TAG, "is finished.");
        return property;
    }

    /**
     * Save Launch URI in SharedPreferences.
     *
     * @param context   application context
     * @param launchUri meaning : AndroidManifest.xml data value
     */
    public static void saveLaunchUri(Context context, Uri launchUri) {
        Log.d(TAG, "is called.");

        // A null URI leaves any stored launch URI unchanged.
        if (launchUri == null) {
            Log.d(TAG, "Uri is null.");
        } else {
            SharedPreferences preferences = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The file and key match what GrowthyContextImp reads and clears.
            editor.putString("LaunchURI", launchUri.toString());
            editor.commit();
            Log.d(TAG, "Save launch uri in SharedPreferences");
            Log.d(TAG, "is finished.");
        }
    }

    /**
     * set context, userId, loginType
     */
    private void setGrowthyManagerInfo(Context context, String userId, int loginType) {
        Log.d(TAG, "is called.");

        mContext.setApplicationContext(context);
        mContext.setUserId(userId);
        mContext.setLoginType(loginType);
        mContext.getEventBus().post(new GrowthyUserChangedEvent());

        Log.d(TAG, "is finished.");
    }

    private static void setLogLevel(String logLevel) {
        Log.d(TAG, "is called.");
        if (logLevel != null) {
            android.util.Log.i(TAG, "Set logLevel : " + logLevel);

            // Names must match exactly and in upper case. "NONE" turns logging off; an unknown
            // value leaves the current logging level as it is.
            if ("HIGH".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.DEBUG);
            } else if ("MIDDLE".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.INFO);
            } else if ("LOW".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.ERROR);
            } else if ("NONE".equals(logLevel)) {
                Log.setLoggingLevel(Log.NONE);
                android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel : " + logLevel);
            } else {
                android.util.Log.i(TAG, "Please set NONE ,LOW, MIDDLE or HIGH.");
            }
        }
    }

    /**
     * Sends stored all events on queue immediately.
     */
    public void flushAllEvents() {
        mContext.getEventBus().post(new GrowthyFlushAllEvent());
    }

    /**
     * Sends stored GrowthyCustomEvent on queue immediately.
     */
    public void flushCustomEvents() {
        mContext.getEventBus().post(new GrowthyFlushCustomEvent());
    }

    /**
     * Sends stored GrowthyPresentReceivedEvent on queue immediately.
     */
    public void flushPresentReceivedEvents() {
        mContext.getEventBus().post(new GrowthyFlushPresentReceivedEvent());
    }

    /**
     * Sends stored GrowthyPresentSentEvent on queue immediately.
     */
    public void flushPresentSentEvents() {
        mContext.getEventBus().post(new GrowthyFlushPresentSentEvent());
    }

    /**
     * Sends stored GrowthySequentialEvent on queue immediately.
     */
    public void flushSequentialEvents() {
        mContext.getEventBus().post(new GrowthyFlushSequentialEvent());
    }

    /**
     * Get endpoint(IP) of growthy server
     *
     * @return null if not initialized yet
     */
    public String getEndPoint() {
        String result = null;

        // isInitialized is true for any existing instance, because mContext is set in the
        // constructor.
        if (isInitialized() == false) {
            Log.d(TAG, "getEndPoint: not initialized yet -> return null.");
        } else {
            ServerCommunicater serverCommunicater = mContext.getServerCommunicater();
            result = serverCommunicater.getServerIP();
        }

        return result;
    }

    /**
     * Get the GrowthyClientInfo of current logged user.
     */
    public GrowthyClientInfo getGrowthyClientInfo() {
        Log.d(TAG, "getGrowthyClientInfo.");
        GrowthyClientInfo clientInfo = DeviceInfos.getClientInfo(mContext.getApplicationContext(), mContext.getAppId(), UUIDManager.get(mContext.getApplicationContext()), mContext.getUserId(), mContext.getLoginType(),
                mContext.getMarketCode());
        return clientInfo;
    }

    /**
     * check offline mode if app is online or offline mode
     *
     * @return false -> online mode, true -> offline mode
     */
    public boolean getOfflineMode() {
        return this.mContext.getOfflineMode();
    }

    /**
     * check the userState
     *
     * @return stored user state, 0 if not initialized
     */
    public int getUserState() {
        int userState = 0;

        if (isInitialized() == true) {
            userState = mContext.getUserState();
        }

        return userState;
    }

    /**
     * check if stopped
     *
     * @return true if not started
     */
    public boolean isForceStop() {
        return !mContext.isStarted();
    }

    /**
     * Check if instance has been already created, and initialized.
     *
     * @return true if this object has been initialized.
     */
    public boolean isInitialized() {
        return (mContext != null);
    }

    /**
     * Send the user profile.
     *
     * @param jsonStr   profile information to send
     * @param overwrite a flag to overwrite existing profile information or not
     */
    public void sendProfile(String jsonStr, boolean overwrite) {
        JSONObject jsonObj = null;
        // Empty or null text sends an empty profile. Text that is not valid JSON is logged and
        // nothing is sent.
        if (TextUtils.isEmpty(jsonStr)) {
            jsonObj = new JSONObject();
        } else {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
                return;
            }
        }
        sendProfile(jsonObj, overwrite);
    }

    /**
     * Send the user profile.
     *
     * @param jsonObj   profile object to send
     * @param overwrite a flag to overwrite existing profile information or not
     */
    public void sendProfile(JSONObject jsonObj, boolean overwrite) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        mContext.getEventBus().post(new GrowthyProfileEvent(jsonObj, overwrite));
    }

    /**
     * Set endpoint(IP) of built in server.
     */
    public void setEndPoint(String endPoint) {
        Log.d(TAG, "setEndPoint: " + endPoint);

        if (isInitialized() == true) {
            ServerCommunicater serverCommunicater = mContext.getServerCommunicater();

            serverCommunicater.setServerIP(endPoint);
        }
    }

    /**
     * manually sets the offline mode
     *
     * @param offlineMode true means offline mode, false means online mode
     */
    public void setOfflineMode(boolean offlineMode) {
        Log.d(TAG, "setOfflineMode: " + offlineMode);

        boolean originalOfflineMode = mContext.getOfflineMode();
        // Nothing happens when the mode is unchanged. Otherwise "will change" is posted while the
        // old manager is still registered, and "changed" is posted after the new one is
        // registered.
        if (originalOfflineMode != offlineMode) {
            mContext.getEventBus().post(new GrowthyOfflineModeWillChangeEvent(offlineMode));

            mContext.setOfflineMode(offlineMode);
            if (offlineMode == true) {
                mContext.getEventBus().unregister(mOnlineManager);
                mContext.getEventBus().register(mOfflineManager);
            } else {
                mContext.getEventBus().unregister(mOfflineManager);
                mContext.getEventBus().register(mOnlineManager);
            }

            mContext.getEventBus().post(new GrowthyOfflineModeChangedEvent(offlineMode));
        }
    }

    /**
     * set the user state
     *
     * @param userState user state to store
     */
    public void setUserState(int userState) {
        if (isInitialized() == true) {
            mContext.setUserState(userState);
        }
    }

    /**
     * It allows growthy sdk to resume from stop state.
     */
    public void start() {
        // Guarded so that repeated calls post only one start event. The same applies to stop.
        if (!mContext.isStarted()) {
            mContext.getEventBus().post(new GrowthyStartEvent());
            mContext.setStarted(true);
        }
    }

    /**
     * It stops growthy sdk.
     */
    public void stop() {
        if (mContext.isStarted()) {
            mContext.getEventBus().post(new GrowthyStopEvent());
            mContext.setStarted(false);
        }
    }

    /**
     * Track custom client event to server.
     *
     * @param eventName  name of event
     * @param jsonString event parameters to track
     */
    public void trackCustomEvent(String eventName, String jsonString) {
        JSONObject jsonObj = null;
        if (TextUtils.isEmpty(jsonString)) {
            jsonObj = new JSONObject();
        } else {
            try {
                jsonObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
                return;
            }
        }
        trackCustomEvent(eventName, jsonObj);
    }

    /**
     * Track custom client event to server.
     *
     * @param eventName event name to track
     * @param jsonObj   event parameters to track
     */
    public void trackCustomEvent(String eventName, JSONObject jsonObj) {
        // An empty event name is dropped silently, and null parameters become an empty object.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }

        mContext.getEventBus().post(new GrowthyCustomEvent(eventName, jsonObj));
    }

    public void trackPresentReceivedEventFromAdmin(String presentCode, String presentName) {
        mContext.getEventBus().post(new GrowthyPresentReceivedEvent("admin", mContext.getUserId(), PresentType.ADMIN, presentCode, presentName));
    }

    public void trackPresentReceivedEventFromUser(String senderId, String presentCode, String presentName) {
        mContext.getEventBus().post(new GrowthyPresentReceivedEvent(senderId, mContext.getUserId(), PresentType.USER, presentCode, presentName));
    }

    public void trackPresentSentEvent(String receiverId, String presentCode, String presentName) {
        mContext.getEventBus().post(new GrowthyPresentSentEvent(mContext.getUserId(), receiverId, PresentType.USER, presentCode, presentName));
    }

    public void trackSequentialEvent(String sequenceName, String sequenceStep) {
        trackSequentialEvent(sequenceName, sequenceStep, null);
    }

    /**
     * Track sequential client event to server.
     *
     * @param sequenceName  sequence name to track
     * @param sequenceStep  sequence step to track
     * @param additionalMap additional parameters to track. It can be null.
     */
    public void trackSequentialEvent(String sequenceName, String sequenceStep, Map<String, String> additionalMap) {
        mContext.getEventBus().post(new GrowthySequentialEvent(sequenceName, sequenceStep, mContext.getUserState(), additionalMap));
    }

    public static class GrowthyProperty {
        public String mAppID;
        public String mLogLevel;
        public String mPhase;
        public String mMarketCode;
        public boolean mOfflineMode;
        public String mEndPoint;

        public GrowthyProperty(String appId, String logLevel, String phase, String marketCode, boolean isOfflineMode) {
            mAppID = appId;
            mLogLevel = logLevel;
            mPhase = phase;
            mMarketCode = marketCode;
            mOfflineMode = isOfflineMode;
        }
    }

    public enum LoginType {
        /**
         * The numeric values are what gets passed on. Keep them unchanged when adding entries.
         */
        LINE_LOGIN(0), GUEST_LOGIN(1), OTHER_LOGIN(2), BEFORE_LOGIN(3), FACEBOOK_LOGIN(4), NAVER_LOGIN(5), GAMECENTER_LOGIN(6), GOOGLE_LOGIN(7);
        private int value;

        private LoginType(int intValue) {
            value = intValue;
        }

        public int getValue() {
            return value;
        }
    }
}
