/*
 * Holds the ranking SDK's fixed values: its version, HTTP header names, preference keys, the API
 * path table, the default timeout and result codes. getVersion joins the four private version
 * numbers, and apiPath is filled once by a static initializer when the class loads.
 */
package com.linecorp.game.ranking.android.constant;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RankingConstants {
    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 2;
    private static final int SDK_PATCH_VERSION = 5;
    private static final int SDK_BUILD_VERSION = 31;

    public static final String HTTP_LGAPP_USER_TOKEN_KEY = "X-LGAPP-UserToken:";
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
    public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
    public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

    public static final String PREF_RANKING_NAME_KEY = "currentRankingUser";
    public static final String RANKING_FACTOR_KEY = "factor";

    public static final int RANKING_DEFAULT_CACHE_INTERVAL = 30;

    public static final String getVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append(SDK_MAJOR_VERSION).append(".").append(SDK_MINOR_VERSION).append(".").append(SDK_PATCH_VERSION).append(".").append(SDK_BUILD_VERSION);
        return builder.toString();
    }

    /**
     * Maps an operation name to a path relative to the server base URL; looking up any other name
     * returns null from the HashMap.
     */
    public static final Map<String, String> apiPath = new HashMap<String, String>();

    static {
        apiPath.put("setScore", "Ranking/rankingv2/putScore");
        apiPath.put("getScore", "Ranking/rankingv2/getScore");
        apiPath.put("getRankingMetaInfo", "Ranking/rankingv2/getMetaInfo");
        apiPath.put("getSortedScoresData", "Ranking/rankingv2/getScores");
        apiPath.put("getPrevSortedScoresData", "Ranking/rankingv2/getPrevScores");
    }

    /**
     * 10 * 1000L = 10000; the L suffix makes the product a long before it is boxed into a Long.
     */
    public static final Long DEFAULT_SERVER_TIMEOUT = 10 * 1000L;

    // Error and Result related Code.
    public static final Long HTTP_OK = 200L;
    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    /**
     * Ranking-specific codes share the 0x0002 upper half and run from 0x0010 to 0x0013, which is
     * 131088 to 131091 in decimal.
     */
    public static final Long ERROR_INVALID_PARAMETER = 0x00020010L;
    public static final Long ERROR_RECEIVED_EMPTY_RANKING_DATA = 0x00020011L;
    public static final Long ERROR_INVALID_RANKING_DATA_OR_PROFILE_DATA = 0x00020012L;
    public static final Long ERROR_EMPTY_CACHE_DATA = 0x00020013L;
    /**
     * 0x1FFFFFFF is 536870911, far above every other code here.
     */
    public static final Long RESPONSE_DONT_CONTAIN_DATA_FIELD = 0x1FFFFFFFL;
}
