/*
 * Holds fixed values for the auth adapter: HTTP header names and status codes, error codes with
 * their messages, a mapping from API names to server paths, and the SDK version parts that
 * getVersion joins into a dotted string.
 */
package com.linecorp.game.authadapter.android.constant;

import com.linecorp.game.commons.android.shaded.google.common.collect.BiMap;
import com.linecorp.game.commons.android.shaded.google.common.collect.HashBiMap;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AuthAdapterConstants {

  /**
   * HTTP header names, plus the JSON value paired with HTTP_CONTENT_TYPE_KEY.
   */
  public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
  public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
  public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
  public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
  public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

  public static final int HTTP_OK = 200;
  public static final int HTTP_FAIL_INVALID_GAME_TOKEN = 403;

  /**
   * Error codes held as int; the expired-token and user-data codes each have a matching message
   * below.
   */
  public static final int ERROR_NETWORK_UNREACHABLE = 6000;
  public static final int ERROR_CLIENT_INTERNAL = 6001;
  public static final int ERROR_EXPIRED_ACCESS_TOKEN = 0x20200;
  public static final int ERROR_GET_UESR_DEFAULT_DATA = 0x20110;
  public static final String ERROR_MSG_EXPIRED_ACCESS_TOKEN = "The access token was already expired.\n" +
      " You should logout and remove the access token.";
  public static final String ERROR_MSG_GET_UESR_DEFAULT_DATA = "Can not get a userDefaultInfo.\n Please check your network connection and input parameter.";

  /**
   * These are boxed Long values, unlike the int codes above.
   */
  public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
  public static final Long ERROR_INVALID_PARAMETER = 0x20010L;
  public static final Long ERROR_RECEIVED_EMPTY_DATA = 0x20011L;
  public static final Long ERROR_INPUT_EMPTY_DATA = 0x20012L;
  public static final Long ERROR_INVALID_LOGGED_STATE = 0x20013L;

  // SDK version: major.minor.patch.build
  private static final int SDK_MAJOR_VERSION = 0;
  private static final int SDK_MINOR_VERSION = 2;
  private static final int SDK_PATCH_VERSION = 13;
  private static final int SDK_BUILD_VERSION = 41;

  /**
   * Looked up by short API name; as a BiMap it also maps a path back to its name, and putting a
   * path already bound to another name throws IllegalArgumentException.
   */
  public static final BiMap<String, String> apiPath = HashBiMap.create();

  static {
	apiPath.put("merge", "/Merge");
    apiPath.put("verify", "/Verify/login/verify");
    apiPath.put("getProfile", "/Chgw/v1/profile");
    apiPath.put("getFriends", "/Chgw/v1/friends");
    apiPath.put("getChannelFriends", "/Chgw/v1/friends/channel");
    apiPath.put("getScore", "/Ranking/rankingv2/getScore");
    apiPath.put("getScores", "/Ranking/rankingv2/getScores");
    apiPath.put("getRankingMeta", "/Ranking/rankingv2/getMetaInfo");
    apiPath.put("getPrevScores", "/Ranking/rankingv2/getPrevScores");
    // Unlike the other paths, this one ends with a slash.
    apiPath.put("getPresentMeta", "/Present/1.0/metadata/");
    apiPath.put("getPendingCount", "/Present/1.0/pending/count");
    
  }
  public static final long DEFAULT_SERVER_CONNECTION_TIMEOUT = 10000;

  public static final String getVersion() {
	  StringBuffer sbVersion = new StringBuffer();
	  
	  sbVersion.append(SDK_MAJOR_VERSION);
	  sbVersion.append(".");
	  
	  sbVersion.append(SDK_MINOR_VERSION);
	  sbVersion.append(".");
	  
	  sbVersion.append(SDK_PATCH_VERSION);
	  sbVersion.append(".");
	  
	  sbVersion.append(SDK_BUILD_VERSION);
	  return sbVersion.toString();
  }
    
}
