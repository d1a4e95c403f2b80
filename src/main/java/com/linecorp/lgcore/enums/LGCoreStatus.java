/*
 * Status codes grouped in steps of ten by their hex value; from() turns a received code back into
 * a constant, or into UNKNOWN if no constant matches.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreStatus implements CodeEnum.WithCode<Integer> {
  STAT_SUCCESS(0x00000000),
  STAT_FAILURE(0x00000001),

  STAT_LOGIN_CANCEL(0x0000000A),
  STAT_UPDATED_LOGIN_INFO(0x0000000B),
  STAT_INVALID_LOGIN_STATE(0x0000000C),

  /**
   * Groups start at 0x00, 0x0A (10), 0x14 (20) and 0x1E (30); a new code added to a group must not
   * reuse a value, or from() would return only one of the two constants.
   */
  STAT_REFRESH_APP_INFO(0x00000014),
  STAT_MAINTENANCE(0x00000015),
  STAT_FORCE_UPDATE(0x00000016),
  STAT_FINISH_SHOW_NOTIFICATIONS(0x00000017),
  STAT_UNSUPPORTED_LAN_APP_ID(0x00000018),
  STAT_MOVE_TASK_TO_BACK(0x00000019),
  STAT_WHITE_LIST_USER(0x0000001A),


  STAT_NOT_DETECT_CHEATING(0x0000001E),
  STAT_DETECT_ROOTING(0x0000001F),
  STAT_DETECT_CHEATING(0x00000020),
  STAT_USER_DISAGREE_GETTING_LOG(0x00000021),
  STAT_USER_AGREE_GETTING_LOG(0x00000022),
  STAT_LITMUS_INIT_FAIL(0x00000023),
  STAT_DETECT_APP_MODIFICATION(0x00000024),
  STAT_DETECT_BLUESTACKS(0x00000025),
  UNKNOWN(-1),
  ;

  private final int code;

  private LGCoreStatus(int code) {
    this.code = code;
  }

  public static LGCoreStatus from(Integer code) {
    return CodeEnum.LGCoreStatus.<LGCoreStatus, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
