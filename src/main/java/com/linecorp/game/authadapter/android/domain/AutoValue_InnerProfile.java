/*
 * Holds four non-null profile strings and gives them value semantics. The constructor rejects a
 * null with a NullPointerException naming the field, and equals, hashCode and toString all read
 * the same four fields in the same order.
 */
package com.linecorp.game.authadapter.android.domain;

public final class AutoValue_InnerProfile extends InnerProfile {
  private final String displayName;
  private final String mid;
  private final String pictureUrl;
  private final String statusMessage;

  /**
   * The constructor is package-private, so only code in this package can create instances. Fields
   * are checked in parameter order, so when several arguments are null, the first one is the one
   * reported.
   */
  AutoValue_InnerProfile(
      final String displayName,
      final String mid,
      final String pictureUrl,
      final String statusMessage) {
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    if (mid == null) {
      throw new NullPointerException("Null mid");
    }
    this.mid = mid;
    if (pictureUrl == null) {
      throw new NullPointerException("Null pictureUrl");
    }
    this.pictureUrl = pictureUrl;
    if (statusMessage == null) {
      throw new NullPointerException("Null statusMessage");
    }
    this.statusMessage = statusMessage;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public String mid() {
    return mid;
  }

  @Override
  public String pictureUrl() {
    return pictureUrl;
  }

  @Override
  public String statusMessage() {
    return statusMessage;
  }

  @Override public String toString() {
    return "InnerProfile{displayName=" + displayName() + ", mid=" + mid() + ", pictureUrl=" + pictureUrl() + ", statusMessage=" + statusMessage() + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any InnerProfile through its accessors, not only this class, so another
    // implementation holding equal strings counts as equal. The fields here are never null, so
    // these equals calls cannot throw on this side.
    if (o instanceof InnerProfile) {
      final InnerProfile that = (InnerProfile) o;
      return (this.displayName.equals(that.displayName()))
           && (this.mid.equals(that.mid()))
           && (this.pictureUrl.equals(that.pictureUrl()))
           && (this.statusMessage.equals(that.statusMessage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // that field's hash. Int overflow simply wraps. Changing the order of the steps changes every
    // hash value.
    int h = 1;
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.pictureUrl.hashCode();
    h *= 1000003;
    h ^= this.statusMessage.hashCode();
    return h;
  }
}
