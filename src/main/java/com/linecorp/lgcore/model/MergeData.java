/*
 * Turns a map of results, keyed by names such as getScore, getProfile or error, into a typed
 * immutable AutoValue record that also keeps the map itself. create pulls each property out by a
 * fixed key and casts it. empty_instance holds empty defaults for every property.
 * createErrorInstance reuses those defaults, so an error record still has every property non-null.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableList;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class MergeData {

    public abstract String txid();

    public abstract List<InnerScore> myScore();

    public abstract List<InnerScoreWithId> sortedScores();

    public abstract List<InnerScoreWithId> prevScores();

    public abstract List<InnerRankingMetaInfo> rankingMeta();

    public abstract InnerProfile profile();

    public abstract InnerFriendsList friends();

    /**
     * Read from the "getChannelFriends" key, not from a key named after this property.
     */
    public abstract InnerFriendsList gameFriends();

    public abstract List<InnerPresentMeta<Map<String, String>>> presentMeta();

    public abstract InnerResPendingCount pendingCount();

    public abstract InnerResError error();

    /**
     * The whole input map, so entries without a typed property stay reachable.
     */
    public abstract Map<String, Object> raw();

    /**
     * Reads the keys txid, getScore, getScores, getPrevScores, getRankingMeta, getProfile,
     * getFriends, getChannelFriends, getPresentMeta, getPendingCount and error. A wrong class for
     * a plain cast such as InnerProfile throws at once. The generic list casts are unchecked, so
     * wrong element types show only when elements are read. A missing key yields null, and the
     * generated constructor then throws.
     */
    public static MergeData create(Map<String, Object> m) {
        return new AutoValue_MergeData((String) m.get("txid"),
                                       (List<InnerScore>) m.get("getScore"),
                                       (List<InnerScoreWithId>) m.get("getScores"),
                                       (List<InnerScoreWithId>) m.get("getPrevScores"),
                                       (List<InnerRankingMetaInfo>) m.get("getRankingMeta"),
                                       (InnerProfile) m.get("getProfile"),
                                       (InnerFriendsList) m.get("getFriends"),
                                       (InnerFriendsList) m.get("getChannelFriends"),
                                       (List<InnerPresentMeta<Map<String, String>>>) m.get("getPresentMeta"),
                                       (InnerResPendingCount) m.get("getPendingCount"),
                                       (InnerResError) m.get("error"),
                                       m
                                       );
    }

    public static Type typeToken() {
        return AutoValue_MergeData.class;
    }

    /**
     * Built at class initialization, with entries merged through one builder in groups of five,
     * five and one. Every key that create reads is present, so create succeeds here. build()
     * throws on a duplicate key, so adding a key twice breaks class loading.
     */
    public static final MergeData empty_instance = MergeData.create(
        ImmutableMap.<String, Object>builder()
            .putAll(ImmutableMap.<String, Object>of(
                "getScore", ImmutableList.<InnerScore>of(),
                "getScores", ImmutableList.<InnerScoreWithId>of(),
                "getPrevScores", ImmutableList.<InnerScoreWithId>of(),
                "getRankingMeta", ImmutableList.<InnerRankingMetaInfo>of(),
                "getProfile",
                    InnerProfile.create("", "", "", ""))
            ).putAll(ImmutableMap.<String, Object>of(
                "getFriends", InnerFriendsList.createEmpty(),
                "getChannelFriends", InnerFriendsList.createEmpty(),
                "getPresentMeta", ImmutableList.<InnerPresentMeta<Map<String, String>>>of(),
                "getPendingCount", new InnerResPendingCount(),
                "txid", "")
            ).putAll(ImmutableMap.<String, Object>of(
                "error",
                (InnerResError) InnerResError.create(0, "")
            )).build()
    );

    /**
     * Only error and raw come from m, and txid is set to "". All other properties reuse the exact
     * objects of empty_instance, so every error record shares them. m must hold a non-null "error"
     * value, or the generated constructor throws.
     */
    public static MergeData createErrorInstance(Map<String, Object> m) {
        return new AutoValue_MergeData("",
                                       empty_instance.myScore(),
                                       empty_instance.sortedScores(),
                                       empty_instance.prevScores(),
                                       empty_instance.rankingMeta(),
                                       empty_instance.profile(),
                                       empty_instance.friends(),
                                       empty_instance.gameFriends(),
                                       empty_instance.presentMeta(),
                                       empty_instance.pendingCount(),
                                       (InnerResError) m.get("error"),
                                       m
                                       );
    }
}
