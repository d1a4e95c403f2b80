/*
 * Request codes for activity results handled by the SDK; from(0x00010010), which is 65552, returns
 * BILLING_REQUEST_CODE_FOR_PURCHASE, and unmatched codes return UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreActivityResult implements CodeEnum.WithCode<Integer> {
  WELCOME_VIEW_RET(0x00010000),
  TERMS_RETURN_RET(0x00010001),
  LEAD_LINE_LOGIN_VIEW_RET(0x00010002),
  BILLING_REQUEST_CODE_FOR_PURCHASE(0x00010010),
  UNKNOWN(-1),
  ;

  private final int code;

  private LGCoreActivityResult(int code) {
    this.code = code;
  }

  public static LGCoreActivityResult from(Integer code) {
    return CodeEnum.LGCoreActivityResult.<LGCoreActivityResult, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
