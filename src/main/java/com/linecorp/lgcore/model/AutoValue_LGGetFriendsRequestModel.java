/*
 * Immutable pair of two required Integer values, start and display, compared and hashed by value.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGGetFriendsRequestModel extends LGGetFriendsRequestModel {

  private final Integer start;
  private final Integer display;

  AutoValue_LGGetFriendsRequestModel(
      Integer start,
      Integer display) {
    // A null start is reported before display is checked, so only the first null field appears in
    // the message.
    if (start == null) {
      throw new NullPointerException("Null start");
    }
    this.start = start;
    if (display == null) {
      throw new NullPointerException("Null display");
    }
    this.display = display;
  }

  @Override
  public Integer start() {
    return start;
  }

  @Override
  public Integer display() {
    return display;
  }

  @Override
  public String toString() {
    return "LGGetFriendsRequestModel{"
        + "start=" + start + ", "
        + "display=" + display
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGGetFriendsRequestModel) {
      LGGetFriendsRequestModel that = (LGGetFriendsRequestModel) o;
      // Any LGGetFriendsRequestModel with equal values matches, whatever its class.
      return (this.start.equals(that.start()))
           && (this.display.equals(that.display()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The multiply between the two XOR steps spreads start's hash, so field order matters: start 1
    // gives 1000003 XOR 1 = 1000002 before that multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.start.hashCode();
    h *= 1000003;
    h ^= this.display.hashCode();
    return h;
  }

}
