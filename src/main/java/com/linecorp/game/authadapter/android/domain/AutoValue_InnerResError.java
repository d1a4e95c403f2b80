/*
 * Immutable error value pairing an Integer code with a message. Both are required non-null, and
 * equals and hashCode use both fields.
 */
package com.linecorp.game.authadapter.android.domain;

final class AutoValue_InnerResError extends InnerResError {

  private final Integer code;
  private final String msg;

  AutoValue_InnerResError(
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
    return "InnerResError{"
        + "code=" + code + ", "
        + "msg=" + msg
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InnerResError) {
      InnerResError that = (InnerResError) o;
      return (this.code.equals(that.code()))
           && (this.msg.equals(that.msg()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example with code 1: h = 1 becomes 1000003, and XOR with Integer 1's hash of 1 gives
    // 1000002. The msg hash is then mixed the same way.
    int h = 1;
    h *= 1000003;
    h ^= code.hashCode();
    h *= 1000003;
    h ^= msg.hashCode();
    return h;
  }

}
