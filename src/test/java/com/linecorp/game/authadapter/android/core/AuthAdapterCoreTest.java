/*
 * Tests AuthAdapterCore's getMergeData, with the core taken from the application's object graph
 * extended by LocalPhase's auth module. A merge is a map of named request parts, and its response
 * data is a map keyed by the same names. The first test stores auth info, merges a verify with a
 * pending-count request, and then expects a game token that a later merge without verify runs on.
 * The second test checks the login errors given before any auth info is stored and when the stored
 * info has no access token.
 */
package com.linecorp.game.authadapter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicates;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The auth core's merge against the stand-in LG proxy, through the Dagger module as LoginConfigure
 * wires it: a verify gives the game token, and later merges run on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthAdapterCoreTest {

    private final LocalPhase local;
    private final AuthAdapterCore auth;

    /**
     * JUnit makes a new test instance for each test method, so this runs per test. It starts the
     * server and loads the properties before the core is taken from the extended graph.
     */
    public AuthAdapterCoreTest() throws Exception {
        local = new LocalPhase();
        auth = local.app.extendObjectGraph(local.authModule()).daggerGet(AuthAdapterCore.class);
    }

    /**
     * Builds a merge part with only a fresh txid and the app id, for requests that need no other
     * fields.
     */
    private ReqBase base() {
        final ReqBase req = new ReqBase();
        req.setTxid(LGTxid.get());
        req.setAppId(local.appId);
        return req;
    }

    @Test
    public void mergeVerifiesTheUserAndThenRunsOnItsGameToken() {
        // The expiry is now plus 86,400,000 ms, that is 24 hours, so the stored token is not
        // expired.
        auth.setAuthInfo("u-merge", "access", "refresh", new java.util.Date(System.currentTimeMillis() + 86_400_000L));

        // The alwaysTrue callback accepts every response. The result is read from the returned
        // value and unwrapped twice, first the response data, then the map of parts.
        final Map<String, Object> merged = auth.getMergeData(LGTxid.get(), LocalPhase.DEVICE,
                ImmutableMap.<String, Object>of("verify", local.verifyRequest(auth), "getPendingCount", base()),
                Predicates.<ParsedResponse<Map<String, Object>>>alwaysTrue()).get().data().get();
        // A successful verify part leaves a game token in the core.
        assertFalse(auth.getGameToken().isEmpty());
        final InnerResPendingCount count = (InnerResPendingCount) merged.get("getPendingCount");
        // The status code and user count are doubles, compared with a delta of 0, so they must be
        // exactly 0.
        assertEquals(0.0, count.getStatusCode(), 0);
        assertEquals(0.0, count.getData().getUser(), 0);

        // This merge has no verify part and relies on the game token kept from the first merge.
        final ParsedResponse<Map<String, Object>> next = auth.getMergeData(LGTxid.get(), LocalPhase.DEVICE,
                ImmutableMap.<String, Object>of("getRankingMeta", base()),
                Predicates.<ParsedResponse<Map<String, Object>>>alwaysTrue()).get();
        assertEquals(0L, next.statusCode().longValue());
        assertTrue(next.data().get().get("getRankingMeta") instanceof List);
    }

    @Test
    public void mergeBeforeLoginOrWithoutAccessTokenGivesTheLoginErrors() throws Exception {
        final BlockingQueue<ParsedResponse<Map<String, Object>>> answers = new LinkedBlockingQueue<>();
        // Adding to the queue returns true, so the predicate accepts every response. The poll
        // below waits at most 10 s for it.
        final Predicate<ParsedResponse<Map<String, Object>>> collect = answers::add;

        // No auth info has been stored on this core yet, so the merge is answered with the
        // invalid-logged-state code.
        auth.getMergeData(LGTxid.get(), LocalPhase.DEVICE, ImmutableMap.<String, Object>of("verify", local.verifyRequest(auth)), collect);
        assertEquals(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, answers.poll(10, TimeUnit.SECONDS).statusCode());

        // An AuthInfo with only a mid is sent without an access token. The server refuses it with
        // HTTP 403 and error code 131584 in the "error" part, and no game token is kept.
        final AuthInfo noAccessToken = new AuthInfo();
        noAccessToken.setMid("u-without-token");
        auth.setAuthInfo(noAccessToken);
        auth.getMergeData(LGTxid.get(), LocalPhase.DEVICE, ImmutableMap.<String, Object>of("verify", local.verifyRequest(auth)), collect);
        final ParsedResponse<Map<String, Object>> refused = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(403L, refused.httpCode().longValue());
        assertEquals(131584, ((InnerResError) refused.data().get().get("error")).code().intValue());
        assertTrue(auth.getGameToken().isEmpty());
    }
}
