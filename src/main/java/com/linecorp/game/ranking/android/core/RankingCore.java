/*
 * Sends ranking requests for own scores, meta information and sorted scores, plus score updates,
 * through a Server, and turns replies into ParsedResponse values. In each request method an empty
 * game token yields an invalid-parameter response that is passed to the callback and returned.
 * Otherwise initReqBase fills the body, makeHttpReqParams adds headers and the JSON body, and the
 * send call gets a listener wrapping the callback. The returned Response is parsed again into a
 * holder that becomes the return value, and the three read methods use a cached response when the
 * live one is absent or its code is not accepted. setServer must run first, since server starts
 * null.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.GsonBuilder;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqPutScore;
import com.linecorp.game.ranking.android.domain.ReqScoreData;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetScore;
import com.linecorp.game.ranking.android.domain.ResGetSortedScoresWithId;
import com.linecorp.game.ranking.android.domain.ResSetScore;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.ranking.android.service.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class RankingCore {
    /**
     * Used as the log tag and as the prefix of each listener name, such as RankingCore>getMyScore.
     */
    @Nonnull
    private static final String TAG = RankingCore.class.getSimpleName();

    /**
     * Shared by every request: it writes request bodies and is handed to each listener to parse
     * replies. HTML escaping is off, so characters such as < and & appear literally in the JSON
     * rather than as unicode escapes.
     */
    @Nonnull
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Empty-data value for getRankingMetaInfo, used in its invalid-parameter reply and passed to
     * that request's listeners.
     */
    private static Optional<List<RankingMetaInfo>> METADATA_ABSENT
            = Optional.absent();
    /**
     * An anonymous subclass keeps the full generic type past erasure, so Gson can parse meta-info
     * replies into ResGetRankingMetaInfo.
     */
    private static TypeToken<ResGetRankingMetaInfo> GET_RANKING_META_TYPE_TOKEN
            = new TypeToken<ResGetRankingMetaInfo>() {};

    /**
     * Empty-data value for getMyScore, used in its invalid-parameter reply and passed to its
     * listeners.
     */
    private static Optional<List<Score>> SCORE_ABSENT
            = Optional.absent();
    private static TypeToken<ResGetScore> GET_SCORE_TYPE_TOKEN
            = new TypeToken<ResGetScore>() {};

    /**
     * Reply type for setMyScore; no empty-data field sits beside it because that method uses
     * ParsedResponse.noData(String.class) instead.
     */
    private static TypeToken<ResSetScore> SET_SCORE_TYPE_TOKEN
            = new TypeToken<ResSetScore>() {};

    /**
     * Empty-data value for getSortedScoresData, used in its rejected-call reply and passed to its
     * listeners.
     */
    private static Optional<List<ScoreWithId>> SORTED_SCORES_ABSENT
            = Optional.absent();
    private static TypeToken<ResGetSortedScoresWithId> GET_SORTED_SCORES_TYPE_TOKEN
            = new TypeToken<ResGetSortedScoresWithId>() {};

    /**
     * Null until setServer runs, and every request method dereferences it outside the empty-token
     * path. It is volatile, so a server set on one thread is seen by requests on another.
     */
    @Nullable
    private volatile Server server;

    /**
     * Placed in the sorted-scores request body through ReqFactorWithToken, while the per-call
     * gameToken goes in a header instead. The empty initial value is always overwritten by the
     * constructor.
     */
    private volatile String accessToken = "";

    /**
     * Starting header set for every request; makeHeaders copies it into a new map, so per-call
     * headers never change this one.
     */
    private Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Copied into every request body by initReqBase; appId is also sent as the X-Linegame-AppId
     * header.
     */
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    /**
     * Kept until setServer hands them to the Server; the constructor itself contacts nothing.
     */
    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;

    /**
     * Package-private and does no work beyond logging and storing its arguments, with the access
     * token masked in the log. The Server is attached later through setServer, so requests cannot
     * be made until then.
     */
    RankingCore(String serverHost, int connectionTimeout, int asyncWaitTimeout, String accountId, String accessToken, String appId, String countyCode, String acceptedLanguage) {
        LGEnsure.logParams(TAG, "new RankingCore"
                , "serverUrl", serverHost, "connectionTimeout", connectionTimeout,
                "asyncWaitTimeout", asyncWaitTimeout, "userId", accountId,
                "accessToken", maskSecret(accessToken), "appId", appId, "countryCode", countyCode,
                "acceptLanguage", acceptedLanguage, "version", RankingConstants.getVersion());
        this.appId = appId;
        this.countryCode = countyCode;
        this.acceptLanguage = acceptedLanguage;

        this.accessToken = accessToken;
        serverUrl = serverHost;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
    }

    // Keeps tokens out of the log while still showing whether one was given.
    private static String maskSecret(String secret) {
        if (secret == null) {
            return null;
        }
        return secret.length() == 0 ? "" : "***";
    }

    /**
     * Merges friend profiles with a score list into ranking entries, ordered as sortedScores is.
     * Any null argument gives an empty list. Friends are first indexed by mid with a score of 0.
     * Each score then updates and adds the matching friend, or adds a new entry for myProfile when
     * the mid is the player's own, or is dropped. Example: friends A and B with scores [me 90, A
     * 80, C 70] gives [me 90, A 80]; B has no score and is left out, and C matches no one.
     */
    public static List<RankProfileWithScore> convertToRankingDataWithSortedScoresData(RankProfile myProfile, List<RankProfile> friendsList, List<ScoreWithId> sortedScores) {
        List<RankProfileWithScore> retList;
        if( myProfile == null || friendsList == null || sortedScores == null ) {
            LGEnsure.logParams(TAG, "convertToRankingDataWithSortedScoresData",
                    "profile", myProfile, "friendsList", friendsList, "sortedScores", sortedScores);
            retList = new ArrayList<>();
        } else {
            Log.d(TAG, "is called. myProfile:" + myProfile.getDisplayName() + ", friendsList:" + friendsList.size() + ", sortedScores:" + sortedScores.size());

            retList = new ArrayList<>();
            Map<String, RankProfileWithScore> midProfileTable = new HashMap<>();
            // If two friends share a mid, the later one replaces the earlier in the table.
            for( RankProfile profile : friendsList ) {
                midProfileTable.put( profile.getMid(),
                        new RankProfileWithScore(profile, 0D));
            }

            // Entries are added while walking sortedScores, so the caller's sort order is kept.
            for( ScoreWithId scoreData : sortedScores ) {
                RankProfileWithScore friendData = midProfileTable.get( scoreData.getMid());
                if( friendData == null ) {
                    if (scoreData.getMid().equals(myProfile.getMid())) {
                        Log.d(TAG, "add my profile to ranking");
                        retList.add(new RankProfileWithScore(myProfile, scoreData.getCurScoreBest()));
                    } else {
                        Log.d(TAG, "could not match score with a friend, listed mid: " + scoreData.getMid());
                    }
                } else {
                    friendData.setCurScoreBest(scoreData.getCurScoreBest());
                    retList.add(friendData);
                }
            }
            Log.d(TAG, "convertToRankingDataWithSortedScoresData finished. retList.size:" + retList.size());
        }

        return retList;
    }

    // Cuts the received list down to the requested window; startIndex is 0-based (LGRanking's).
    private Predicate<ParsedResponse<List<ScoreWithId>>> filter_before_sending_to(final int count, final int startIndex, final Predicate<ParsedResponse<List<ScoreWithId>>> onResponse) {
        // The wrapper replaces only the data. It copies the HTTP code, status code, message and
        // exception from the received response, then passes the result on to onResponse.
        return new Predicate<ParsedResponse<List<ScoreWithId>>>() {
            @Override
            public boolean apply(ParsedResponse<List<ScoreWithId>> input) {
                Optional<List<ScoreWithId>> data;
                // Replies without data are forwarded unchanged, with nothing cut.
                if( !input.data().isPresent() ) {
                    data = input.data();
                } else {
                    List<ScoreWithId> oldlist = input.data().get();
                    Log.d(TAG, "make indexed list. oldlist(size:" + oldlist.size() + ") startIdx:" + startIndex + ", count:" + count);
                    // Example: with startIndex 2, count 5 and 6 entries, this is subList(2, 6),
                    // which gives entries 3 to 6. A startIndex below 0 is treated as 0. The result
                    // is a view over the received list.
                    int from = Math.min(Math.max(startIndex, 0), oldlist.size());
                    data =
                            Optional.of(oldlist.subList(
                                    from,
                                    Math.min(startIndex+count, oldlist.size())));
                }
                ParsedResponse<List<ScoreWithId>> newParsedResponse =
                        ParsedResponse.create(input.httpCode(), data, input.statusCode(), input.statusMessage(), input.e());

                onResponse.apply(newParsedResponse);

                // Returns false no matter what onResponse returned.
                return false;
            }

            @Override
            public boolean equals(@Nullable Object o) {
                return super.equals(o);
            }
        };
    }


    /**
     * Mutates and returns the same object, so it can be used inline, as in getRankingMetaInfo. The
     * txid changes per call, while the other three values come from the constructor.
     */
    private ReqBase initReqBase(ReqBase base, String txid) {
        base.setTxid(txid);
        base.setAppId(appId);
        base.setCountryCode(countryCode);
        base.setAcceptLanguage(acceptLanguage);

        return base;
    }

    /**
     * Each call gets its own HashMap built from base_headers, and the four puts come last, so they
     * override any base entry of the same name. The game token and device id vary per call; the
     * app id does not.
     */
    private Map<String, String> makeHeaders(String gameToken, String commonDeviceId) {
        Map<String, String> headers = new HashMap<>(base_headers);

        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("Content-Type", "application/json");
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-DeviceId", commonDeviceId);

        return headers;
    }

    /**
     * The body is the Gson JSON of the whole request object, including the fields set by
     * initReqBase. A new params object is built on every call, so each cache lookup below builds
     * another one from the same inputs.
     */
    private HttpReqParams makeHttpReqParams(ReqBase base, String gameToken, String commonDeviceUUID) {
        HttpReqParams httpReqParams = new HttpReqParams();
        httpReqParams.setHeaders(makeHeaders(gameToken, commonDeviceUUID));
        httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(base), ""));

        Log.d(TAG, "Entity:" + httpReqParams.getEntity());
        return httpReqParams;
    }

    /**
     * Fetches the player's scores for the given factors. The callback is wrapped in the listener
     * given to sendGetScore, while the return value comes from parsing, here, the Response that
     * sendGetScore returns, or a cached one. With an empty game token, the invalid-parameter reply
     * is applied to the callback at once and returned, and no request is sent.
     */
    public Optional<ParsedResponse<List<Score>>> getMyScore(String txid, String commonDeviceUUID, List<ReqFactor> factor, String gameToken, Predicate<ParsedResponse<List<Score>>> onResponse) {
        LGEnsure.logParams(TAG, "getMyScore", "txid", txid, "gameToken", maskSecret(gameToken), "commonDeviceUUID", commonDeviceUUID, "factor.size", factor == null ? -1 : factor.size());
        ParsedResponse<List<Score>> retData;
        if( gameToken.length() == 0) {
            ParsedResponse<List<Score>> parsedResponse =
                    ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, SCORE_ABSENT, RankingConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            onResponse.apply(parsedResponse);
            retData = parsedResponse;
        } else {
            ReqGetScore reqData = new ReqGetScore();
            initReqBase(reqData, txid);
            reqData.setParams(factor);
            Log.d(TAG, "=========call server request start=========");
            Optional<Response> response = server.sendGetScore(false, txid,
                    makeHttpReqParams(reqData, gameToken, commonDeviceUUID),
                    ServerCommunicator.makeListener(TAG + ">getMyScore",
                            RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                            txid,
                            SCORE_ABSENT,
                            GET_SCORE_TYPE_TOKEN,
                            gson,
                            true,
                            onResponse));
            Log.d(TAG, "=========call server request end=========");
            // Holder for the return value; the parse below receives it wrapped in LGSetRefOnApply,
            // and it is read once parsing returns.
            AtomicReference<ParsedResponse<List<Score>>> parsedResponse = new AtomicReference<>();
            // Any server code other than 200 and 6003 falls back to the cached response.
            if( response.isPresent() && response.get() != null && (response.get().code() == 200 || response.get().code() == 6003)) {
                Log.d(TAG, "get response from server response start");
                ServerCommunicator.makeListener(TAG + ">getMyScore2",
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA, txid, SCORE_ABSENT,
                        GET_SCORE_TYPE_TOKEN, gson, false, new LGSetRefOnApply<>(parsedResponse))
                        .recv(response.get());
                Log.d(TAG, "get response from server response end");
            } else {
                Log.d(TAG, "get response from cache========= start");
                // The cache is queried under type getScore, using request params rebuilt from the
                // same inputs.
                ServerCommunicator.parsingCachedResponse(TAG
                        + ">getMyScore3", RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid, SCORE_ABSENT, GET_SCORE_TYPE_TOKEN, gson,
                        new LGSetRefOnApply<>(parsedResponse)).recv(server.getResponseFromCache(Server.RankingCachedApiType.getScore, makeHttpReqParams(reqData, gameToken, commonDeviceUUID)));
                Log.d(TAG, "get response from cache========= end");
            }

            retData = parsedResponse.get();
        }

        return Optional.of(retData);
    }

    /**
     * Fetches ranking meta information. The body is a plain ReqBase holding only the shared
     * fields, built inline by initReqBase. The flow matches getMyScore: an empty game token gives
     * an invalid-parameter reply at once. Otherwise the callback goes through the send listener,
     * and the return value is parsed from the returned Response when its code is 200 or 6003, else
     * from the getRankingMetaInfo cache entry.
     */
    public Optional<ParsedResponse<List<RankingMetaInfo>>> getRankingMetaInfo(String txid, String commonDeviceUUID, String gameToken, Predicate<ParsedResponse<List<RankingMetaInfo>>> onResponse) {
        LGEnsure.logParams(TAG, "getRankingMetaInfo", "txid", txid, "gameToken", maskSecret(gameToken), "commonDeviceUUID", commonDeviceUUID);
        ParsedResponse<List<RankingMetaInfo>> retData;
        if( gameToken.length() == 0) {
            ParsedResponse<List<RankingMetaInfo>> parsedResponse =
                    ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT, RankingConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            onResponse.apply(parsedResponse);
            retData = parsedResponse;
        } else {
            Optional<Response> response =
                    server.sendRankingMetaInfo(false, txid, makeHttpReqParams(initReqBase(new ReqBase(), txid), gameToken, commonDeviceUUID),
                            ServerCommunicator.makeListener(TAG
                                            + ">getRankingMetaInfo",
                                    RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA, txid,
                                    METADATA_ABSENT,
                                    GET_RANKING_META_TYPE_TOKEN,
                                    gson, true, onResponse));
            AtomicReference<ParsedResponse<List<RankingMetaInfo>>> parsedResponse = new AtomicReference<>();
            if( response.isPresent() && response.get() != null && (response.get().code() == 200 || response.get().code() == 6003)) {
                ServerCommunicator.makeListener(TAG
                        + ">getRankingMetaInfo2", RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid, METADATA_ABSENT, GET_RANKING_META_TYPE_TOKEN, gson, false,
                        new LGSetRefOnApply<>(parsedResponse)).recv(response.get());
            } else {
                Log.d(TAG, "get response from cache========= start");
                ServerCommunicator.parsingCachedResponse(TAG
                        + ">getRankingMetaInfo3", RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid, METADATA_ABSENT, GET_RANKING_META_TYPE_TOKEN, gson,
                        new LGSetRefOnApply<>(parsedResponse))
                        .recv(server.getResponseFromCache(Server.RankingCachedApiType.getRankingMetaInfo, makeHttpReqParams(initReqBase(new ReqBase(), txid), gameToken, commonDeviceUUID)));
                Log.d(TAG, "get response from cache========= end");
            }

            retData = parsedResponse.get();
        }

        return Optional.of(retData);
    }

    /**
     * Fetches sorted scores for one factor, with prev_factor choosing the previous set over the
     * current one. The body carries the factor and the stored accessToken. The received list is
     * then cut to count entries from startIndex by filter_before_sending_to, both for the callback
     * and for the return value. An empty game token or a count of 0 is rejected at once, and
     * unlike the other methods the rejection uses ERROR_RECEIVED_EMPTY_RANKING_DATA as its status
     * code.
     */
    public Optional<ParsedResponse<List<ScoreWithId>>> getSortedScoresData(String txid, String commonDeviceUUID, boolean prev_factor, int factor, int startIndex, int count, String gameToken, Predicate<ParsedResponse<List<ScoreWithId>>> onResponse) {
        LGEnsure.logParams(TAG, "getSortedScoresData",
                "txid", txid, "gameToken", maskSecret(gameToken), "commonDeviceUUID", commonDeviceUUID,
                "isPrev", prev_factor, "factor", factor, "startIndex", startIndex, "count", count);
        ParsedResponse<List<ScoreWithId>> retData;
        if( gameToken.length() == 0 || count == 0) {
            ParsedResponse<List<ScoreWithId>> parsedResponse =
                    ParsedResponse.create(
                            RankingConstants.HTTP_CODE_EMPTY_DEFAULT, SORTED_SCORES_ABSENT,
                            RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            onResponse.apply(parsedResponse);
            retData = parsedResponse;
        } else {
            ReqGetScores reqData = new ReqGetScores();
            initReqBase(reqData, txid);
            reqData.setParam(new ReqFactorWithToken(factor, accessToken));

            Optional<Response> response =
                    server.sendGetSortedScoresData(
                            true, prev_factor, factor, txid,
                            makeHttpReqParams(reqData, gameToken, commonDeviceUUID),
                            ServerCommunicator.makeListener(TAG + ">getSortedScoresData",
                                    RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA, txid,
                                    SORTED_SCORES_ABSENT,
                                    GET_SORTED_SCORES_TYPE_TOKEN, gson, true,
                                    filter_before_sending_to(count, startIndex, onResponse)));

            AtomicReference<ParsedResponse<List<ScoreWithId>>> parsedResponse = new AtomicReference<>();
            // The same codes are accepted as in the other reads. The window is applied again here
            // because this parse is separate from the one done by the send listener.
            if( response.isPresent() && response.get() != null && (response.get().code() == 200 || response.get().code() == 6003)) {
                ServerCommunicator.makeListener(TAG
                                + ">getSortedScoresData2", RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid, SORTED_SCORES_ABSENT,
                        GET_SORTED_SCORES_TYPE_TOKEN, gson, false,
                        filter_before_sending_to(count, startIndex, new LGSetRefOnApply<>(parsedResponse)))
                        .recv(response.get());
            } else {
                Log.d(TAG, "get response from cache========= start");
                // prev_factor also selects the cache entry: getPrevSortedScoresData when true,
                // getSortedScoresData otherwise.
                ServerCommunicator.parsingCachedResponse(TAG
                                + ">getSortedScoresData3", RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid, SORTED_SCORES_ABSENT,
                        GET_SORTED_SCORES_TYPE_TOKEN, gson,
                        filter_before_sending_to(count, startIndex, new LGSetRefOnApply<>(parsedResponse)))
                        .recv(server.getResponseFromCache(prev_factor ? Server.RankingCachedApiType.getPrevSortedScoresData : Server.RankingCachedApiType.getSortedScoresData, makeHttpReqParams(reqData, gameToken, commonDeviceUUID)));
                Log.d(TAG, "get response from cache========= end");
            }

            retData = parsedResponse.get();
        }

        return Optional.of(retData);
    }

    /**
     * Sends new scores, one per factor. Each ReqScoreDataWithFactorType is copied into a
     * ReqScoreData with the same factor and score, keeping list order. An empty game token or an
     * empty list is rejected at once with an invalid-parameter reply. Replies carry no data, so
     * the listeners get RESPONSE_DONT_CONTAIN_DATA_FIELD and ParsedResponse.noData(String.class)
     * as the empty value.
     */
    public Optional<ParsedResponse<String>> setMyScore(String txid, String commonDeviceUUID, List<ReqScoreDataWithFactorType> inputScoreWithFactorType, String gameToken, Predicate<ParsedResponse<String>> onResponse) {
        LGEnsure.logParams(TAG, "setMyScore", "txid", txid, "gameToken", maskSecret(gameToken), "commonDeviceUUID", commonDeviceUUID, "inputScoreWithFactorType.size", inputScoreWithFactorType == null ? -1 : inputScoreWithFactorType.size());
        ParsedResponse<String> retData;
        if( gameToken.length() == 0 || inputScoreWithFactorType.size() == 0) {
            ParsedResponse<String> parsedResponse =
                    ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), RankingConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            onResponse.apply(parsedResponse);
            retData = parsedResponse;
        } else {
            List<ReqScoreData> reqScoreData = new ArrayList<>(inputScoreWithFactorType.size());
            for( ReqScoreDataWithFactorType s: inputScoreWithFactorType ) {
                reqScoreData.add(new ReqScoreData(s.getFactor(), s.getScore()));
            }

            ReqPutScore reqData = new ReqPutScore();
            initReqBase(reqData, txid);
            reqData.setParams(reqScoreData);

            Optional<Response> response =
                    server.sendSetScore(true, txid, makeHttpReqParams(reqData, gameToken, commonDeviceUUID),
                            ServerCommunicator.makeListener(TAG + ">setMyScore",
                                    RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD, txid,
                                    ParsedResponse.noData(String.class),
                                    SET_SCORE_TYPE_TOKEN,
                                    gson, false,
                                    onResponse));

            // There is no cache fallback here. An absent response returns absent; otherwise the
            // live response is parsed for the return value.
            if (!response.isPresent()) {
                return Optional.absent();
            }
            AtomicReference<ParsedResponse<String>> parsedResponse = new AtomicReference<>();
            ServerCommunicator.makeListener(TAG
                    + ">setMyScore2", RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD, txid,
                    ParsedResponse.noData(String.class), SET_SCORE_TYPE_TOKEN, gson, false,
                    new LGSetRefOnApply<>(parsedResponse)).recv(response.get());

            retData = parsedResponse.get();
        }
        return Optional.of(retData);
    }

    /**
     * Pushes the URL and timeouts given to the constructor into the Server before storing it, so
     * the stored server is already configured when any request uses it.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
        this.server = server;
    }
}
