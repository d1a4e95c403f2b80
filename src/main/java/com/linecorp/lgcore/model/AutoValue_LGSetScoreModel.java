/*
 * Immutable value holder pairing a txid with a list of score entries, each of which carries its
 * factor type. Both values must be non-null when the object is built; after that they are only
 * read through accessors, and equality and hashing use both.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;

import java.util.List;

final class AutoValue_LGSetScoreModel extends LGSetScoreModel {

  private final String txid;
  private final List<ReqScoreDataWithFactorType> inputScoreWithFactorType;

  /**
   * A null argument throws a NullPointerException that names the field. The list reference is
   * stored as given, so later changes made through the caller's reference show up here.
   */
  AutoValue_LGSetScoreModel(
      String txid,
      List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (inputScoreWithFactorType == null) {
      throw new NullPointerException("Null inputScoreWithFactorType");
    }
    this.inputScoreWithFactorType = inputScoreWithFactorType;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public List<ReqScoreDataWithFactorType> inputScoreWithFactorType() {
    return inputScoreWithFactorType;
  }

  @Override
  public String toString() {
    return "LGSetScoreModel{"
        + "txid=" + txid + ", "
        + "inputScoreWithFactorType=" + inputScoreWithFactorType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGSetScoreModel) {
      LGSetScoreModel that = (LGSetScoreModel) o;
      return (this.txid.equals(that.txid()))
           && (this.inputScoreWithFactorType.equals(that.inputScoreWithFactorType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in order multiplies by 1000003 and XORs in that field's
    // hash, with int overflow wrapping silently.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.inputScoreWithFactorType.hashCode();
    return h;
  }

}
