/*
 * Exposes ranking calls over a RankingCore: reading metadata, reading the caller's scores, reading
 * sorted score pages and writing scores. Each method logs its arguments, then passes the caller's
 * Callback and a Function to Helper. The Function receives a PredicateAndGameToken and forwards
 * its game token and predicate with the caller's arguments to RankingCore. The read methods use
 * Helper.bind, which returns the payload type, with a fresh empty list. setMyScore uses
 * bind_keep_parsedresponse and returns the whole ParsedResponse<String>. The nested Dagger Module
 * provides a singleton instance.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * LGCore ranking extension wrapping the ranking core APIs of {@link RankingCore}.
 */
public class LGRanking {

    /**
     * Fully qualified class name, used as the tag in every logParams call.
     */
    private static final String TAG = LGRanking.class.getName();
    /**
     * Set once in the constructor and shared by every wrapper method.
     */
    final RankingCore core;

    LGRanking(RankingCore core) {
        this.core = core;
    }

    public Optional<List<RankingMetaInfo>> getMetadata(final String txid, final String commonDeviceUUID,
                                                       final Callback<List<RankingMetaInfo>> on_resp) {
        LGEnsure.logParams(TAG, "getMetadata", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "on_resp", on_resp);

        // A new empty list with capacity 0 is handed to Helper with the callback; the method
        // returns the list payload of the core's ParsedResponse.
        return Helper.bind(on_resp, new ArrayList<RankingMetaInfo>(0), new Function<PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>>, Optional<ParsedResponse<List<RankingMetaInfo>>>>() {
            @Override
            public Optional<ParsedResponse<List<RankingMetaInfo>>> apply(PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>> predicateAndGameToken) {
                return core.getRankingMetaInfo(txid, commonDeviceUUID, predicateAndGameToken.gameToken(),
                        predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<List<Score>> getMyScore(final String txid, final String commonDeviceUUID, final List<ReqFactor> ls,
                                            final Callback<List<Score>> on_resp) {
        LGEnsure.logParams(TAG, "getMyScore", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "ls", ls, "on_resp", on_resp);

        return Helper.bind(on_resp, new ArrayList<Score>(0), new Function<PredicateAndGameToken<ParsedResponse<List<Score>>>, Optional<ParsedResponse<List<Score>>>>() {
            @Override
            public Optional<ParsedResponse<List<Score>>> apply(PredicateAndGameToken<ParsedResponse<List<Score>>> predicateAndGameToken) {
                // The caller's ReqFactor list is forwarded unchanged, before the game token.
                return core.getMyScore(
                        txid, commonDeviceUUID, ls, predicateAndGameToken.gameToken(), predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<List<ScoreWithId>> getPrevSortedScores(final String txid, final String commonDeviceUUID,
                                                           final int factor, final int start, final int count,
                                                           final Callback<List<ScoreWithId>> on_resp) {
        LGEnsure.logParams(TAG, "getPrevSortedScores", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "start", start,
                "count", count, "on_resp", on_resp);

        return Helper.bind(on_resp, new ArrayList<ScoreWithId>(0), new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>, Optional<ParsedResponse<List<ScoreWithId>>>>() {
            @Override
            public Optional<ParsedResponse<List<ScoreWithId>>> apply(PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> predicateAndGameToken) {
                // Callers pass a 1-based start while getSortedScoresData takes a 0-based index.
                // For example, start 1 becomes 0 and 10 becomes 9, while 0 or any negative value
                // clamps to 0. factor and count pass through unchanged.
                int zeroStartIndex = 0;
                if (start >= 1) {
                    zeroStartIndex = start - 1;
                }
                // This method passes true as the first flag to getSortedScoresData, whereas
                // getSortedScores passes false. The flag is the only difference between the two
                // methods.
                return core.getSortedScoresData(txid, commonDeviceUUID, true, factor, zeroStartIndex, count,
                        predicateAndGameToken.gameToken(), predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<List<ScoreWithId>> getSortedScores(final String txid, final String commonDeviceUUID,
                                                       final int factor, final int start, final int count,
                                                       final Callback<List<ScoreWithId>> on_resp) {
        LGEnsure.logParams(TAG, "getSortedScores", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "start", start,
                "count", count, "on_resp", on_resp);

        return Helper.bind(on_resp, new ArrayList<ScoreWithId>(0), new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>, Optional<ParsedResponse<List<ScoreWithId>>>>() {
            @Override
            public Optional<ParsedResponse<List<ScoreWithId>>> apply(PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> predicateAndGameToken) {
                // Converts the start index with the same rule as getPrevSortedScores: 1-based
                // input, 0-based output, with values below 1 clamped to 0.
                int zeroStartIndex = 0;
                if (start >= 1) {
                    zeroStartIndex = start - 1;
                }

                return core.getSortedScoresData(txid, commonDeviceUUID, false, factor, zeroStartIndex, count,
                        predicateAndGameToken.gameToken(), predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<ParsedResponse<String>> setMyScore(final String txid, final String commonDeviceUUID,
                                                       final List<ReqScoreDataWithFactorType> inputScoreWithFactorType,
                                                       final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "setMyScore", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "inputScoreWithFactorType", inputScoreWithFactorType, "on_resp", on_resp);

        // Keeps the full ParsedResponse<String> because the function's result type equals the
        // method's return type.
        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> predicateAndGameToken) {
                // The score entries are forwarded as given, before the game token.
                return core.setMyScore(txid, commonDeviceUUID, inputScoreWithFactorType,
                        predicateAndGameToken.gameToken(), predicateAndGameToken.predicate());
            }
        });
    }

    /**
     * Library and incomplete because RankingCore is not provided here and must come from another
     * module in the graph.
     */
    @com.linecorp.game.commons.android.shaded.dagger.Module(injects = LGRanking.class, library = true, complete = false)
    public static class Module {
        @Provides
        @Singleton
        LGRanking providesLGRanking(RankingCore core) {
            // The adapter's binding calls this with the linked RankingCore.
            return new LGRanking(core);
        }
    }
}
