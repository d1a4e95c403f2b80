/*
 * Tests RankingCore against the LG proxy address, with the auth and ranking cores taken from one
 * object graph extended by both modules. Users are logged in through LocalPhase.login, and each
 * returned game token is passed to every ranking call. The tests set scores for factor type 7,
 * then read back the best score, the sorted ranking and windows of it, and the ranking meta info.
 * They also check that an empty game token gives the invalid-parameter code and that an unknown
 * one gets HTTP 403 with no data.
 */
package com.linecorp.game.ranking.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.LocalPhase;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicates;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranking core against the stand-in LG proxy, through the Dagger modules as LGLogin wires
 * them, with the game tokens of users logged in through the auth core.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingCoreTest {

    /**
     * A one-element factor list for type 7, the same factor type that setScore writes to.
     */
    private static final List<ReqFactor> FACTOR_7 = Collections.singletonList(new ReqFactor(7));

    private final LocalPhase local;
    private final AuthAdapterCore auth;
    private final RankingCore ranking;

    /**
     * The module is given u-rank-a and "access" as is. The calls below still use the game tokens
     * made by logins through the auth core from the same graph.
     */
    public RankingCoreTest() throws Exception {
        local = new LocalPhase();
        final LGCoreApplication graph = local.app.extendObjectGraph(local.authModule(),
                new RankingModule(local.address.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                        LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, "u-rank-a", "access", local.appId,
                        LGCoreConstants.countryCode, LGCoreConstants.languageCode));
        auth = graph.daggerGet(AuthAdapterCore.class);
        ranking = graph.daggerGet(RankingCore.class);
    }

    /**
     * Sends one score for factor 7 and returns the response status code, which is 0 on success.
     */
    private long setScore(final String gameToken, final double score) {
        return ranking.setMyScore(LGTxid.get(), LocalPhase.DEVICE,
                Collections.singletonList(new ReqScoreDataWithFactorType(7, score)), gameToken,
                Predicates.<ParsedResponse<String>>alwaysTrue()).get().statusCode();
    }

    @Test
    public void scoresSetAreReadBackAndRankedAmongOthers() {
        final String a = local.login(auth, "u-rank-a");
        final String b = local.login(auth, "u-rank-b");
        assertEquals(0L, setScore(a, 120));
        // The lower score 90, set after 120, must not replace the best score of 120 checked below.
        assertEquals(0L, setScore(a, 90));
        assertEquals(0L, setScore(b, 300));

        final Score mine = ranking.getMyScore(LGTxid.get(), LocalPhase.DEVICE, FACTOR_7, a,
                Predicates.<ParsedResponse<List<Score>>>alwaysTrue()).get().data().get().get(0);
        assertEquals(120, mine.getCurScoreBest(), 0);

        final Predicate<ParsedResponse<List<ScoreWithId>>> ignore = Predicates.alwaysTrue();
        // Reads a window from offset 0 of size 10. u-rank-b with 300 must come before u-rank-a
        // with 120, so higher scores rank first.
        final List<ScoreWithId> all = ranking.getSortedScoresData(LGTxid.get(), LocalPhase.DEVICE, false, 7, 0, 10, a,
                ignore).get().data().get();
        assertEquals(Arrays.asList("u-rank-b", "u-rank-a"), Arrays.asList(all.get(0).getMid(), all.get(1).getMid()));
        // Offset 1 with size 1 gives only the second place, u-rank-a.
        final List<ScoreWithId> second = ranking.getSortedScoresData(LGTxid.get(), LocalPhase.DEVICE, false, 7, 1, 1, a,
                ignore).get().data().get();
        assertEquals("u-rank-a", second.get(0).getMid());
        assertEquals(1, second.size());

        // The first meta info entry must describe factor 7.
        assertEquals(7, ranking.getRankingMetaInfo(LGTxid.get(), LocalPhase.DEVICE, a,
                Predicates.<ParsedResponse<List<RankingMetaInfo>>>alwaysTrue())
                .get().data().get().get(0).getFactor());
    }

    @Test
    public void aWindowPastTheEndOfTheRankingIsEmpty() {
        final String a = local.login(auth, "u-rank-a");
        assertEquals(0L, setScore(a, 120));

        // Offset 5 lies past the entries these tests create for u-rank-a and u-rank-b, so the
        // window is empty.
        assertEquals(0, ranking.getSortedScoresData(LGTxid.get(), LocalPhase.DEVICE, false, 7, 5, 10, a,
                Predicates.<ParsedResponse<List<ScoreWithId>>>alwaysTrue()).get().data().get().size());
    }

    @Test
    public void withoutGameTokenNothingIsSentAndAnUnknownOneIsRefused() throws Exception {
        final BlockingQueue<ParsedResponse<List<Score>>> answers = new LinkedBlockingQueue<>();
        // An empty game token gives the invalid-parameter code through the callback.
        ranking.getMyScore(LGTxid.get(), LocalPhase.DEVICE, FACTOR_7, "", answers::add);
        assertEquals(RankingConstants.ERROR_INVALID_PARAMETER, answers.poll(10, TimeUnit.SECONDS).statusCode());

        // A token the server doesn't know is refused with HTTP 403, and the data part is empty.
        ranking.getMyScore(LGTxid.get(), LocalPhase.DEVICE, FACTOR_7, "unknown-game-token", answers::add);
        final ParsedResponse<List<Score>> refused = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(403L, refused.httpCode().longValue());
        assertFalse(refused.data().isPresent());
    }
}
