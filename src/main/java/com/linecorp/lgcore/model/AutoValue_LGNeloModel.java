/*
 * An immutable log record of level, error code, location, message and stability value. All five
 * fields are required, and equals and hashCode both use exactly these five, in declaration order.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGNeloModel extends LGNeloModel {

  private final Integer logLevel;
  private final String errorCode;
  private final String location;
  private final String message;
  private final String stabilityValue;

  AutoValue_LGNeloModel(
      Integer logLevel,
      String errorCode,
      String location,
      String message,
      String stabilityValue) {
    // The checks run in parameter order, so with both logLevel and message null the exception says
    // "Null logLevel"; the object is never completed.
    if (logLevel == null) {
      throw new NullPointerException("Null logLevel");
    }
    this.logLevel = logLevel;
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
    if (location == null) {
      throw new NullPointerException("Null location");
    }
    this.location = location;
    if (message == null) {
      throw new NullPointerException("Null message");
    }
    this.message = message;
    if (stabilityValue == null) {
      throw new NullPointerException("Null stabilityValue");
    }
    this.stabilityValue = stabilityValue;
  }

  @Override
  public Integer logLevel() {
    return logLevel;
  }

  @Override
  public String errorCode() {
    return errorCode;
  }

  @Override
  public String location() {
    return location;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public String stabilityValue() {
    return stabilityValue;
  }

  @Override
  public String toString() {
    return "LGNeloModel{"
        + "logLevel=" + logLevel + ", "
        + "errorCode=" + errorCode + ", "
        + "location=" + location + ", "
        + "message=" + message + ", "
        + "stabilityValue=" + stabilityValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGNeloModel) {
      LGNeloModel that = (LGNeloModel) o;
      // Because every field is non-null, each comparison can call equals on this side; the
      // accessors on the other side let another LGNeloModel subclass compare equal.
      return (this.logLevel.equals(that.logLevel()))
           && (this.errorCode.equals(that.errorCode()))
           && (this.location.equals(that.location()))
           && (this.message.equals(that.message()))
           && (this.stabilityValue.equals(that.stabilityValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The multiplier 1000003 is applied before each field's hash is XOR-ed in, so the field order
    // changes the result; swapping location and message between two records gives different hashes
    // in general.
    int h = 1;
    h *= 1000003;
    h ^= this.logLevel.hashCode();
    h *= 1000003;
    h ^= this.errorCode.hashCode();
    h *= 1000003;
    h ^= this.location.hashCode();
    h *= 1000003;
    h ^= this.message.hashCode();
    h *= 1000003;
    h ^= this.stabilityValue.hashCode();
    return h;
  }

}
