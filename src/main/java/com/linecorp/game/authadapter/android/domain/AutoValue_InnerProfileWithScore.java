/*
 * Immutable profile-plus-score value: four profile strings and a best score. The constructor
 * throws NullPointerException naming the first null argument, so every accessor returns non-null.
 * equals and hashCode compare and mix all five fields.
 */
package com.linecorp.game.authadapter.android.domain;

final class AutoValue_InnerProfileWithScore extends InnerProfileWithScore {

  private final String displayName;
  private final String mid;
  private final String pictureUrl;
  private final String statusMessage;
  private final Double curScoreBest;

  AutoValue_InnerProfileWithScore(
      String displayName,
      String mid,
      String pictureUrl,
      String statusMessage,
      Double curScoreBest) {
    // Fields are assigned as each check passes. The constructor still throws before returning, so
    // no partly built instance escapes.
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
    if (curScoreBest == null) {
      throw new NullPointerException("Null curScoreBest");
    }
    this.curScoreBest = curScoreBest;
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

  @Override
  public Double curScoreBest() {
    return curScoreBest;
  }

  @Override
  public String toString() {
    return "InnerProfileWithScore{"
        + "displayName=" + displayName + ", "
        + "mid=" + mid + ", "
        + "pictureUrl=" + pictureUrl + ", "
        + "statusMessage=" + statusMessage + ", "
        + "curScoreBest=" + curScoreBest
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InnerProfileWithScore) {
      InnerProfileWithScore that = (InnerProfileWithScore) o;
      // Any InnerProfileWithScore matches when all five accessors agree. curScoreBest uses
      // Double.equals, so 0.0 and -0.0 differ.
      return (this.displayName.equals(that.displayName()))
           && (this.mid.equals(that.mid()))
           && (this.pictureUrl.equals(that.pictureUrl()))
           && (this.statusMessage.equals(that.statusMessage()))
           && (this.curScoreBest.equals(that.curScoreBest()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example with displayName "a" (hash 97): h = 1 becomes 1000003 after the multiply, then
    // 1000003 XOR 97 gives 999970. The remaining fields repeat the multiply-then-XOR with int
    // wraparound.
    int h = 1;
    h *= 1000003;
    h ^= displayName.hashCode();
    h *= 1000003;
    h ^= mid.hashCode();
    h *= 1000003;
    h ^= pictureUrl.hashCode();
    h *= 1000003;
    h ^= statusMessage.hashCode();
    h *= 1000003;
    h ^= curScoreBest.hashCode();
    return h;
  }

}
