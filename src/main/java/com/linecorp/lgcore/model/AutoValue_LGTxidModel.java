/*
 * Immutable value holder for a single required txid, with equality and hashing based only on that
 * string.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGTxidModel extends LGTxidModel {

  private final String txid;

  AutoValue_LGTxidModel(
      String txid) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public String toString() {
    return "LGTxidModel{"
        + "txid=" + txid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGTxidModel) {
      LGTxidModel that = (LGTxidModel) o;
      return (this.txid.equals(that.txid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: if txid.hashCode() is 5, h becomes 1 * 1000003 = 1000003, then 1000003 ^ 5 =
    // 1000006.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    return h;
  }

}
