/*
 * Stores a transaction id string and two required Integers, startIdx and count, as an immutable
 * LGPendingListModel. The constructor rejects any null. The accessors return the stored values.
 * equals and hashCode both use all three fields, so equal values always give equal hashes.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPendingListModel extends LGPendingListModel {

  private final String txid;
  private final Integer startIdx;
  private final Integer count;

  AutoValue_LGPendingListModel(
      String txid,
      Integer startIdx,
      Integer count) {
    // Nulls are checked in parameter order, so the exception names the first null argument, and
    // the half-built object never escapes.
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (startIdx == null) {
      throw new NullPointerException("Null startIdx");
    }
    this.startIdx = startIdx;
    if (count == null) {
      throw new NullPointerException("Null count");
    }
    this.count = count;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public Integer startIdx() {
    return startIdx;
  }

  @Override
  public Integer count() {
    return count;
  }

  @Override
  public String toString() {
    return "LGPendingListModel{"
        + "txid=" + txid + ", "
        + "startIdx=" + startIdx + ", "
        + "count=" + count
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGPendingListModel) {
      LGPendingListModel that = (LGPendingListModel) o;
      // Integer.equals compares numeric value, not identity, so two separately boxed 200s still
      // match.
      return (this.txid.equals(that.txid()))
           && (this.startIdx.equals(that.startIdx()))
           && (this.count.equals(that.count()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.startIdx.hashCode();
    h *= 1000003;
    h ^= this.count.hashCode();
    return h;
  }

}
