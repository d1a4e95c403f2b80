/*
 * Numeric command ids grouped by feature; from() maps any id not listed here to UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreCommand implements CodeEnum.WithCode<Integer> {
  // initialize
  CMD_INIT(0x0000000A),
  CMD_INTERNAL_CHECK(0x0000000B),
  // login
  CMD_LOGIN(0x00000064),
  CMD_LEAD_LINE_LOGIN(0x00000065),
  CMD_DEL_AUTH_INFO(0x00000066),
  // litmus
  CMD_LITMUS(0x000000C8),
  // lan
  CMD_LAN(0x0000012C),
  // inappbilling
  CMD_BILLING(0x00000190),
  UNKNOWN(-1),
  ;

  private final int code;

  private LGCoreCommand(int code) {
    this.code = code;
  }

  public static LGCoreCommand from(Integer code) {
    return CodeEnum.LGCoreCommand.<LGCoreCommand, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
