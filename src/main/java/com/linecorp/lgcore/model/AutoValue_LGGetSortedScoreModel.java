/*
 * Immutable request for sorted scores: a transaction id plus Integer factor, start and count, all
 * required. Constructor, checks, printing, equality and hashing all use the same field order.
 */
package com.linecorp.lgcore.model;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGGetSortedScoreModel extends LGGetSortedScoreModel {

  private final String txid;
  private final Integer factor;
  private final Integer start;
  private final Integer count;

  /**
   * factor, start and count are all Integer, so passing them in the wrong order compiles silently.
   */
  AutoValue_LGGetSortedScoreModel(
      String txid,
      Integer factor,
      Integer start,
      Integer count) {
    // Checks run top to bottom, so the message names only the first null argument.
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (factor == null) {
      throw new NullPointerException("Null factor");
    }
    this.factor = factor;
    if (start == null) {
      throw new NullPointerException("Null start");
    }
    this.start = start;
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
  public Integer factor() {
    return factor;
  }

  @Override
  public Integer start() {
    return start;
  }

  @Override
  public Integer count() {
    return count;
  }

  @Override
  public String toString() {
    return "LGGetSortedScoreModel{"
        + "txid=" + txid + ", "
        + "factor=" + factor + ", "
        + "start=" + start + ", "
        + "count=" + count
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGGetSortedScoreModel) {
      LGGetSortedScoreModel that = (LGGetSortedScoreModel) o;
      // Integer.equals compares values, so boxed numbers outside the small-value cache still
      // match.
      return (this.txid.equals(that.txid()))
           && (this.factor.equals(that.factor()))
           && (this.start.equals(that.start()))
           && (this.count.equals(that.count()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is ((((1000003 XOR txidHash) times 1000003 XOR factor) times 1000003 XOR start)
    // times 1000003) XOR count, with int overflow wrapping at each multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.factor.hashCode();
    h *= 1000003;
    h ^= this.start.hashCode();
    h *= 1000003;
    h ^= this.count.hashCode();
    return h;
  }

}
