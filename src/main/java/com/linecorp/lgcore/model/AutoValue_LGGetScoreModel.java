/*
 * Immutable request of a transaction id and a list of ReqFactor, both required, with the list kept
 * by reference.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqFactor;
import java.util.List;

/**
 * Value holder written in the style of the generated AutoValue classes: required fields are null-
 * checked in declaration order.
 */
final class AutoValue_LGGetScoreModel extends LGGetScoreModel {

  private final String txid;
  private final List<ReqFactor> listFactor;

  AutoValue_LGGetScoreModel(
      String txid,
      List<ReqFactor> listFactor) {
    // txid is checked before listFactor, so with both null the message names txid.
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (listFactor == null) {
      throw new NullPointerException("Null listFactor");
    }
    this.listFactor = listFactor;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public List<ReqFactor> listFactor() {
    return listFactor;
  }

  @Override
  public String toString() {
    return "LGGetScoreModel{"
        + "txid=" + txid + ", "
        + "listFactor=" + listFactor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGGetScoreModel) {
      LGGetScoreModel that = (LGGetScoreModel) o;
      // ReqFactor does not override equals, so list equality compares its elements by identity:
      // two models built from separate ReqFactor objects with the same factors are unequal.
      return (this.txid.equals(that.txid()))
           && (this.listFactor.equals(that.listFactor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    // For the same reason the list's hash uses each ReqFactor's identity hash, not its factor
    // value.
    h ^= this.listFactor.hashCode();
    return h;
  }

}
