/*
 * Immutable pair of a present id and a transaction id, both required. The constructor throws
 * NullPointerException naming the first null field, so equals, hashCode and toString use the
 * fields without null checks.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGAcceptPresentModel extends LGAcceptPresentModel {

  private final String presentId;
  private final String txid;

  AutoValue_LGAcceptPresentModel(
      String presentId,
      String txid) {
    if (presentId == null) {
      throw new NullPointerException("Null presentId");
    }
    this.presentId = presentId;
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
  }

  @Override
  public String presentId() {
    return presentId;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public String toString() {
    return "LGAcceptPresentModel{"
        + "presentId=" + presentId + ", "
        + "txid=" + txid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any LGAcceptPresentModel through its accessors, not only this class, so another
    // implementation with the same two strings is equal.
    if (o instanceof LGAcceptPresentModel) {
      LGAcceptPresentModel that = (LGAcceptPresentModel) o;
      return (this.presentId.equals(that.presentId()))
           && (this.txid.equals(that.txid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Start at 1, then for each field multiply by 1000003 and XOR in the field's hash; int
    // overflow just wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.presentId.hashCode();
    h *= 1000003;
    h ^= this.txid.hashCode();
    return h;
  }

}
