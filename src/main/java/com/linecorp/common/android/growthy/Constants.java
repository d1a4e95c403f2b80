/*
 * Holds the attribution SDK's fixed values: version parts, base URLs for three server
 * environments, preference file and key names, launch-tracking query keys, HTTP header names and
 * millisecond time units.
 */
package com.linecorp.common.android.growthy;

/**
 * attribution SDK 를 위한 상수 정보를 담고 있습니다.<br>
 */
@SuppressWarnings("all")
class Constants {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Constants() {}

    static final int BUILD_VERSION = 0;
    static final int PATCH_VERSION = 0;
    static final int MINOR_VERSION = 2;
    static final int MAJOR_VERSION = 1;

    // Program internal data
    static final String OS_TYPE = "2";

    static final String API_URL_SANDBOX = "https://sandbox.collector.example";
    static final String API_URL_ALPHA = "https://staging.collector.example";
    static final String API_URL_REAL = "https://release.collector.example";

    static final String MARKET_CODE_GP = "gp";

    /**
     * Names starting PREF_NAME are preference file names, and those starting PREF_KEY are keys
     * stored inside them.
     */
    static final String PREF_NAME = "SCC_PrefName";
    static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";
    static final String PREF_KEY_LAUNCH_URI = "LaunchURI";
    static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";
    static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";
    static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";
    static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";
    static final String PREF_KEY_USER_STATE = "SCC_UserState";
    static final String PREF_NAME_PLAY = "SCC_Play";


    static final String PRESENT_ADMIN_USER_ID = "admin";

    static final String LAUNCH_TRACK_ID_KEY = "trid";
    static final String LAUNCH_TRACK_TYPE_KEY = "trtype";

    static final int HTTP_OK = 200;

    /**
     * Each unit builds on the one before: a minute is 1000 * 60 = 60000 ms and an hour is 60000 *
     * 60 = 3600000 ms.
     */
    static final long OneSecMilles = 1000L;
    static final long OneMinuteMilles = OneSecMilles * 60;
    static final long OneHourMilles = OneMinuteMilles * 60;

    static final String HEADER_FIELD_APP_ID_V2 = "X-Growthy-App-ID";
    static final String HEADER_FIELD_GROWTHY_UA_V2 = "X-Growthy-UA";

    /**
     * The int parts become text because each is concatenated with the string ".".
     */
    static final String getVersion() {
        // Built from MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION, BUILD_VERSION.
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
    }

}
