/*
 * Litmus status codes numbered 0 to 7, with CLEAR as 0; from(7) returns DETECTED_BLUESTACKS, and
 * an unmatched code such as 8 returns UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGLitmusStatus implements CodeEnum.WithCode<Integer> {
  CLEAR(0x0),
  DETECTED_ROOTING(0x1),
  DETECTED_CHEATING(0x2),
  DISAGREE_GETTING_DATA(0x3),
  AGREE_GETTING_DATA(0x4),
  LITMUS_INITIALIZATION_FAIL(0x5),
  DETECTED_APP_MODIFICATION(0x6),
  DETECTED_BLUESTACKS(0x7),
  UNKNOWN(-1),
  ;

  private final int code;

  private LGLitmusStatus(int code) {
    this.code = code;
  }

  public static LGLitmusStatus from(Integer code) {
    return CodeEnum.LGLitmusStatus.<LGLitmusStatus, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
