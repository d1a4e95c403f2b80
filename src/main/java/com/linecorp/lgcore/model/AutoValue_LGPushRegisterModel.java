/*
 * Wraps one required device id string as an immutable LGPushRegisterModel, with equality and
 * hashing based on that string alone.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPushRegisterModel extends LGPushRegisterModel {

  private final String deviceId;

  AutoValue_LGPushRegisterModel(
      String deviceId) {
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
  }

  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public String toString() {
    return "LGPushRegisterModel{"
        + "deviceId=" + deviceId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGPushRegisterModel) {
      LGPushRegisterModel that = (LGPushRegisterModel) o;
      return (this.deviceId.equals(that.deviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is simply 1000003 XOR deviceId.hashCode(), since the starting 1
    // times 1000003 is 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.deviceId.hashCode();
    return h;
  }

}
