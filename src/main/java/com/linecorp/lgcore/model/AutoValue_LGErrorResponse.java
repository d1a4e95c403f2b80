/*
 * Immutable error reply of an Integer code and a message, both required; a null in either throws
 * NullPointerException naming that field.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGErrorResponse extends LGErrorResponse {

  private final Integer code;
  private final String msg;

  AutoValue_LGErrorResponse(
      Integer code,
      String msg) {
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    if (msg == null) {
      throw new NullPointerException("Null msg");
    }
    this.msg = msg;
  }

  @Override
  public Integer code() {
    return code;
  }

  @Override
  public String msg() {
    return msg;
  }

  @Override
  public String toString() {
    return "LGErrorResponse{"
        + "code=" + code + ", "
        + "msg=" + msg
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGErrorResponse) {
      LGErrorResponse that = (LGErrorResponse) o;
      // Integer.equals compares values, so equal codes match even when boxed as different objects.
      return (this.code.equals(that.code()))
           && (this.msg.equals(that.msg()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Integer's hash is its value: code 3 gives 1000003 XOR 3 = 1000000 before the message's hash
    // is mixed in.
    int h = 1;
    h *= 1000003;
    h ^= this.code.hashCode();
    h *= 1000003;
    h ^= this.msg.hashCode();
    return h;
  }

}
