/*
 * Wraps HTTP status codes; from(200) returns OK, and every other code, including null, returns
 * UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum HttpStatus implements CodeEnum.WithCode<Integer> {
  OK(200),
  UNKNOWN(-1),
  ;

  private final int code;

  private HttpStatus(int code) {
    this.code = code;
  }

  public static HttpStatus from(Integer code) {
    return CodeEnum.HttpStatus.<HttpStatus, Integer>from(code);
  }

  public Integer getCode() {
    return code;
  }
}
