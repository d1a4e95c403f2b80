/*
 * Immutable set of five required strings: app id, channel id, country code, language code and
 * phase. The constructor takes them in the order appId, countryCode, languageCode, phase,
 * channelId, but checks, prints, compares and hashes them in field order, with channelId second.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGCoreInfoModel extends LGCoreInfoModel {

  private final String appId;
  private final String channelId;
  private final String countryCode;
  private final String languageCode;
  private final String phase;

  /**
   * All five parameters are Strings, so swapping two arguments still compiles; channelId comes
   * last here.
   */
  AutoValue_LGCoreInfoModel(
      String appId,
      String countryCode,
      String languageCode,
      String phase,
      String channelId) {
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    // Checks run in field order, so if both channelId and countryCode are null the message names
    // channelId, though countryCode is the earlier argument.
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (countryCode == null) {
      throw new NullPointerException("Null countryCode");
    }
    this.countryCode = countryCode;
    if (languageCode == null) {
      throw new NullPointerException("Null languageCode");
    }
    this.languageCode = languageCode;
    if (phase == null) {
      throw new NullPointerException("Null phase");
    }
    this.phase = phase;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public String channelId() {
    return channelId;
  }

  @Override
  public String countryCode() {
    return countryCode;
  }

  @Override
  public String languageCode() {
    return languageCode;
  }

  @Override
  public String phase() {
    return phase;
  }

  @Override
  public String toString() {
    return "LGCoreInfoModel{"
        + "appId=" + appId + ", "
        + "channelId=" + channelId + ", "
        + "countryCode=" + countryCode + ", "
        + "languageCode=" + languageCode + ", "
        + "phase=" + phase
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LGCoreInfoModel compares by its accessors, so equality does not depend on the
    // implementing class.
    if (o instanceof LGCoreInfoModel) {
      LGCoreInfoModel that = (LGCoreInfoModel) o;
      return (this.appId.equals(that.appId()))
           && (this.channelId.equals(that.channelId()))
           && (this.countryCode.equals(that.countryCode()))
           && (this.languageCode.equals(that.languageCode()))
           && (this.phase.equals(that.phase()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: were appId's hash 5, the first step gives 1000003 XOR 5 = 1000006; the next
    // multiply overflows int and wraps, which is harmless for a hash.
    int h = 1;
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.countryCode.hashCode();
    h *= 1000003;
    h ^= this.languageCode.hashCode();
    h *= 1000003;
    h ^= this.phase.hashCode();
    return h;
  }

}
