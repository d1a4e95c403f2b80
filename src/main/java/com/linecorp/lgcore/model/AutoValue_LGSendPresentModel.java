/*
 * Records an immutable present-sending request of three required strings: a transaction id, a
 * content id and a receiving user. Construction rejects nulls in that order, and equals and
 * hashCode both use all three fields.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGSendPresentModel extends LGSendPresentModel {

  private final String txid;
  private final String contentId;
  private final String toUser;

  AutoValue_LGSendPresentModel(
      String txid,
      String contentId,
      String toUser) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (contentId == null) {
      throw new NullPointerException("Null contentId");
    }
    this.contentId = contentId;
    if (toUser == null) {
      throw new NullPointerException("Null toUser");
    }
    this.toUser = toUser;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public String contentId() {
    return contentId;
  }

  @Override
  public String toUser() {
    return toUser;
  }

  @Override
  public String toString() {
    return "LGSendPresentModel{"
        + "txid=" + txid + ", "
        + "contentId=" + contentId + ", "
        + "toUser=" + toUser
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGSendPresentModel) {
      LGSendPresentModel that = (LGSendPresentModel) o;
      // Fields compare in declared order, stopping at the first mismatch. Any LGSendPresentModel
      // can match, not just this class.
      return (this.txid.equals(that.txid()))
           && (this.contentId.equals(that.contentId()))
           && (this.toUser.equals(that.toUser()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Three hashes are folded in: ((1000003 XOR txid hash) * 1000003 XOR contentId hash) * 1000003
    // XOR toUser hash, with int overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.contentId.hashCode();
    h *= 1000003;
    h ^= this.toUser.hashCode();
    return h;
  }

}
