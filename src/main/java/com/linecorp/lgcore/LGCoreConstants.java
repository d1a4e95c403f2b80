/*
 * Gathers the SDK's shared constants: version parts, HTTP header names, billing keys and URL path
 * pieces, log-server settings, cache key names, and notice, push, board and timeout settings.
 * getVersion joins the four version numbers into a dotted string, which LGCoreApplication.onCreate
 * logs. The locale fields are filled once, from LanguageUtil, when the class is first initialized.
 * Several fields are public and non-final, so any code can reassign them at run time, and readers
 * see the last value assigned.
 */
package com.linecorp.lgcore;

import jp.quatenex.common.android.notice.util.LanguageUtil;

/**
 * sdk const value instance.
 *
 * @defgroup LGCore
 */
public class LGCoreConstants {
	
	/**
	 * LINE GAME SDK CurrentVersion
	 */
	public static final int MAJOR_VERSION = 0;
	public static final int MINOR_VERSION = 7;
	public static final int PATCH_VERSION = 3;
	public static final int BUILD_VERSION = 164; 

	/**
	 * Get SDK Version
	 */
	public static final String getVersion(){
		return "" + MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION; 
	}
	
	/**
	 * HTTP stuff. Common http header, value types.
	 */
	public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
	public static final String HTTP_TRIDENT_APPID_KEY = "X-Linegame-AppId";
	public static final String HTTP_TRIDENT_DEVICEID_KEY = "X-Linegame-DeviceId";
	public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
	public static final String HTTP_CONTENT_TYPE_BILLING_VALUE = "application/x-www-form-urlencoded";

	/**
	 * billing reservation related stuff.
	 */
	public static final String BILLING_PROXY_URL_KEY = "proxyUrl";
	public static final String BILLING_GW_URL_KEY = "billingGWUrl";
	public static final String BILLING_GAMETOKEN_KEY = "billingGameToken";
	public static final String BILLING_GOOGLE_PRODUCT_INFO_KEY = "googleProductInfo";
	public static final String BILLING_RESERVATION_ORDER_ID_KEY = "reservationOrderId";
	public static final String BILLING_RESERVATION_STATUS_KEY = "reservationStatus";

	/**
	 * Each path fragment starts with a slash, so it can be appended directly to a base URL without
	 * adding a separator.
	 */
	public static final String BILLING_PROXY_RESERVATION_TAIL = "/BGW/purchase";
	public static final String BILLING_GW_CONFIRM_TAIL = "/confirm";
	public static final String BILLING_GW_SET_FAIL_LOG_TAIL = "/register/log";
	public static final String BILLING_GW_CONFIRM_HEAD = "/purchase";
	public static final String BILLING_GW_SERVICEURL = "http://127.0.0.1/shopMock/ok";
	public static final String BILLING_GW_SERVICEURL_PASS = "Y";
	public static final String BILLING_STORE_CODE_VALUE = "GOOGLE";
	/**
	 * Appending this to a whole amount such as "100" yields "100.00".
	 */
	public static final String BILLING_DECIMAL_POINT_VALUE = ".00";
	public static final String BILLING_SHOP_NAME = "SHOP_GOOGLE";
	/**
	 * Appending this to an id such as "abc" yields "abc_GG".
	 */
	public static final String BILLING_CPID_TAIL = "_GG";

	/**
	 * nelo related stuff.
	 */
	public static final String NELO_CUSTOM_FIELD_KEY = "StabilityCode";
	/**
	 * Host and port are kept in separate fields; the host string carries no scheme or port.
	 */
	public static final String NELO_SERVER_URL = "logs-collect.example";
	public static final int NELO_SERVER_PORT = 10006;

	/**
	 * cache related key value.
	 */
	public static class CacheKeys {
		// service data keys for caches.
		public final static String GET_MY_PROFILE = "MyProfile";
		/**
		 * All fourteen key strings are distinct, so each one names a separate cache entry; a new
		 * key must not reuse an existing string.
		 */
		public final static String GET_MY_FRIENDS = "MyFriends";
		public final static String GET_MY_GAME_FRIENDS = "MyGameFriends";
		public final static String GET_PROFILES = "AnyProfiles";
		public final static String LOGIN_DATA = "LoginInfo";
		public final static String RANKING_GETSCORES = "RankingGetScores";
		public final static String RANKING_MYSCORE = "RankingMyscore";
		public final static String LAZY_PROFILE_LOADING_DATA = "LazyProfile";
		public final static String PRESENT_COUNT = "PresentCount";
		public final static String PRESENT_EXCLUSION_WINDOW = "PresentExclusionWindow";
		public final static String PRESENT_LIST = "PresentList";
		public final static String PRESENT_METADATA = "PresentMetadata";
		public final static String PRESENT_ACCEPT = "PresentAccept";
		public final static String PRESENT_SEND = "PresentSend";
	}

	/**
	 * Both values are read from LanguageUtil once, during class initialization, so a later change
	 * of device locale is not seen unless code reassigns these public fields.
	 */
	public static String countryCode = LanguageUtil.getCountryCode();
	public static String languageCode = LanguageUtil.getLanguageCode();

	// for notice api
	public static String toChannelId = "YOUR_CHANNEL_ID";
	public static String eventType = "137299299800026303";
	public static String defaultLanguageCode = "en";
	public static String defaultMarketCode = "googleplay";

	// for push
	public static String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	public static String PUSH_TYPE = "gcm";

	public static final boolean BOARD_INCLUDE_BODY = false;
	public static final long BOARD_CACHE_INTERVAL = 30;
	public static final long BOARD_LIST_SIZE = 20;
	public static final boolean BOARD_PC_VIEW = false;
	public static final int BOARD_NEW_MARK_TERM = 3; // new까지 유지되는 기간 (day)

	// lgcore
	public static int LGCORE_CONNECTION_TIMEOUT = 10000;
	/**
	 * The async wait timeout (3000) is shorter than the connection timeout (10000); both are
	 * non-final, so any code may change them.
	 */
	public static int LGCORE_ASYNC_WAIT_TIMEOUT = 3000;
}
