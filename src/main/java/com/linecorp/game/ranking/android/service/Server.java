/*
 * Builds ranking API URLs from a configurable server URL and sends each request as a POST through
 * the injected ServerCommunicator, or reads a cached response for it. Each send method logs its
 * parameters and checks them. Requests whose headers or entity are null are rejected: the listener
 * gets ERROR_INVALID_PARAMETER and the method returns an absent Optional. Otherwise the method
 * wraps the communicator's result with LGEnsure.optional. setServerInfo sets the base URL and
 * timeouts shared by every later call; until it runs, serverUrl is empty and each URL begins with
 * "/".
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/** Ranking API server communication */
public class Server
{
    @Nonnull
    private static final String TAG = Server.class.getName();

    private ServerCommunicator network;
    /**
     * Base for every URL, combined as serverUrl + "/" + path: a base of S and a path P give S/P,
     * and an empty base gives /P.
     */
    private String serverUrl = "";

    /**
     * The default timeout is applied before the communicator is stored; setServerInfo later
     * overwrites it with the caller's value.
     */
    @Inject
    Server(ServerCommunicator network)
    {
        // set default timeout
        network.setConnectionTimeout(RankingConstants.DEFAULT_SERVER_TIMEOUT);

        this.network = network;
    }

    /**
     * Shared reject path. The listener, when present, receives a response with the request id,
     * ERROR_INVALID_PARAMETER and null for the other two arguments. The caller gets
     * Optional.absent() whether the call was async or not.
     */
    private Optional<Response> invalidParameterResponse(String requestId, ResultListener listener)
    {
        if (listener != null)
        {
            listener.recv(Response.create(requestId, null, RankingConstants.ERROR_INVALID_PARAMETER, null));
        }
        return Optional.absent();
    }

    /**
     * Looks up a cached response by the same URL the matching send method would post to, plus the
     * request params and entity. setScore has no cached type, and a null type throws
     * NullPointerException at the switch.
     */
    public Response getResponseFromCache(RankingCachedApiType type, HttpReqParams params)
    {
        String url = "";
        switch (type)
        {
        case getScore:
            url = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
            break;
        case getSortedScoresData:
            url = serverUrl + "/" + RankingConstants.apiPath.get("getSortedScoresData");
            break;
        case getPrevSortedScoresData:
            url = serverUrl + "/" +
                RankingConstants.apiPath.get("getPrevSortedScoresData");
            break;
        case getRankingMetaInfo:
            url = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
            break;
        }

        return network.getCachedDataWithKeyParams(url, params.getParams(), params.getEntity());
    }

    public Optional<Response>
    sendGetScore(boolean isAsync, String requestId, HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "sendGetScore", "httpReqParams", httpReqParams);
        // Headers and entity are both required; if either is null, the call ends through
        // invalidParameterResponse before any network work.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(requestId, listener);
        }

        String url = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
        return LGEnsure.optional(network.sendRequestAsyncPost(isAsync, url, requestId, httpReqParams.getParams(),
            httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    public Optional<Response> sendGetSortedScoresData(boolean isAsync, boolean isPrev, int type, String requestId,
            HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "sendGetSortedScoresData", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(requestId, listener);
        }

        // isPrev chooses the getPrevSortedScoresData path instead of getSortedScoresData.
        String url =
            serverUrl
                + "/"
                + (isPrev ? RankingConstants.apiPath.get("getPrevSortedScoresData")
                    : RankingConstants.apiPath.get("getSortedScoresData"));
        return LGEnsure.optional(network.sendRequestAsyncPost(isAsync, url, requestId, httpReqParams.getParams(),
            httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    public Optional<Response>
    sendRankingMetaInfo(boolean isAsync, String requestId, HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(requestId, listener);
        }

        String url = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
        return LGEnsure.optional(network.sendRequestAsyncPost(isAsync, url, requestId, httpReqParams.getParams(),
            httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    public Optional<Response>
    sendSetScore(boolean isAsync, String requestId, HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "sendSetScore", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(requestId, listener);
        }

        String url = serverUrl + "/" + RankingConstants.apiPath.get("setScore");
        return LGEnsure.optional(network.sendRequestAsyncPost(isAsync, url, requestId, httpReqParams.getParams(),
            httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * Names the four read endpoints whose responses getResponseFromCache can look up; each
     * constant matches an apiPath key of the same name.
     */
    public static enum RankingCachedApiType
    {
        getScore, getSortedScoresData, getPrevSortedScoresData, getRankingMetaInfo,
    }

    /**
     * Replaces the base URL and pushes both timeouts to the shared communicator, overriding the
     * constructor's default timeout; calls made before this one used an empty base.
     */
    public void setServerInfo(String serverUrl, int serverTimeout, int asyncWaitTimeout)
    {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(serverTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }
}
