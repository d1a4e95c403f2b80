/*
 * Immutable value holder for six required values: a txid, three Integers named start, display and
 * factor, and two strings named contentId and verifyToken. The constructor rejects any null, so
 * the accessors, equals and hashCode can dereference every field without further checks.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGUserDefaultInfoModel extends LGUserDefaultInfoModel {

  private final String txid;
  private final Integer start;
  private final Integer display;
  private final Integer factor;
  private final String contentId;
  private final String verifyToken;

  /**
   * Fields are checked in parameter order, so when several are null the exception names the first
   * one; for example, "Null start" is reported before "Null display".
   */
  AutoValue_LGUserDefaultInfoModel(
      String txid,
      Integer start,
      Integer display,
      Integer factor,
      String contentId,
      String verifyToken) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (start == null) {
      throw new NullPointerException("Null start");
    }
    this.start = start;
    if (display == null) {
      throw new NullPointerException("Null display");
    }
    this.display = display;
    if (factor == null) {
      throw new NullPointerException("Null factor");
    }
    this.factor = factor;
    if (contentId == null) {
      throw new NullPointerException("Null contentId");
    }
    this.contentId = contentId;
    if (verifyToken == null) {
      throw new NullPointerException("Null verifyToken");
    }
    this.verifyToken = verifyToken;
  }

  @Override
  public String txid() {
    return txid;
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
  public Integer factor() {
    return factor;
  }

  @Override
  public String contentId() {
    return contentId;
  }

  @Override
  public String verifyToken() {
    return verifyToken;
  }

  @Override
  public String toString() {
    return "LGUserDefaultInfoModel{"
        + "txid=" + txid + ", "
        + "start=" + start + ", "
        + "display=" + display + ", "
        + "factor=" + factor + ", "
        + "contentId=" + contentId + ", "
        + "verifyToken=" + verifyToken
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGUserDefaultInfoModel) {
      LGUserDefaultInfoModel that = (LGUserDefaultInfoModel) o;
      // The Integers are compared with equals rather than ==, so two equal values above the
      // small-Integer cache still match. The other object may be any LGUserDefaultInfoModel, read
      // through its accessors.
      return (this.txid.equals(that.txid()))
           && (this.start.equals(that.start()))
           && (this.display.equals(that.display()))
           && (this.factor.equals(that.factor()))
           && (this.contentId.equals(that.contentId()))
           && (this.verifyToken.equals(that.verifyToken()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in as h = (h * 1000003) ^ field.hashCode(), in field order, with int
    // overflow wrapping. An Integer's hash is its int value, so a start of 7 is XORed in as 7.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.start.hashCode();
    h *= 1000003;
    h ^= this.display.hashCode();
    h *= 1000003;
    h ^= this.factor.hashCode();
    h *= 1000003;
    h ^= this.contentId.hashCode();
    h *= 1000003;
    h ^= this.verifyToken.hashCode();
    return h;
  }

}
