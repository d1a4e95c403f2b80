/*
 * Error messages keyed by their own text, so from() finds a constant only when given the exact
 * message string, with matching case, spaces and punctuation; any other string or null returns
 * UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreErrorMsg implements CodeEnum.WithCode<String> {
  /**
   * Changing a message's text also changes the key that from() uses, so messages carrying the old
   * text would then map to UNKNOWN; each message must also stay distinct, because the shared table
   * keeps only the later constant for a repeated message.
   */
  LGCORE_ERROR_MSG_INTERNAL("Internal error."),
  LGCORE_ERROR_MSG_INIT_1("Initialization fail."),
  LGCORE_ERROR_MSG_INIT_2("Check your properties files and AndroidMenifest.xml."),
  LGCORE_ERROR_MSG_INIT_3("Litmus pattern update fail."),
  LGCORE_ERROR_MSG_INIT_4("Check your properties file."),
  // login
  LGCORE_ERROR_MSG_LOGIN_CANCEL("Login was canceled"),
  LGCORE_ERROR_MSG_INVALID_LOGIN_STATE("Invalid login state for lead line login."),
  /**
   * These login failure messages are upper-case tokens rather than sentences; from("UNKNOWN")
   * returns LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN, not the UNKNOWN constant.
   */
  LGCORE_ERROR_MSG_LOGIN_FAIL_START_LOGIN_ACTIVITY("FAILED_START_LOGIN_ACTIVITY"),
  LGCORE_ERROR_MSG_LOGIN_FAIL_A2A_LOGIN("FAILED_A2A_LOGIN"),
  LGCORE_ERROR_MSG_LOGIN_FAIL_WEB_LOGIN("FAILED_WEB_LOGIN"),
  LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN("UNKNOWN"),
  // litmus
  LGCORE_ERROR_MSG_LITMUS_CHEAT("Detected Cheat."),
  LGCORE_ERROR_MSG_LITMUS_ROOT("Detected Root."),
  LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG("Disagree getting log."),
  LGCORE_ERROR_MSG_LITMUS_MODIFICATION("Detected App modification."),
  LGCORE_ERROR_MSG_LITMUS_BLUESTACKS("Detected BlueStacks."),
  // init
  LGCORE_ERROR_MSG_MAINTENANCE("maintenance"),
  LGCORE_ERROR_MSG_FORCE_UPDATE("force update"),
  LGCORE_ERROR_MSG_REFRESH_APP_INFO("refresh app info."),
  LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL("lan received fail."),
  LGCORE_ERROR_MSG_LAN_NETWORK_ERROR("lan network error."),
  LGCORE_ERROR_MSG_LAN_WHITELIST("lan white list."),
  LGCORE_ERROR_MSG_LAN_UNSUPPORTED_APPID("lan unsupported appId."),
  // core
  LGCORE_ERROR_MSG_INVALID_PARAM("Invalid Parameters."),
  LGCORE_ERROR_MSG_EMPTY_DATA("Input data is empty."),
  LGCORE_ERROR_MSG_INVALID_CMD_ID("Invalid commandId."),
  LGCORE_ERROR_MSG_DUPLICATED_CMD_ID("Duplicated input commandId."),
  // inappbilling
  LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL("Purchase reservation fail."),
  LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM("Invalid input parameter."),
  // login
  LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN("The access token was already expired.\n You should logout and remove the access token."),
  LGCORE_ERROR_MSG_PURCHASE_CAN_NOT_USE_MARKET("Can not use the google play store. Checks your logged account in google play store."),
  LGCORE_ERROR_MSG_PURCHASE_RESERVATION_REFUSAL("This error code indicates the reservation request was denied by the server."),
  LGCORE_ERROR_MSG_NOT_FOUND_GAME_TOKEN("Not found gameToken. Please call getUserDefaultInfo or getAggregatedInfo with the verify option."),
  LGCORE_ERROR_MSG_PURCHASE_INVALID_LOGIN_STATE("Please login first before proceed the InAppPurchase."),
  UNKNOWN(""),
  ;

  private final String msg;

  private LGCoreErrorMsg(String msg) {
    this.msg = msg;
  }

  public static LGCoreErrorMsg from(String msg) {
    return CodeEnum.LGCoreErrorMsg.<LGCoreErrorMsg, String>from(msg);
  }

  /**
   * Returns the message text, which is also the lookup key used by the shared table in CodeEnum.
   */
  public String getCode() {
    return msg;
  }
}
