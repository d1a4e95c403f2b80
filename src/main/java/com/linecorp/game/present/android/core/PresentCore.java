/*
 * Wraps the present service's HTTP calls (accept, send, pending count, pending list and present
 * metadata), so that each builds request headers and an optional JSON body, hands them to a
 * Server, and both reports and returns the parsed result. Every public method first rejects empty
 * required strings: it builds an invalid-parameter ParsedResponse, passes it to the callback and
 * returns it without calling the server. Otherwise the Server call gets a listener wrapping the
 * caller's predicate, and a Response returned at once is parsed a second time into an
 * AtomicReference so it can be returned. An absent Response gives Optional.absent(). The three
 * read methods parse a cached response instead when the returned code is neither 200 nor 6003.
 * setServer has to be called before any request method, because server starts out null.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.GsonBuilder;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.domain.ReqAcceptPresent;
import com.linecorp.game.present.android.domain.ReqSendPresent;
import com.linecorp.game.present.android.domain.ResAcceptPresent;
import com.linecorp.game.present.android.domain.ResPendingCount;
import com.linecorp.game.present.android.domain.ResPendingList;
import com.linecorp.game.present.android.domain.ResPresentMetaData;
import com.linecorp.game.present.android.domain.ResSendPresent;
import com.linecorp.game.present.android.service.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class provides apis which communicate with the server.
 *
 */
public final class PresentCore {

    /**
     * Log tag, also used as the prefix of every listener label such as "PresentCore>sendPresent".
     */
    @Nonnull private static final String TAG = PresentCore.class.getSimpleName();
    @Nonnull private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // sending present
    private static TypeToken<ResSendPresent> SEND_PRESENT_TYPE_TOKEN = new TypeToken<ResSendPresent>(){};

    // GetPendingRequestCount
    private static TypeToken<ResPendingCount> GET_PENDING_COUNT_TYPE_TOKEN = new TypeToken<ResPendingCount>(){};

    // GetPresentMeta.
    private static Optional<List<PresentMeta<JsonElement>>> METADATA_ABSENT = Optional.absent();
    /**
     * A TypeToken subclass keeps the full generic type, which erasure would otherwise lose, so
     * Gson can build the nested List of PresentMeta with JsonElement payloads.
     */
    private static TypeToken<ResPresentMetaData<JsonElement>> GET_PRESENT_METADATA_TYPETOKEN = new TypeToken<ResPresentMetaData<JsonElement>>(){};

    // GetPendingList
    private static TypeToken<ResPendingList> GET_PENDING_LIST_TYPE_TOKEN = new TypeToken<ResPendingList>(){};

    // AcceptPresent
    private static TypeToken<ResAcceptPresent> ACCEPT_PRESENT_TYPE_TOKEN = new TypeToken<ResAcceptPresent>(){};

    /**
     * The URL and both timeouts are only forwarded to the Server in setServer. appId is also sent
     * on every request as an extra header.
     */
    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String appId;

    /**
     * Fixed headers built once in the constructor. The map is immutable, so makeHeaders copies it
     * before adding per-request values.
     */
    private Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Null until setServer runs. Being volatile, a request thread sees the Server only after
     * setServer has configured it.
     */
    @Nullable private volatile Server server;

    /**
     * countryCode and acceptLanguage are not stored as fields; they live only in base_headers.
     */
    PresentCore(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String appId, String countryCode, String acceptLanguage) {
        LGEnsure.logParams(TAG, "new PresentCore", "serverUrl", serverUrl, "connectionTimeout", connectionTimeout, "asyncWaitTimeout", asyncWaitTimeout, "appId", appId, "countryCode", countryCode, "acceptLanguage", acceptLanguage, "version", PresentConstants.getVersion());
        // ImmutableMap.of rejects null keys and values with a NullPointerException, so a null
        // appId, countryCode or acceptLanguage makes construction fail.
        base_headers = ImmutableMap.of(
                          "X-LGServer-AppId", appId
                        , "X-LGServer-CountryCode", countryCode
                        , "X-LGServer-AcceptLanguage", acceptLanguage
                        , "Content-Type", "application/json"
                        );
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.appId = appId;
    }

    /**
     * A fresh HashMap per call, so requests never share or change base_headers. The result has
     * eight entries: the four fixed ones plus request id, game token, a second app-id header and
     * device id.
     */
    private Map<String, String> makeHeaders(String txid, String gameToken, String commonDeviceUUID) {
        Map<String, String> headers = new HashMap<String, String>(base_headers);
        headers.put("X-LGServer-RequestID", txid);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-DeviceId", commonDeviceUUID);
        return headers;
    }

    /**
     * Returns params holding only headers; callers add a JSON entity or query params afterwards.
     */
    private HttpReqParams makeHttpReqParams(String txid, String gameToken, String commonDeviceUUID) {
        HttpReqParams httpParams = new HttpReqParams();
        httpParams.setHeaders(this.makeHeaders(txid, gameToken, commonDeviceUUID));
        return httpParams;
    }

    /**
     * The server is configured before it is published to the volatile field, so another thread
     * reading server never gets an unconfigured instance.
     */
    void setServer(Server server) {
        server.setServerInfo(this.serverUrl, this.connectionTimeout, this.asyncWaitTimeout);
        this.server = server;
    }

    /**
     * acceptPresent
     */
    public Optional<ParsedResponse<String>> acceptPresent(String txid, String commonDeviceUUID, String gameToken, String presentId, final Predicate<ParsedResponse<String>> on_resp) {
        // The game token is logged only as "***", or null when absent.
        LGEnsure.logParams(TAG, "getPendingList", "txid", txid, "gameToken", gameToken == null ? null : "***", "commonDeviceUUID", commonDeviceUUID, "receivedPresentId", presentId, "on_resp", on_resp);
        // An empty gameToken or presentId short-circuits: on_resp runs synchronously with the
        // invalid-parameter response, and the same object is returned.
        if (gameToken.length() == 0 || presentId.length() == 0) {
            ParsedResponse<String> resp = ParsedResponse.<String>create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<String>>of(resp);
        }
        final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
        final ReqAcceptPresent reqAcceptPresent = new ReqAcceptPresent();
        reqAcceptPresent.setId(presentId);
        // The request body is the JSON form of ReqAcceptPresent carrying only the present id.
        httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqAcceptPresent), ""));
        Log.d(TAG, "Entity:" + httpReqParams.getEntity());

        final Optional<Response> resp = server.acceptPresent(
                false
              , txid
              , httpReqParams
              , ServerCommunicator.makeListener(
                  TAG + ">acceptPresent"
                , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                , txid
                , ParsedResponse.noData(String.class)
                , ACCEPT_PRESENT_TYPE_TOKEN
                , gson
                , false
                , on_resp
                )
              );
        // With no Response to parse here, the method returns absent and does no local parsing.
        if (!resp.isPresent()) {
            LGEnsure.logParams(TAG, "acceptPresent>fast", "resp", "absent");
            return Optional.absent();
        }
        // The same Response is parsed again into acceptResult so that it can be returned directly. The
        // return reads acceptResult right after recv, and Optional.of rejects a null.
        final AtomicReference<ParsedResponse<String>> acceptResult = new AtomicReference<ParsedResponse<String>>();
        // The parsed value goes into acceptResult through LGSetRefOnApply rather than to on_resp,
        // so the caller's callback is not invoked a second time from this step.
        ServerCommunicator.makeListener(
              TAG + ">acceptPresent"
            , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
            , txid
            , ParsedResponse.noData(String.class)
            , ACCEPT_PRESENT_TYPE_TOKEN
            , gson
            , false
            , new LGSetRefOnApply<ParsedResponse<String>>(acceptResult)
            ).recv(resp.get());
        return Optional.of(acceptResult.get());
    }

    /**
     * Reads the pending-present count. When the live response code is an error, it substitutes the
     * server's cached response.
     */
    public Optional<ParsedResponse<PendingCount>> getPendingCount(String txid, String commonDeviceUUID, String gameToken, final Predicate<ParsedResponse<PendingCount>> on_resp) {
        LGEnsure.logParams(TAG, "getPendingCount", "txid", txid, "gameToken", gameToken == null ? null : "***", "commonDeviceUUID", commonDeviceUUID, "on_resp", on_resp);
        if (gameToken.length() == 0 ) {
            ParsedResponse<PendingCount> resp = ParsedResponse.<PendingCount>create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingCount.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<PendingCount>>of(resp);
        }
        final Optional<Response> resp = server.getPendingCount(
                false
              , txid
              , makeHttpReqParams(txid, gameToken, commonDeviceUUID)
              , ServerCommunicator.makeListener(
                  TAG + ">getPendingCount"
                , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                , txid
                , ParsedResponse.noData(PendingCount.class)
                , GET_PENDING_COUNT_TYPE_TOKEN
                , gson
                , true
                , on_resp
                ));
        // Filled by whichever branch below parses a response; it is read right after recv returns.
        final AtomicReference<ParsedResponse<PendingCount>> result0 = new AtomicReference<ParsedResponse<PendingCount>>();

        if (!resp.isPresent()) {
            LGEnsure.logParams(TAG, "getPendingCount>fast", "resp", "absent");
            return Optional.absent();
        }
        // on a failed response other than success or 6003, fall back to the cached response
        if (resp.isPresent()&&resp.get()!=null&&resp.get().code().longValue()!=200L && resp.get().code().longValue()!=6003L) {
            Log.d(TAG, "get response from cache========= start");
            // Example: a live code of 500 takes this branch, while 200 or 6003 takes the else
            // branch. The cache lookup uses an empty content id and newly built params carrying
            // the same headers.
            Response response = server.getResponseFromCache(Server.PresentCachedApiType.getPendingCount, "", this.makeHttpReqParams(txid, gameToken, commonDeviceUUID));
            ServerCommunicator.parsingCachedResponse(
                    TAG + ">getPendingCount3"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , ParsedResponse.noData(PendingCount.class)
                    , GET_PENDING_COUNT_TYPE_TOKEN
                    , gson
                    , new LGSetRefOnApply<ParsedResponse<PendingCount>>(result0)).recv(response);
            Log.d(TAG, "get response from cache========= end");
        } else {
            // Parses the live Response only to fill result0; on_resp has already been given to the
            // listener passed to the server.
            ServerCommunicator.makeListener(
                    TAG + ">getPendingCount2"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , ParsedResponse.noData(PendingCount.class)
                    , GET_PENDING_COUNT_TYPE_TOKEN
                    , gson
                    , false
                    , new LGSetRefOnApply<ParsedResponse<PendingCount>>(result0)).recv(resp.get());
        }
        // Optional.of throws on null, so this depends on the recv call above having stored a
        // value.
        return Optional.of(result0.get());
    }

    // getPendingList
    public Optional<ParsedResponse<PendingList>> getPendingList(String txid, String commonDeviceUUID, String gameToken, int startIdx, int count, final Predicate<ParsedResponse<PendingList>> on_resp) {
        LGEnsure.logParams(TAG, "getPendingList", "txid", txid, "gameToken", gameToken == null ? null : "***", "commonDeviceUUID", commonDeviceUUID, "startIdx", startIdx, "count", count, "on_resp", on_resp);
        if (gameToken.length() == 0) {
            ParsedResponse<PendingList> resp = ParsedResponse.<PendingList>create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingList.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<PendingList>>of(resp);
        }

        final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
        // Paging params are sent only when both values are usable. For example, startIdx 0 and
        // count 20 send start=0 and count=20, while startIdx -1 or count 0 send no params and only
        // log.
        if (0 <= startIdx && count > 0) {
            final Map<String, String> params = new HashMap<String, String> ();
            params.put("start", Integer.toString(startIdx));
            params.put("count", Integer.toString(count));
            httpReqParams.setParams(params);
        } else {
            Log.d(TAG, "get All PendingList! startIdx:" + startIdx + ", count:" + count);
        }

        final Optional<Response> resp = server.getPendingList(
                false
              , txid
              , httpReqParams
              , ServerCommunicator.makeListener(
                  TAG + ">getPendingList"
                , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                , txid
                , ParsedResponse.noData(PendingList.class)
                , GET_PENDING_LIST_TYPE_TOKEN
                , gson
                , true
                , on_resp
                ));
        final AtomicReference<ParsedResponse<PendingList>> result0 = new AtomicReference<ParsedResponse<PendingList>>();
        if (!resp.isPresent()) {
            LGEnsure.logParams(TAG, "getPendingList>fast", "resp", "absent");
            return Optional.absent();
        }
        // Same fallback as getPendingCount, but the cache lookup reuses httpReqParams, so any
        // start and count params go with it.
        if (resp.isPresent()&&resp.get()!=null&&resp.get().code().longValue()!=200L && resp.get().code().longValue()!=6003L) {
            Log.d(TAG, "get response from cache========= start");
            Response response = server.getResponseFromCache(Server.PresentCachedApiType.getPendingList, "", httpReqParams);
            ServerCommunicator.parsingCachedResponse(
                    TAG + ">getPendingList3"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , ParsedResponse.noData(PendingList.class)
                    , GET_PENDING_LIST_TYPE_TOKEN
                    , gson
                    , new LGSetRefOnApply<ParsedResponse<PendingList>>(result0)).recv(response);
            Log.d(TAG, "get response from cache========= end");
        } else {
            ServerCommunicator.makeListener(
                    TAG + ">getPendingList2"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , ParsedResponse.noData(PendingList.class)
                    , GET_PENDING_LIST_TYPE_TOKEN
                    , gson
                    , false
                    , new LGSetRefOnApply<ParsedResponse<PendingList>>(result0)).recv(resp.get());
        }
        return Optional.of(result0.get());
    }

    /**
     * getPresentMetadata
     */
    public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> getPresentMetadata(String txid, String commonDeviceUUID, String gameToken, String contentId, final Predicate<ParsedResponse<List<PresentMeta<JsonElement>>>> on_resp) {
        // Only txid and gameToken are required here; an empty contentId is still sent to the
        // server.
        LGEnsure.logParams(TAG, "getPresentMetadata", "txid", txid, "gameToken", gameToken == null ? null : "***", "commonDeviceUUID", commonDeviceUUID,  "presentId", contentId, "on_resp", on_resp);
        if (txid.length() == 0 || gameToken.length() == 0) {
            // METADATA_ABSENT is the shared empty value for the list, used both here and as each
            // listener's no-data result.
            ParsedResponse<List<PresentMeta<JsonElement>>> resp = ParsedResponse.<List<PresentMeta<JsonElement>>>create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT, PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<List<PresentMeta<JsonElement>>>>of(resp);
        }

        // contentId is passed as its own argument to the server rather than inside the request
        // params.
        final Optional<Response> resp = server.getPresentMetaData(
               false
              , txid
              , contentId
              , makeHttpReqParams(txid, gameToken, commonDeviceUUID)
              , ServerCommunicator.makeListener(
                TAG + ">getPresentMeta"
              , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
              , txid
              , METADATA_ABSENT
              , GET_PRESENT_METADATA_TYPETOKEN
              , gson
              , true
              , on_resp
              ));

        if (!resp.isPresent()) {
            LGEnsure.logParams(TAG, "getPresentMeta>fast", "resp", "absent");
            return Optional.absent();
        }
        final AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>> result0 = new AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>>();
        if (resp.isPresent()&&resp.get()!=null&&resp.get().code().longValue()!=200L && resp.get().code().longValue()!=6003L) {
            Log.d(TAG, "get response from cache========= start");
            // Unlike the other two reads, which pass an empty string, the cache lookup here
            // receives contentId.
            Response response = server.getResponseFromCache(Server.PresentCachedApiType.getPresentMetaData, contentId, this.makeHttpReqParams(txid, gameToken, commonDeviceUUID));
            ServerCommunicator.parsingCachedResponse(
                    TAG + ">getPresentMetaData3"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , METADATA_ABSENT
                    , GET_PRESENT_METADATA_TYPETOKEN
                    , gson
                    , new LGSetRefOnApply<ParsedResponse<List<PresentMeta<JsonElement>>>>(result0)).recv(response);
            Log.d(TAG, "get response from cache========= end");
        } else {
            ServerCommunicator.makeListener(
                    TAG + ">getPresentMetaData2"
                    , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
                    , txid
                    , METADATA_ABSENT
                    , GET_PRESENT_METADATA_TYPETOKEN
                    , gson
                    , false
                    , new LGSetRefOnApply<ParsedResponse<List<PresentMeta<JsonElement>>>>(result0)).recv(resp.get());
        }
        return Optional.of(result0.get());
    }

    /**
     * sendPresent
     */
    public Optional<ParsedResponse<String>> sendPresent(String txid, String commonDeviceUUID, String gameToken, String contentId, String anotherUserId, final Predicate<ParsedResponse<String>> on_resp) {
        // Sends a present of contentId to anotherUserId; all three of gameToken, contentId and
        // anotherUserId must be non-empty.
        LGEnsure.logParams(TAG, "sendPresent", "txid", txid, "gameToken", gameToken == null ? null : "***", "commonDeviceUUID", commonDeviceUUID,  "contentId", contentId, "toUser", anotherUserId, "on_resp", on_resp);
        if (gameToken.length() == 0 || contentId.length() == 0 || anotherUserId.length() == 0) {
            ParsedResponse<String> resp = ParsedResponse.<String>create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<String>>of(resp);
        }

        final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
        final ReqSendPresent reqSendPresent = new ReqSendPresent();
        reqSendPresent.setContentId(contentId);
        reqSendPresent.setTo(anotherUserId);
        // The body is the JSON form of ReqSendPresent, holding the content id and the receiving
        // user.
        httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqSendPresent), ""));
        Log.d(TAG, "Entity:" + httpReqParams.getEntity());

        final Optional<Response> resp = server.sendPresent(
               false
              , txid
              , httpReqParams
              , ServerCommunicator.makeListener(
                TAG + ">sendPresent"
              , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
              , txid
              , ParsedResponse.noData(String.class)
              , SEND_PRESENT_TYPE_TOKEN
              , gson
              , false
              , on_resp
              ));
        // With no Response to parse here, the method returns absent.
        if (!resp.isPresent()) {
            LGEnsure.logParams(TAG, "sendPresent>fast", "resp", "absent");
            return Optional.absent();
        }
        final AtomicReference<ParsedResponse<String>> result0 = new AtomicReference<ParsedResponse<String>>();
        // This re-parses the returned Response into result0 so it can be returned, without calling
        // on_resp again.
        ServerCommunicator.makeListener(
              TAG + ">sendPresent"
            , PresentConstants.ERROR_RECEIVED_EMPTY_DATA
            , txid
            , ParsedResponse.noData(String.class)
            , SEND_PRESENT_TYPE_TOKEN
            , gson
            , false
            , new LGSetRefOnApply<ParsedResponse<String>>(result0)
            ).recv(resp.get());
        // Optional.of throws on null, so this relies on recv having stored a value in result0.
        return Optional.of(result0.get());
    }
}
