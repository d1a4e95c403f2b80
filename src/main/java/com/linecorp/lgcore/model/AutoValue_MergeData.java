/*
 * Immutable holder for a txid, several score lists (myScore, sortedScores, prevScores), ranking
 * meta info, a profile, two friend lists, present meta entries, a pending count, an error object
 * and an untyped raw map. All twelve values must be non-null at construction; after that they are
 * only read through accessors. Equality and hashing cover every field, including raw, so two
 * instances with identical typed fields but different raw content are unequal.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;

import java.util.List;
import java.util.Map;

final class AutoValue_MergeData extends MergeData {

  private final String txid;
  /**
   * Holds InnerScore entries, while sortedScores and prevScores hold InnerScoreWithId entries.
   */
  private final List<InnerScore> myScore;
  private final List<InnerScoreWithId> sortedScores;
  private final List<InnerScoreWithId> prevScores;
  private final List<InnerRankingMetaInfo> rankingMeta;
  private final InnerProfile profile;
  /**
   * friends and gameFriends share the InnerFriendsList type and are told apart only by which
   * accessor is called.
   */
  private final InnerFriendsList friends;
  private final InnerFriendsList gameFriends;
  /**
   * Each present meta entry is parameterized with a string-to-string map.
   */
  private final List<InnerPresentMeta<Map<String, String>>> presentMeta;
  private final InnerResPendingCount pendingCount;
  /**
   * Required like every other field, so a holder with no error still needs a non-null
   * InnerResError instance.
   */
  private final InnerResError error;
  /**
   * Untyped map kept alongside the typed fields; it also takes part in equals, hashCode and
   * toString.
   */
  private final Map<String, Object> raw;

  /**
   * Throws a NullPointerException naming the first null argument in parameter order. An absent
   * section must therefore be passed as an empty list or some non-null object rather than null.
   */
  AutoValue_MergeData(
      String txid,
      List<InnerScore> myScore,
      List<InnerScoreWithId> sortedScores,
      List<InnerScoreWithId> prevScores,
      List<InnerRankingMetaInfo> rankingMeta,
      InnerProfile profile,
      InnerFriendsList friends,
      InnerFriendsList gameFriends,
      List<InnerPresentMeta<Map<String, String>>> presentMeta,
      InnerResPendingCount pendingCount,
      InnerResError error,
      Map<String, Object> raw) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    if (myScore == null) {
      throw new NullPointerException("Null myScore");
    }
    this.myScore = myScore;
    if (sortedScores == null) {
      throw new NullPointerException("Null sortedScores");
    }
    this.sortedScores = sortedScores;
    if (prevScores == null) {
      throw new NullPointerException("Null prevScores");
    }
    this.prevScores = prevScores;
    if (rankingMeta == null) {
      throw new NullPointerException("Null rankingMeta");
    }
    this.rankingMeta = rankingMeta;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
    if (friends == null) {
      throw new NullPointerException("Null friends");
    }
    this.friends = friends;
    if (gameFriends == null) {
      throw new NullPointerException("Null gameFriends");
    }
    this.gameFriends = gameFriends;
    if (presentMeta == null) {
      throw new NullPointerException("Null presentMeta");
    }
    this.presentMeta = presentMeta;
    if (pendingCount == null) {
      throw new NullPointerException("Null pendingCount");
    }
    this.pendingCount = pendingCount;
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
    if (raw == null) {
      throw new NullPointerException("Null raw");
    }
    this.raw = raw;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public List<InnerScore> myScore() {
    return myScore;
  }

  @Override
  public List<InnerScoreWithId> sortedScores() {
    return sortedScores;
  }

  @Override
  public List<InnerScoreWithId> prevScores() {
    return prevScores;
  }

  @Override
  public List<InnerRankingMetaInfo> rankingMeta() {
    return rankingMeta;
  }

  @Override
  public InnerProfile profile() {
    return profile;
  }

  @Override
  public InnerFriendsList friends() {
    return friends;
  }

  @Override
  public InnerFriendsList gameFriends() {
    return gameFriends;
  }

  @Override
  public List<InnerPresentMeta<Map<String, String>>> presentMeta() {
    return presentMeta;
  }

  @Override
  public InnerResPendingCount pendingCount() {
    return pendingCount;
  }

  @Override
  public InnerResError error() {
    return error;
  }

  @Override
  public Map<String, Object> raw() {
    return raw;
  }

  @Override
  public String toString() {
    return "MergeData{"
        + "txid=" + txid + ", "
        + "myScore=" + myScore + ", "
        + "sortedScores=" + sortedScores + ", "
        + "prevScores=" + prevScores + ", "
        + "rankingMeta=" + rankingMeta + ", "
        + "profile=" + profile + ", "
        + "friends=" + friends + ", "
        + "gameFriends=" + gameFriends + ", "
        + "presentMeta=" + presentMeta + ", "
        + "pendingCount=" + pendingCount + ", "
        + "error=" + error + ", "
        + "raw=" + raw
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MergeData) {
      MergeData that = (MergeData) o;
      // The comparisons are chained with &&, so checking stops at the first field that differs.
      // The other object may be any MergeData implementation, read through its accessors.
      return (this.txid.equals(that.txid()))
           && (this.myScore.equals(that.myScore()))
           && (this.sortedScores.equals(that.sortedScores()))
           && (this.prevScores.equals(that.prevScores()))
           && (this.rankingMeta.equals(that.rankingMeta()))
           && (this.profile.equals(that.profile()))
           && (this.friends.equals(that.friends()))
           && (this.gameFriends.equals(that.gameFriends()))
           && (this.presentMeta.equals(that.presentMeta()))
           && (this.pendingCount.equals(that.pendingCount()))
           && (this.error.equals(that.error()))
           && (this.raw.equals(that.raw()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Performs twelve rounds of h = (h * 1000003) ^ field.hashCode(), in field order. With just
    // two fields whose hashes are a and b, the result would be ((1000003 ^ a) * 1000003) ^ b, with
    // int overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= this.myScore.hashCode();
    h *= 1000003;
    h ^= this.sortedScores.hashCode();
    h *= 1000003;
    h ^= this.prevScores.hashCode();
    h *= 1000003;
    h ^= this.rankingMeta.hashCode();
    h *= 1000003;
    h ^= this.profile.hashCode();
    h *= 1000003;
    h ^= this.friends.hashCode();
    h *= 1000003;
    h ^= this.gameFriends.hashCode();
    h *= 1000003;
    h ^= this.presentMeta.hashCode();
    h *= 1000003;
    h ^= this.pendingCount.hashCode();
    h *= 1000003;
    h ^= this.error.hashCode();
    h *= 1000003;
    h ^= this.raw.hashCode();
    return h;
  }

}
