/*
 * Keeps a player's login credentials encrypted in private SharedPreferences and uses them to talk
 * to a game server, mainly through one batched "merge" request that bundles several API calls.
 * getMergeData turns a caller's key-to-request map into path-keyed ReqMergeData entries and sends
 * them through the Server. It then parses the path-keyed reply back into a key-to-result map
 * seeded from _empty_parsed_map, so each known key has a value even when its own call failed. The
 * volatile gameToken is shared state: verify, and merge calls that include the verify path, fill
 * it from the reply, and merge calls without verify refuse to run while it is empty. setServer
 * must run before getMergeData, verify or setServerUrl, since they dereference the server field
 * without a check. Credentials must have been stored with setAuthInfo for the login-state checks
 * to pass.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResBase;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqMergeData;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableList;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.GsonBuilder;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.JsonParser;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AuthAdapterCore {

    /**
     * Name of the SharedPreferences file holding the encrypted MID, access token and refresh
     * token, plus the plain expiry time; the constructor opens it in MODE_PRIVATE.
     */
    private static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";

    @Nonnull
    private static final String TAG = AuthAdapterCore.class.getSimpleName();

    /**
     * Window before expiry, in hours, in which checkExpiresDate reports that a refresh is needed;
     * 72 hours is 259,200,000 ms once converted.
     */
    private static final Integer REFRESH_TIME_THRESHOLD = 72;    // hour unit

    /**
     * One shared Gson with HTML escaping off, so characters such as <, >, = and & in bodies and
     * header objects are written as they are instead of as unicode escapes.
     */
    @Nonnull
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Seed passed to every AES128.encrypt and decrypt call in this class, both when writing the
     * stored credentials and when reading them back.
     */
    private static final int ENCRYPTION_SEED = 75007600;

    /**
     * Static, so it holds the preferences of the most recently constructed instance and is shared
     * by every instance; each reader checks it for null and returns an empty or zero value instead
     * of failing.
     */
    @Nullable
    private static SharedPreferences prefs_loginAuth = null;

    /**
     * Game token returned by the server after verification; it stays empty until a verify or a
     * verify-including merge succeeds. It is volatile so a write from a response listener is
     * visible to later request builders on any thread.
     */
    private volatile String gameToken = "";
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;
    /**
     * Headers that makeHeaders puts on every request; the map is empty until the constructor fills
     * it from the app, country and language values.
     */
    private Map<String, String> base_headers = ImmutableMap.of();

    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;

    private final Context applicationContext;

    /**
     * Set only through setServer and null until then; getMergeData, verify and setServerUrl
     * dereference it without a check.
     */
    @Nullable
    private volatile Server server;

    /**
     * Package-private, so instances come from within this package. The context is used twice: its
     * SharedPreferences are opened at once, and its application context is kept for the AES128
     * calls, so this object holds the application context rather than the one passed in.
     */
    AuthAdapterCore(String serverUrl, Integer connectionTimeout, Integer asyncWaitTimeout, Context context, String appId, String countryCode, String acceptLanguage) {
        // Overwrites the static preferences field, so every existing instance now reads and writes
        // through this context's file.
        prefs_loginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);
        LGEnsure.logParams(TAG, "<constructor> AuthAdapterCore",
                "serverUrl", serverUrl,
                "connectionTimeout", connectionTimeout,
                "asyncWaitTimeout", asyncWaitTimeout,
                "context", context,
                "appId", appId,
                "countryCode", countryCode,
                "acceptLanguage", acceptLanguage,
                "version", AuthAdapterConstants.getVersion());

        // Built from the parameters before the fields are assigned; makeHeaders copies this map
        // and adds the per-request headers.
        base_headers = ImmutableMap.<String, String>of(
                "X-LGServer-AppId", appId,
                "X-LGServer-CountryCode", countryCode,
                "X-LGServer-AcceptLanguage", acceptLanguage,
                "Content-Type", "application/json"
        );

        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * Single header carrying the decrypted stored access token; when nothing is stored or
     * decryption fails, the header value is an empty string.
     */
    private Map<String, String> access_token_headers() {
        return ImmutableMap.<String, String>of(
                "X-Line-ChannelToken", getAccessToken()
        );
    }

    /**
     * Wraps a verify callback so that the game token from a successful parse is stored into
     * gameToken before the callback runs. When the parsed response has no data, gameToken is left
     * as it was and the callback runs unchanged. A null token in the data is stored as an empty
     * string, which later makes getMergeData refuse merges that have no verify entry.
     */
    private Predicate<ParsedResponse<VerifyData>> addSetGameToken(Predicate<ParsedResponse<VerifyData>> delegate) {
        return new Predicate<ParsedResponse<VerifyData>>() {
            @Override
            public boolean apply(ParsedResponse<VerifyData> input) {
                final Optional<VerifyData> valueData = input.data();
                if (!valueData.isPresent()) {
                    return delegate.apply(input);
                } else {
                    final VerifyData verifyData = valueData.get();
                    gameToken = LGEnsure.notNull(verifyData.getGameToken(), "");
                    return delegate.apply(input);
                }
            }

            @Override
            public boolean equals(@Nullable Object o) {
                return super.equals(o);
            }
        };
    }

    /**
     * Encodes bytes as lowercase hex, two characters per byte, or returns null for a null or empty
     * array. Each byte is masked to 0..255, prefixed with "0" and cut to its last two characters:
     * byte -1 gives 255, then "0ff", then "ff"; byte 10 gives "0a", which is kept whole.
     */
    @Nullable
    private static String byteArrayToHex(byte[] ba) {
        String hex = null;
        if (null != ba && 0 != ba.length) {
            final StringBuffer builder = new StringBuffer(ba.length * 2);
            for (int n = 0; n < ba.length; n++) {
                String padded = "0" + Integer.toHexString(((int) ba[n]) & 0xFF);
                builder.append(padded.substring(padded.length() - 2));
            }
            hex = builder.toString();
        }
        return hex;
    }

    /**
     * Builds a 16-character key by repeating appId. An appId of 16 or more characters gives its
     * first 16. For "abcde" (5 characters) the whole id is appended 16 / 5 = 3 times (15
     * characters), then the first 16 % 5 = 1 character, giving "abcdeabcdeabcdea".
     */
    @Deprecated
    private String generate16byteKey(String appId) {
        String key = null;
        if (appId.length() >= 16) {
            key = LGEnsure.assertNotNull(appId.substring(0, 16));
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < (16 / appId.length()); i++) {
                builder.append(appId);
            }
            builder.append(appId.subSequence(0, 16 % appId.length()));
            key = LGEnsure.assertNotNull(builder.toString());
        }
        return key;
    }

    /**
     * Maps a path in the merge reply back to the request key callers used. Most paths are found by
     * reverse lookup in apiPath. Present-meta paths carry the content id that makeReqMergeData
     * appended, so they can't match exactly and are recognised by prefix instead. A path that
     * neither step recognises gives null, and parseMergeData skips it.
     */
    @Nullable
    private String generateKey(String path) {
        @Nullable
        String ret = AuthAdapterConstants.apiPath.inverse().get(path);
        if (ret == null) {
            //handling for present requests. service provider needs some contentid with the path.
            if ((path.length() >= 8) && ("/Present".equals(path.substring(0, 8)))) {
                // Compares the first 22 characters with the configured getPresentMeta path, so a
                // path followed by "@all" or a content id maps back to getPresentMeta; this only
                // matches when that configured path is exactly 22 characters long.
                if ((path.length() >= 22) && AuthAdapterConstants.apiPath.get("getPresentMeta").equals(path.substring(0, 22))) { //path including contentid
                    ret = "getPresentMeta";
                } else if (AuthAdapterConstants.apiPath.get("getPendingCount").equals(path)) {
                    ret = "getPendingCount";
                }
            }
        }

        return ret;
    }

    /**
     * Writes the shared request fields onto reqBase in place and returns the same object, so the
     * call can be used inline.
     */
    private ReqBase initReqBase(ReqBase reqBase, String txid) {
        reqBase.setTxid(txid);
        reqBase.setAppId(appId);
        reqBase.setCountryCode(countryCode);
        reqBase.setAcceptLanguage(acceptLanguage);
        return reqBase;
    }

    /**
     * Starts from a mutable copy of base_headers, so the shared immutable map is never changed,
     * then adds the game token, app id and device id for this one request.
     */
    private Map<String, String> makeHeaders(String _gameToken, String inDeviceId) {
        Map<String, String> _headers = new HashMap<String, String>(base_headers);
        _headers.put("X-LGApp-GameToken", _gameToken);
        _headers.put("X-Linegame-AppId", appId);
        _headers.put("X-Linegame-DeviceId", inDeviceId);
        _headers.put("Content-Type", "application/json");
        return _headers;
    }

    /**
     * Builds headers from the given game token and device id, and serialises the whole request
     * object as the JSON body; a null serialisation falls back to an empty body.
     */
    private HttpReqParams makeHttpReqParams(ReqBase input, String inGameToken, String inDeviceId) {
        HttpReqParams reqParams = new HttpReqParams();
        reqParams.setHeaders(makeHeaders(inGameToken, inDeviceId));
        String strJsonBody = gson.toJson(input);

        reqParams.setEntity(LGEnsure.notNull(strJsonBody, ""));
        Log.d(TAG, "Entity:" + reqParams.getEntity());
        return reqParams;
    }

    /**
     * Builds the merge request. Headers and body are set only when the call includes verify or a
     * game token is already known; otherwise the params come back with neither and only an error
     * is logged. getMergeData checks the same condition first and returns early, so it never sends
     * such params. The body is the path-keyed ReqMergeData map written as JSON.
     */
    private HttpReqParams makeHttpReqParams(String txid, boolean includeVerify, String inDeviceId, Map<String, ReqMergeData> inMap) {
        Log.d(TAG, "is called. inMap keys:" + inMap.keySet());
        HttpReqParams reqParams = new HttpReqParams();
        if (includeVerify || !TextUtils.isEmpty(gameToken)) {
            Map<String, String> headers = ImmutableMap.<String, String>of(
                    "X-LGApp-GameToken", gameToken,
                    "X-Linegame-AppId", appId,
                    "X-Linegame-DeviceId", inDeviceId,
                    "Content-Type", "application/json"
            );
            reqParams.setHeaders(headers);
            String strJsonBody = LGEnsure.assertNotNull(gson.toJson(inMap));
            Log.d(TAG, "strJsonBody length:" + strJsonBody.length());
            reqParams.setEntity(strJsonBody);
        } else {
            Log.e(TAG, " GameToken is null. You should do verifing at once.");
        }

        return reqParams;
    }

    /**
     * Handles a merge reply. On HTTP_OK with body and headers present, it may take a new game
     * token from the "gameToken" header, then parses the body with parseMergeData, adds the txid,
     * stores the result in the holder, passes it to on_resp and returns true. Every other outcome
     * passes an error-shaped ParsedResponse to on_resp and returns false. getMergeData creates
     * this listener twice: once for the server call, and once to re-read the returned response
     * into a reference.
     */
    private ResultListener makeMergeResultListener(final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common, final boolean includeVerify, final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
        return new ResultListener() {
            @Override
            public boolean recv(Response input) {
                final String txid = input.txid();
                final Long responseCode = input.code();

                HttpResData resData = input.httpResData();

                LGEnsure.logParams(TAG, "makeMergeResultListener>recv", "txid", txid, "responseCode", responseCode, "on_resp", on_resp);

                if (AuthAdapterConstants.HTTP_OK == responseCode.longValue()) {
                    // Each missing piece (the response data, its body or its headers) is reported
                    // the same way. A fresh map gets an "error" entry with
                    // ERROR_RECEIVED_EMPTY_DATA, and on_resp receives it with that code as the
                    // status. The holder isn't set in these cases.
                    if (resData == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData null.");
                        Map<String, Object> errObj = new HashMap<String, Object>();
                        errObj.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), "Received an empty response data."));
                        on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(errObj), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }

                    String resBody = resData.body();
                    if (resBody == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is null.");
                        Map<String, Object> errObj = new HashMap<String, Object>();
                        errObj.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), "Received an empty response data body."));
                        on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(errObj), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }

                    Map<String, List<String>> resHeaders = resData.headers();
                    if (resHeaders == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders is null.");
                        Map<String, Object> errObj = new HashMap<String, Object>();
                        errObj.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), "Received an empty response data headers."));
                        on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(errObj), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }

                    // Only calls that include the verify path must carry a new game token; without
                    // one the reply is treated as empty and the old gameToken is kept. Otherwise
                    // the first header value replaces gameToken before parsing, so later merge
                    // calls reuse it.
                    if (includeVerify) {
                        List<String> resGameToken = resHeaders.get("gameToken");
                        if (resGameToken == null || resGameToken.isEmpty()) {
                            Log.d(TAG, "getMergeData>recv (empty!!!)resGameToken:" + resGameToken);

                            Map<String, Object> errObj = new HashMap<String, Object>();
                            errObj.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), "Received an empty gameToken."));
                            on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(errObj), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty gameToken.", ParsedResponse.NO_EXCEPTION));

                            return false;
                        }
                        gameToken = LGEnsure.assertNotNull(resGameToken.get(0));
                    }

                    Log.d(TAG, "getMergeData>recv includeVerify:" + includeVerify);
                    Log.d(TAG, "getMergeData>recv gameToken present:" + !TextUtils.isEmpty(gameToken));

                    Map<String, Object> resObj = parseMergeData(resBody);

                    // parseMergeData returns a fresh HashMap each time, so adding the txid here
                    // never changes the shared _empty_parsed_map.
                    resObj.put("txid", input.txid());

                    Log.i(TAG, "getMergeData> parse end");
                    final RawAndParsed rawAndParsed = new RawAndParsed(input, ParsedResponse.create(responseCode, LGEnsure.optional(resObj), 0L, "", ParsedResponse.NO_EXCEPTION));
                    Log.i(TAG, "getMergeData> holder set begin");
                    // The holder is set before on_resp runs, so code reading it after the call
                    // sees this result even if on_resp throws.
                    holder_for_parsed_value_if_common.set(rawAndParsed);
                    Log.i(TAG, "getMergeData> holder set end. apply begin.");
                    on_resp.apply(rawAndParsed.parsed);
                    Log.i(TAG, "getMergeData> apply end. ");
                } else {
                    Log.i(TAG, ">>>>>> recv data:" + input);
                    Log.i(TAG, ">>>>>> recv resp:" + resData);
                    // A 403 with a body is read as a JSON map holding statusCode and
                    // statusMessage, and the fixed "error" entry tells the caller the access token
                    // has expired. Gson reads untyped JSON numbers as Double, hence the cast
                    // before longValue: a statusCode of 7 arrives as 7.0 and becomes 7L.
                    if (403L == responseCode.longValue() && resData != null && !TextUtils.isEmpty(resData.body())) {
                        Map<String, Object> httpErr = gson.fromJson(resData.body(), merge_error_response_map_type);
                        Long statusCode = ((Double) httpErr.get("statusCode")).longValue();
                        String statusMessage = (String) httpErr.get("statusMessage");

                        Map<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put("error", InnerResError.create(131584, "The access token was already expired.\n You should logout and remove the access token."));
                        on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(errorData), statusCode, statusMessage, ParsedResponse.NO_EXCEPTION));
                    } else {
                        Log.d(TAG, ">>>> error.");

                        Map<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put("error", InnerResError.create(131344, "Can not get a userDefaultInfo.\n Please check your network connection and input parameter."));

                        // Any other failure, a 403 without a body included, goes to
                        // ServerCommunicator.httpNotOk together with the prepared error entry.
                        ServerCommunicator.httpNotOk(responseCode, TAG + ">makeMergeResultListener.", LGEnsure.optional(errorData), on_resp, input);
                    }
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Converts the caller's key-to-value map into the path-keyed request map. Each known key is
     * replaced by its apiPath path. A null value is dropped, and so is a value whose type doesn't
     * fit its key's branch, with no error. Custom keys outside apiPath keep their own key. The
     * serverUrl parameter is only logged.
     */
    private Map<String, ReqMergeData> makeReqMergeData(String serverUrl, Map<String, Object> inMap) {
        LGEnsure.logParams(TAG, "makeReqMergeData", "serverUrl", serverUrl, "inMap keys", inMap.keySet());

        final Map<String, ReqMergeData> outMap = new HashMap<String, ReqMergeData>();
        for (Map.Entry<String, Object> entry : inMap.entrySet()) {
            final String reqKey = entry.getKey();
            final Object value = entry.getValue();
            final String path = LGEnsure.notNull(AuthAdapterConstants.apiPath.get(reqKey), "no path for " + reqKey);
            Log.d(TAG, "reqKey :" + reqKey + ", apiPath:" + path);

            if (null == value) {
                Log.d(TAG, "reqKey :" + reqKey + ", value empty.");
            } else {
                ReqMergeData reqMergeData = new ReqMergeData();

                // Keys in post_reqs are sent as POST, with the value serialised as the JSON body
                // and only a Content-Type header; toJsonObject needs the value to serialise to a
                // JSON object.
                if (post_reqs.contains(reqKey)) {
                    reqMergeData.setMethod("POST");
                    reqMergeData.setBody(toJsonObject(value));
                    reqMergeData.setHeaders(toJsonObject(default_post_headers));
                    outMap.put(path, reqMergeData);
                } else if ("getProfile".equals(reqKey)) {
                    if (value instanceof String) {
                        reqMergeData.setMethod("GET");
                        String sToken = LGEnsure.notNull((String) value, "");
                        if (sToken.length() == 0) {
                            Log.d(TAG, "merge getProfile inputAccessToken is empty!");
                        } else if (sToken.equals(getAccessToken())) {
                            Log.d(TAG, "merge getProfile inputAccessToken is same with the saved token.");
                        }
                        reqMergeData.setHeaders(toJsonObject(access_token_headers()));
                        outMap.put(path, reqMergeData);
                    }
                } else if ("getFriends".equals(reqKey)) {
                    // Friend lists are GET requests. The ReqGetFriends fields are flattened into a
                    // string map, and HttpUtils.makeParamString turns that map into a query
                    // string, which gets a "?" prefix.
                    if (value instanceof ReqGetFriends) {
                        reqMergeData.setMethod("GET");
                        reqMergeData.setQueries("?" + HttpUtils.makeParamString(toMapStringString(value)));
                        reqMergeData.setHeaders(toJsonObject(access_token_headers()));
                        outMap.put(path, reqMergeData);
                    }
                } else if ("getChannelFriends".equals(reqKey)) {
                    // Same request shape as getFriends, sent to the getChannelFriends path.
                    if (value instanceof ReqGetFriends) {
                        reqMergeData.setMethod("GET");
                        reqMergeData.setQueries("?" + HttpUtils.makeParamString(toMapStringString(value)));
                        reqMergeData.setHeaders(toJsonObject(access_token_headers()));
                        outMap.put(path, reqMergeData);
                    }
                } else if ("getPresentMeta".equals(reqKey)) {
                    // The content id becomes part of the path key, so present-meta requests with
                    // different ids get separate entries; a null or empty id is replaced by
                    // "@all". The headers come from the request's own ReqBase fields rather than
                    // from base_headers.
                    if (value instanceof ReqPresentMeta) {
                        reqMergeData.setMethod("GET");
                        final ReqPresentMeta reqPresentMeta = (ReqPresentMeta) value;
                        final String contentId;
                        if (reqPresentMeta.getContentId() != null && reqPresentMeta.getContentId().length() > 0) {
                            contentId = reqPresentMeta.getContentId();
                        } else {
                            contentId = "@all";
                        }
                        reqMergeData.setHeaders(toJsonObject(make_get_headers(reqPresentMeta)));
                        reqMergeData.setQueries("");
                        outMap.put(path + contentId, reqMergeData);
                    }
                } else if ("getPendingCount".equals(reqKey)) {
                    // Any ReqBase is accepted. Its app, country, language and txid go into the
                    // headers, and no body or query is set.
                    if (value instanceof ReqBase) {
                        reqMergeData.setMethod("GET");
                        reqMergeData.setHeaders(toJsonObject(make_get_headers((ReqBase) value)));
                        outMap.put(path, reqMergeData);
                    }
                } else { // custom_query not in apiPath, use 3rd party defined keys for merge request
                    Log.i(TAG, "custom query put into merge with request key: " + reqKey);
                    // The value must be a Map holding METHOD and QUERIES strings, plus BODY and
                    // HEADERS values that serialise to JSON objects; any value that isn't a Map
                    // fails on the cast.
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> reqValue = (Map<String, Object>) value;
                    reqMergeData.setMethod(LGEnsure.assertNotNull((String) reqValue.get("METHOD")));
                    reqMergeData.setBody(LGEnsure.assertNotNull(toJsonObject(LGEnsure.assertNotNull(reqValue.get("BODY")))));
                    reqMergeData.setHeaders(LGEnsure.assertNotNull(toJsonObject(LGEnsure.assertNotNull(reqValue.get("HEADERS")))));
                    reqMergeData.setQueries(LGEnsure.assertNotNull((String) reqValue.get("QUERIES")));
                    // Stored under the custom key itself rather than under a path.
                    outMap.put(reqKey, reqMergeData);
                }
            }
        }

        return outMap;
    }

    /**
     * Headers for the present requests, taken from the ReqBase rather than from this instance's
     * fields. ImmutableMap.of rejects null values, so all four fields must be set on the request,
     * for example with initReqBase.
     */
    private Map<String, String> make_get_headers(ReqBase reqBase) {
        Map<String, String> headers = ImmutableMap.<String, String>of(
                "X-LGServer-AcceptLanguage", reqBase.getAcceptLanguage(),
                "X-LGServer-AppId", reqBase.getAppId(),
                "X-LGServer-CountryCode", reqBase.getCountryCode(),
                "X-LGServer-RequestID", reqBase.getTxid()
        );
        return headers;
    }

    /**
     * Flattens a JSON object string into a string map. The parse result is cast to JsonObject, so
     * the input must be a JSON object. Each value goes through getAsString, which works for
     * primitives: {"a":1,"b":"x"} yields a -> "1" and b -> "x". A nested object as a value makes
     * Gson throw.
     */
    public static HashMap<String, String> parseBodyStr(String jsonstring) {
        JsonParser parser = new JsonParser();
        JsonObject obj = (JsonObject) parser.parse(jsonstring);
        Iterator<Map.Entry<String, JsonElement>> entries = obj.entrySet().iterator();

        HashMap<String, String> map = new HashMap<String, String>();
        while (entries.hasNext()) {
            Map.Entry<String, JsonElement> entry = entries.next();
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    /**
     * Reads one merge entry's data into the response class V and returns its payload. It returns
     * fallbackValue instead when the entry's HTTP code isn't HTTP_OK, when the data deserialises
     * to null, or when the inner statusCode rounds to anything but 0. The inner status is a
     * double, so 0.0 and 0.4 round to 0 and keep the payload, while 1.0 rounds to 1 and gives the
     * fallback.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>> U parseExtract(final ResMerge input, TypeToken<V> typeToken, U fallbackValue) {
        U output = fallbackValue;
        if (input.getCode() == AuthAdapterConstants.HTTP_OK) {
            V resData = gson.fromJson(input.getData(), typeToken.getType());
            if (resData != null && Math.round(resData.getStatusCode()) == 0) {
                output = resData.getData();
            }
        }
        return output;
    }

    /**
     * Form for non-generic response classes; it wraps the class in a TypeToken and delegates.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>> U parseExtract(final ResMerge input, Class<V> clazz, U fallbackValues) {
        return parseExtract(input, TypeToken.get(clazz), fallbackValues);
    }

    /**
     * Parses the merge body, a JSON object from request path to per-call result, into a map keyed
     * by request key. The result starts as a copy of _empty_parsed_map, so each known key keeps
     * its empty default unless a reply for it arrives. Unrecognised paths are skipped, non-OK
     * entries become empty JsonObjects, and known keys are unpacked into their typed results. The
     * final "error" entry always has code 0 and an empty message.
     */
    private Map<String, Object> parseMergeData(String resBody) {
        final Map<String, Object> _empty_parsed_map = AuthAdapterCore._empty_parsed_map;
        final Map<String, Object> resObj = new HashMap<String, Object>(_empty_parsed_map);

        Map<String, JsonObject> jsonResObj = gson.fromJson(resBody, merge_resp_body_type_token);

        for (Map.Entry<String, JsonObject> originResMap : jsonResObj.entrySet()) {
            final String path = originResMap.getKey();
            if (null == path) {
                Log.d(TAG, "skipped a null key while parsing merge data");
                continue;
            }
            final JsonObject value = originResMap.getValue();

            // Each entry's outer envelope is read first, so its HTTP code can be checked before
            // the inner data is interpreted.
            ResMerge merge = gson.fromJson(value, ResMerge.class); //merge(outer) response for explicit statusCode check!

            final String resKey = generateKey(path);

//          confirm resKey validity
            if (null == resKey || 0 == resKey.length()) {
                Log.d(TAG, "skipping entry with empty key.");
            } else {
                int resCode = merge.getCode();
//              merge header handles HTTP codes already
//              handle HTTP codes that have no data
                if (merge.getCode() != AuthAdapterConstants.HTTP_OK) {
                    Log.d(TAG, "bad return code (" + resCode + ") for key: " + resKey);
                    // An empty JsonObject replaces the typed default here, so a key whose call
                    // failed holds a different type than a key that got no reply at all.
                    resObj.put(resKey, new JsonObject());
                    continue;
                }

//              prepare resObj valid HTTP responses
                if ("getScore".equals(resKey)) {
                    final Object resData = parseExtract(merge, InnerResGetScore.class, ImmutableList.of());
                    resObj.put(resKey, resData);
                } else if ("getScores".equals(resKey)) {
                    final Object resData = parseExtract(merge, InnerResGetSortedScoresWithId.class, ImmutableList.of());
                    resObj.put(resKey, resData);
                } else if ("getPrevScores".equals(resKey)) {
                    final Object resData = parseExtract(merge, InnerResGetSortedScoresWithId.class, ImmutableList.of());
                    resObj.put(resKey, resData);
                } else if ("getRankingMeta".equals(resKey)) {
                    final Object resData = parseExtract(merge, InnerResGetRankingMetaInfo.class, ImmutableList.of());
                    resObj.put(resKey, resData);
                } else if ("getProfile".equals(resKey)) {
                    // Profile and friends data is deserialised directly, without an inner status
                    // check, using each class's own Type; the fallback values are used only when
                    // the code isn't HTTP_OK.
                    final InnerProfile valueForException = InnerProfile.create("", "", "", "");
                    final InnerProfile resData = (merge.getCode() == AuthAdapterConstants.HTTP_OK) ? gson.<InnerProfile>fromJson(merge.getData(), InnerProfile.type) : valueForException;
                    resObj.put(resKey, resData);
                } else if ("getFriends".equals(resKey)) {
                    final InnerFriendsList valueForException = InnerFriendsList.createEmpty();
                    final InnerFriendsList resData = (merge.getCode() == AuthAdapterConstants.HTTP_OK) ? gson.<InnerFriendsList>fromJson(merge.getData(), InnerFriendsList.type) : valueForException;
                    resObj.put(resKey, resData);
                } else if ("getChannelFriends".equals(resKey)) {
                    final InnerFriendsList valueForException = InnerFriendsList.createEmpty();
                    final InnerFriendsList resData = (merge.getCode() == AuthAdapterConstants.HTTP_OK) ? gson.<InnerFriendsList>fromJson(merge.getData(), InnerFriendsList.type) : valueForException;
                    resObj.put(resKey, resData);
                } else if ("getPresentMeta".equals(resKey)) {
                    // Present meta is first read with JsonObject payloads, then parsePresentMeta
                    // turns each item's sourceData and text into string maps. The anonymous
                    // TypeToken keeps the generic argument that a plain class literal would lose.
                    final List<InnerPresentMeta<JsonObject>> valueForException = ImmutableList.<InnerPresentMeta<JsonObject>>of();
                    final TypeToken<InnerResPresentMetaData<JsonObject>> typeToken = new TypeToken<InnerResPresentMetaData<JsonObject>>() {
                    };
                    List<InnerPresentMeta<JsonObject>> jsonResData = parseExtract(merge, typeToken, valueForException);
                    List<InnerPresentMeta<Map<String, String>>> resData = parsePresentMeta(jsonResData);
                    resObj.put(resKey, resData);
                } else if ("getPendingCount".equals(resKey)) {
                    // Pending count keeps the inner status instead of dropping it. A nonzero inner
                    // statusCode gives an InnerResPendingCount carrying that code, message and
                    // txid, with user and admin counts of 0; a zero status gives the data as sent.
                    // The inner data must have statusCode, txid and statusMessage members, since
                    // each get result is used directly.
                    if (merge.getCode() == AuthAdapterConstants.HTTP_OK) {
                        JsonObject resData = merge.getData();
                        float statusCode = resData.get("statusCode").getAsFloat();
                        String txid = resData.get("txid").getAsString();
                        String statusMessage = resData.get("statusMessage").getAsString();

//                      combine statusCode to outer message.statusCode
                        if (statusCode != 0.0) {
                            InnerResPendingCount pendingCountError = new InnerResPendingCount();
                            pendingCountError.setTxid(txid);
                            pendingCountError.setStatusCode((double) statusCode);
                            pendingCountError.setStatusMessage(statusMessage);
                            InnerPendingCount pendingCount = new InnerPendingCount();
                            pendingCount.setUser(0d);
                            pendingCount.setAdmin(0d);
                            pendingCountError.setData(pendingCount);
                            resObj.put(resKey, pendingCountError);
                        } else {

//                      inner status code is zero
                            InnerResPendingCount pendingCount = gson.fromJson(merge.getData(), InnerResPendingCount.class);
                            resObj.put(resKey, pendingCount);
                        }
                    } else {
                        resObj.put(resKey, new InnerResPendingCount());
                    }
                } else {
                    // Any other recognised key keeps the raw inner JsonObject.
                    Log.d(TAG, "unhandled case. key:" + resKey + ", value:" + merge.getData());
                    resObj.put(resKey, merge.getData());
                }
            }
        }

        // Overwrites the default "error" entry with code 0, so a parsed merge reply always reports
        // success at the top level; a single call's failure shows only in its own entry.
        resObj.put("error", InnerResError.create(0, ""));

        return resObj;
    }

    /**
     * Copies each present item, replacing the JsonObject sourceData and text with string maps.
     * Each field is turned into JSON text with String.valueOf and re-parsed by parseBodyStr. A
     * null field, an empty string or the two-character text "" (a JSON empty string) becomes an
     * empty map. The output list keeps the input's order and size.
     */
    private List<InnerPresentMeta<Map<String, String>>> parsePresentMeta(List<InnerPresentMeta<JsonObject>> innerPresentMetaJsonList) {
        List<InnerPresentMeta<Map<String, String>>> destList = new ArrayList<InnerPresentMeta<Map<String, String>>>(innerPresentMetaJsonList.size());
        for (InnerPresentMeta<JsonObject> from : innerPresentMetaJsonList) {
            InnerPresentMeta<Map<String, String>> to = new InnerPresentMeta<Map<String, String>>();
            to.setContentId(from.getContentId());
            to.setDuplicateMinimumIntervalMinutes(from.getDuplicateMinimumIntervalMinutes());
            to.setSourceType(from.getSourceType());
            to.setValid(from.getValid());
            Log.d(TAG, "from.sourceData:" + from.getSourceData());
            String sourceDataStr = "";
            if (null != from.getSourceData()) {
                sourceDataStr = String.valueOf(from.getSourceData());
            }
            Log.d(TAG, "sourceDataStr:" + sourceDataStr + ", length:" + sourceDataStr.length());
            if (TextUtils.isEmpty(sourceDataStr) || "\"\"".equals(sourceDataStr)) {
                HashMap<String, String> _sourceData = new HashMap<String, String>();
                to.setSourceData(_sourceData);
            } else {
                HashMap<String, String> _sourceData = parseBodyStr(sourceDataStr);
                to.setSourceData(_sourceData);
            }
            Log.d(TAG, "from.text:" + from.getText());
            String textStr = "";
            if (null != from.getText()) {
                textStr = String.valueOf(from.getText());
            }
            Log.d(TAG, "textStr:" + textStr + ", length:" + textStr.length());
            if (TextUtils.isEmpty(textStr) || "\"\"".equals(textStr)) {
                HashMap<String, String> _text = new HashMap<String, String>();
                to.setText(_text);
            } else {
                HashMap<String, String> _text = parseBodyStr(textStr);
                to.setText(_text);
            }
            destList.add(to);
        }
        return destList;
    }

    /**
     * Parses a response fetched from the server cache. Unlike makeMergeResultListener, it doesn't
     * check the HTTP code, doesn't store a game token found in the headers, and reports missing
     * data with an absent payload instead of an error map. It always returns false, even after
     * passing a successful parse to on_resp.
     */
    private ResultListener parsingCachedResponseListener(final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
        return new ResultListener() {
            @Override
            public boolean recv(Response input) {
                final String txid = input.txid();
                final Long responseCode = input.code();

                HttpResData resData = input.httpResData();

                LGEnsure.logParams(TAG, "parsingCachedResponseListener>recv", "txid", txid, "responseCode", responseCode, "on_resp", on_resp);

                if (null == resData) {
                    Log.e(TAG, "Received httpResData null.");
                    on_resp.apply(ParsedResponse.<Map<String, Object>>create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                String resBody = resData.body();
                if (null == resBody) {
                    Log.e(TAG, "Received httpResData.getResBody is null.");
                    on_resp.apply(ParsedResponse.<Map<String, Object>>create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                Map<String, List<String>> resHeaders = resData.headers();
                if (null == resHeaders) {
                    Log.e(TAG, "Received httpResData.getResHeaders is null.");
                    on_resp.apply(ParsedResponse.<Map<String, Object>>create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }

                // The cached game token is only checked and logged, so gameToken keeps the value
                // from the live exchange.
                List<String> resGameToken = resHeaders.get("gameToken");
                if (null == resGameToken || resGameToken.isEmpty()) {
                    Log.d(TAG, "parsingCachedResponseListener>recv (empty!!!)resGameToken:" + resGameToken);
                } else {
                    LGEnsure.assertNotNull(resGameToken.get(0));
                    Log.d(TAG, "parsingCachedResponseListener>recv cached gameToken received.");
                }

                Map<String, Object> resObj = parseMergeData(resBody);

                resObj.put("txid", input.txid());

                Log.i(TAG, "parsingCachedResponseListener> parse end");
                on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(resObj), 0L, "", ParsedResponse.NO_EXCEPTION));
                Log.i(TAG, "parsingCachedResponseListener> apply end. ");

                return false;
            }
        };
    }

    /**
     * Serialises input to a Gson tree and requires a JSON object; a value that serialises to a
     * primitive or an array makes getAsJsonObject throw.
     */
    private JsonObject toJsonObject(Object input) {
        return LGEnsure
                .notNull(gson.toJsonTree(input).getAsJsonObject(), empty_json_object);
    }

    /**
     * Round-trips input through a Gson tree into a Map<String, String>, so an object's fields
     * become string entries for query building; an int field holding 20 becomes "20".
     */
    private Map<String, String> toMapStringString(Object input) {
        return LGEnsure
                .notNull(gson.<Map<String, String>>fromJson(gson.toJsonTree(input), _mapss_tt), _empty_ssmap);
    }

    /**
     * Reports whether the stored access token is within REFRESH_TIME_THRESHOLD hours of expiry or
     * already past it. With 48 hours left, 172,800,000 ms is at most 259,200,000 ms, so the result
     * is true; with 100 hours left it is false. A missing expiry reads as 0, which makes the
     * remaining time negative and the result true.
     */
    public boolean checkExpiresDate() {
        Log.d(TAG, "is called");

        boolean isRefresh = false;
        // compare current date with expire date of AccessToken
        Date dateNow = new Date(System.currentTimeMillis());
        Date dateExpireAccessToken = new Date(getExpiresDate());

        Log.d(TAG, "Current date:" + dateNow.toString() + ", expires date:" + dateExpireAccessToken.toString());

        Long remainTime = dateExpireAccessToken.getTime() - dateNow.getTime();

        // 72 * 60 * 60 * 1000 is computed in int arithmetic and fits (259,200,000) before being
        // compared with the long difference.
        if (remainTime <= (REFRESH_TIME_THRESHOLD * 60 * 60 * 1000)) {    // if remained time is less than REFRESH_TIME_THRESHOLD
            Log.d(TAG, "Need to refresh!!! now:" + dateNow.getTime() + ", expires:" + dateExpireAccessToken.getTime() + ", ldiff:" + remainTime);
            isRefresh = true;
        }

        Log.d(TAG, "return value is :" + isRefresh);
        Log.d(TAG, "is finished");

        return isRefresh;
    }

    /**
     * Reads and decrypts the "accessToken" preference. Nothing stored, missing preferences and a
     * decryption error all give an empty string.
     */
    public String getAccessToken() {
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        } else {
            String refreshToken = prefs_loginAuth.getString("accessToken", "");
            try {
                if (refreshToken.length() > 0) {
                    refreshToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, refreshToken);
                } else {
                    refreshToken = "";
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                refreshToken = "";
            }
            return refreshToken;
        }
    }

    /**
     * Returns 0 when no MID is stored, 2 when the decrypted MID starts with "t", and 1 for any
     * other decrypted MID. getMergeData and verify treat 0 as not logged in.
     */
    public int getAuthorizationState() {
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return 0;
        } else {
            int result = 0;
            String mid = prefs_loginAuth.getString("MID", "");
            if (mid.length() > 0) {
                try {
                    mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, mid);
                    if (mid.startsWith("t")) { // Guest case because mid starts with "t"
                        result = 2;
                    } else {        // Line case
                        result = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result = 0;
            }
            return result;
        }
    }

    /**
     * Builds the verify payload: the decrypted MID and access token are joined as "mid,token",
     * encrypted with AES under a key derived from appId, then hex-encoded. An empty string comes
     * back when preferences are missing, decryption fails or the key can't be made; null comes
     * back when the cipher step throws. An unset MID or token stays empty in the joined text, e.g.
     * ",token".
     */
    @Nullable
    public String getEncryptVerifyInfo(String appId) {
        Log.d(TAG, "is called. appId:" + appId);
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        } else {
            String mid = "", refreshToken = "";
            try {
                mid = prefs_loginAuth.getString("MID", "");
                refreshToken = prefs_loginAuth.getString("accessToken", "");
                if (mid.length() > 0) {
                    mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, mid);
                }
                if (refreshToken.length() > 0) {
                    refreshToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, refreshToken);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                return "";
            }

            final String token = mid + "," + refreshToken;

            String key = null;
            try {
                key = AES128.generate16ByteKey(appId);
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                return "";
            }

            Log.d(TAG, "key:" + key);

            byte[] resultBytes = null;
            try {
                // The key string is used as UTF-8 bytes, and AES accepts only 16, 24 or 32 key
                // bytes; any other length makes init throw InvalidKeyException, which is caught
                // below and leaves the result null.
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                if (null != cipher) {
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                    resultBytes = cipher.doFinal(token.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
            } catch (BadPaddingException e) {
                e.printStackTrace();
                Log.e(TAG, "BadPaddingException. e:" + e.toString());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                Log.e(TAG, "InvalidKeyException. e:" + e.toString());
            }

            // The hex form has two characters per ciphertext byte, so 32 encrypted bytes give 64
            // characters.
            String result = null;
            if (null != resultBytes) {
                result = byteArrayToHex(resultBytes);
            }

            return result;
        }
    }

    /**
     * Stored expiry in milliseconds since the epoch, as written by setAuthInfo; 0 when nothing is
     * stored.
     */
    public long getExpiresDate() {
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return 0;
        } else {
            return prefs_loginAuth.getLong("expiresDate", 0);
        }
    }

    /**
     * Current game token, empty until a verification succeeds.
     */
    public String getGameToken() {
        return gameToken;
    }

    /**
     * Same read-and-decrypt pattern as getAccessToken, for the "MID" preference.
     */
    public String getMID() {
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        } else {
            String mid = prefs_loginAuth.getString("MID", "");
            try {
                if (mid.length() > 0) {
                    mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, mid);
                } else {
                    mid = "";
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                mid = "";
            }
            return mid;
        }
    }

    /**
     * Runs one batched request. It fails fast, through both on_resp and the return value, when not
     * logged in, when inMap is empty, or when there is no game token and no verify entry.
     * Otherwise the server call runs with a listener that reports to on_resp, and the returned
     * Optional is built again from the raw response. A failed code is answered from the server's
     * cache, no response gives an absent-payload error, and any other code is re-parsed into a
     * reference by the same kind of listener.
     */
    public Optional<ParsedResponse<Map<String, Object>>> getMergeData(String txid, String inDeviceId, final Map<String, Object> inMap, final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "commonDeviceUUID", inDeviceId, "inMap keys", inMap.keySet());

        Optional<ParsedResponse<Map<String, Object>>> errorValue = null;
        if (0 == getAuthorizationState()) {
            Log.e(TAG, "You should do login first!");
            final Map<String, Object> errorData = new HashMap<String, Object>();
            errorData.put("error", InnerResError.create(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE.intValue(), "Invalid logged state. You should do login at once."));
            errorValue = Optional.of(ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.optional(errorData), AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid logged state. You should do login at once.", ParsedResponse.NO_EXCEPTION));
            on_resp.apply(errorValue.get());
            return errorValue;
        } else if (inMap.isEmpty()) {
            Log.e(TAG, "You should check your input parameter!");
            final Map<String, Object> errorData = new HashMap<String, Object>();
            errorData.put("error", InnerResError.create(AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(), "Invalid input parameter. Please check your input parameters."));
            errorValue = Optional.of(ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.optional(errorData), AuthAdapterConstants.ERROR_INVALID_PARAMETER, "Invalid input parameter. Please check your input parameters.", ParsedResponse.NO_EXCEPTION));
            on_resp.apply(errorValue.get());
            return errorValue;
        } else {
            Map<String, ReqMergeData> mergeDataInMap = makeReqMergeData(server.getUrl(), inMap);
            // The request map is keyed by path, so the verify entry is found by its path rather
            // than by the "verify" key.
            boolean includeVerify = mergeDataInMap.keySet().contains(AuthAdapterConstants.apiPath.get("verify"));


            if (!includeVerify && TextUtils.isEmpty(gameToken)) {
                Log.e(TAG, " GameToken is empty. You should do verifing at once.");
                final Map<String, Object> errorData = new HashMap<String, Object>();
                errorData.put("error", InnerResError.create(AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(), "GameToken is not valid. You should do verification at once."));
                errorValue = Optional.of(ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.optional(errorData), AuthAdapterConstants.ERROR_INVALID_PARAMETER, "GameToken is not valid. You should do verification at once", ParsedResponse.NO_EXCEPTION));
                on_resp.apply(errorValue.get());
                return errorValue;
            }

            HttpReqParams reqParams = makeHttpReqParams(txid, includeVerify, inDeviceId, mergeDataInMap);

            LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "includeVerify", includeVerify, "on_resp", on_resp);

            // Starts from the placeholder RawAndParsed, so the log lines below can call toString
            // on raw and parsed even if the listener never stores a result.
            final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common = new AtomicReference<>(new RawAndParsed());
            Log.d(TAG, "=========call server request start=========");
            Optional<Response> rawResponse = server.doMerge(true, txid, reqParams, makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, on_resp));
            Log.d(TAG, "=========call server request end=========");

            Log.i(TAG, "check! holder_for_parsed_value_if_common.get().raw:" + holder_for_parsed_value_if_common.get().raw.toString());
            Log.i(TAG, "check! holder_for_parsed_value_if_common.get().parsed:" + holder_for_parsed_value_if_common.get().parsed.toString());

            Log.i(TAG, "[1]ref is called!!!! create ref.");
            AtomicReference<ParsedResponse<Map<String, Object>>> ref = new AtomicReference<>();
            Log.i(TAG, "[2]makes listener for return value. ref:" + ref);
            // a failed response (other than 6003) is answered from the cached response
            if (rawResponse.isPresent() && rawResponse.get() != null
                    && AuthAdapterConstants.HTTP_OK != rawResponse.get().code().longValue()
                    && 6003L != rawResponse.get().code().longValue()) {
                // Only reached for non-OK codes other than 6003. The cached copy is fetched with
                // the same request params and parsed without changing gameToken.
                Log.d(TAG, "get response from cache========= start(http response is not ok.)");
                parsingCachedResponseListener(new LGSetRefOnApply<>(ref)).recv(server.getResponseFromCache(reqParams));
                Log.d(TAG, "get response from cache========= end");
                Log.i(TAG, "[3]ref is called!!!! ref:" + ((ref.get() != null) ? "has data." : "didn't have data."));
            } else if (!rawResponse.isPresent() || rawResponse.get() == null) {
                Log.e(TAG, "Received no response from server.");
                ref.set(ParsedResponse.<Map<String, Object>>create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
            } else {
                Log.d(TAG, "get response from server response start(http response is ok.)");
                // This second run of the merge listener feeds ref, so ref can be returned below;
                // it also sets gameToken and the holder again.
                makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, new LGSetRefOnApply<>(ref)).recv(rawResponse.get());
                Log.d(TAG, "get response from server response end");
                Log.i(TAG, "[4]ref is called!!!! ref:" + ((ref.get() != null) ? "has data." : "didn't have data."));
            }

            return LGEnsure.optional(ref.get());

        }
    }

    /**
     * Same read-and-decrypt pattern as getAccessToken, for the "refreshToken" preference.
     */
    public String getRefreshToken() {
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
            return "";
        } else {
            String refreshToken = prefs_loginAuth.getString("refreshToken", "");
            try {
                if (refreshToken.length() > 0) {
                    refreshToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, refreshToken);
                } else {
                    refreshToken = "";
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                refreshToken = "";
            }
            return refreshToken;
        }
    }

    /**
     * Any state other than 1 or 2, including 0, gives "NONE".
     */
    public String getStrAuthorizationState() {
        String retVal = "";

        switch (getAuthorizationState()) {
            case 1:
                retVal = "LINE";
                break;
            case 2:
                retVal = "GUEST";
                break;
            default:
                retVal = "NONE";
                break;
        }
        return retVal;
    }

    /**
     * Blanks all four stored values and uses commit, which writes synchronously; afterwards
     * getAuthorizationState and getExpiresDate return 0. The in-memory gameToken is not cleared.
     */
    public void resetStoredAuthInfo() {
        LGEnsure.logParams(TAG, "resetStoredAuthInfo");
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();

            editor.putString("MID", "");
            editor.putString("accessToken", "");
            editor.putString("refreshToken", "");
            editor.putLong("expiresDate", 0);

            editor.commit();
            Log.d(TAG, "is finished.");
        }
    }

    /**
     * Encrypts and stores the MID, access token and refresh token from the AuthInfo, plus its
     * plain expiry. It returns false without writing when preferences are missing or any
     * encryption throws, and true after the commit.
     */
    public boolean setAuthInfo(AuthInfo input) {
        boolean isSuccess = false;

        LGEnsure.logParams(TAG, "setAuthInfo", "input", input);
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();
            String mid = "", accessToken = "", refreshToken = "";
            try {
                mid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getMid());
                accessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getAccessToken());
                refreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getRefreshToken());

                Log.d(TAG, mid + ", " + accessToken + ", " + refreshToken);

                editor.putString("MID", mid);                        // user ID
                editor.putString("accessToken", accessToken);        // access token
                editor.putString("refreshToken", refreshToken);        // refresh token

            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:" + e.toString());
                // The puts come after all three encryptions, so a failure leaves the editor empty
                // and this commit changes nothing stored.
                editor.commit();
                return isSuccess;
            }

            editor.putLong("expiresDate", input.getExpiresDate()); //expired date of token

            editor.commit();

            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Stores the values the same way as the AuthInfo form, but rejects empty strings and a null
     * date up front, returning false without touching preferences; the date is stored as
     * Date.getTime().
     */
    public boolean setAuthInfo(String mid, String accessToken, String refreshToken, Date expiresDate) {
        boolean isSuccess = false;

        LGEnsure.logParams(TAG, "setAuthInfo", "mid", mid, "accessToken", "(hidden)", "refreshToken", "(hidden)", "expiresDate", expiresDate);
        if (null == prefs_loginAuth) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else if (mid.length() <= 0 || accessToken.length() <= 0 || refreshToken.length() <= 0 || expiresDate == null) {
            return isSuccess;
        } else {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();

            try {
                String encMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, mid);
                String encAccessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, accessToken);
                String encRefreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, refreshToken);

                Log.d(TAG, encMid + ", " + encAccessToken + ", " + encRefreshToken);

                editor.putString("MID", encMid);                        // user ID
                editor.putString("accessToken", encAccessToken);        // access token
                editor.putString("refreshToken", encRefreshToken);        // refresh token
            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:" + e.toString());
                editor.commit();
                return isSuccess;
            }

            editor.putLong("expiresDate", expiresDate.getTime()); //expired date of token

            editor.commit();

            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Configures the server with the constructor's URL and timeouts before publishing it in the
     * volatile field, so any thread that reads the field gets a server that is already set up.
     */
    void setServer(Server _server) {
        _server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
        this.server = _server;
    }

    /**
     * Changes only the server's URL. The serverUrl field stays as constructed, so the log's "old"
     * value is that field, and a later setServer call sends the constructor's URL again.
     */
    public void setServerUrl(String inServerUrl) {
        Log.d(TAG, "called setServerUrl. old:" + serverUrl + ", new:" + inServerUrl);
        this.server.setServerUrl(inServerUrl);
    }

    /**
     * Verifies the stored login with the server and refreshes gameToken from the reply. The
     * request body carries the encrypted MID and token from getEncryptVerifyInfo, and the headers
     * carry the current gameToken, possibly empty. As in getMergeData, a second listener parses
     * the raw response again into a reference for the return value, and both listeners set
     * gameToken.
     */
    @Deprecated
    public Optional<ParsedResponse<VerifyData>> verify(String inDeviceId, final Predicate<ParsedResponse<VerifyData>> on_resp) {
        LGEnsure.logParams(TAG, "verify", "appId", appId, "gameToken", "(hidden)", "commonDeviceUUID", inDeviceId);

        Optional<ParsedResponse<VerifyData>> errorValue = null;

        if (0 == getAuthorizationState()) {
            Log.e(TAG, "You should do login first!");
            errorValue = Optional.of(ParsedResponse.<VerifyData>create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT, AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid parameter.", ParsedResponse.NO_EXCEPTION));
            on_resp.apply(errorValue.get());
            return errorValue;
        } else {

            String txid = LGTxid.get();

            ReqVerifyData input = new ReqVerifyData();
            initReqBase(input, txid);
            input.setReqStr(getEncryptVerifyInfo(appId));

            HttpReqParams reqParams = makeHttpReqParams(input, gameToken, inDeviceId);


            Optional<Response> rawResponse = server.doLoginVerify(true, txid, reqParams, ServerCommunicator.makeListener(TAG + ">verify", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, txid, VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false, addSetGameToken(on_resp)));

            if (!rawResponse.isPresent() || rawResponse.get() == null) {
                Log.e(TAG, "Received no response from server.");
                return Optional.of(ParsedResponse.<VerifyData>create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
            }

            AtomicReference<ParsedResponse<VerifyData>> ref = new AtomicReference<>();
            ServerCommunicator.makeListener(TAG + ">verify2", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, txid, VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false, addSetGameToken(new LGSetRefOnApply<>(ref))).recv(rawResponse.get());

            return Optional.of(ref.get());
        }
    }

    /**
     * Pairs a raw response with its parsed form for the merge holder; the no-argument form is a
     * placeholder with code -1 and no payload.
     */
    private final static class RawAndParsed {
        @Nullable
        public final Response raw;
        @Nullable
        public final ParsedResponse<Map<String, Object>> parsed;

        public RawAndParsed() {
            this.raw = Response.create("", null, -1L, null);
            this.parsed = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, Optional.<Map<String, Object>>absent(), -1L, "", ParsedResponse.NO_EXCEPTION);
        }

        public RawAndParsed(Response raw, ParsedResponse<Map<String, Object>> parsed) {
            this.raw = raw;
            this.parsed = parsed;
        }
    }

    /**
     * Shared absent payloads and the verify response type, passed to the listeners that build
     * error and verify results.
     */
    private static Optional<VerifyData> VERIFYDATA_ABSENT = Optional.absent();
    private static TypeToken<ResGetVerify> VERIFY_TYPE_TOKEN = new TypeToken<ResGetVerify>() {
    };

    private static Optional<Map<String, Object>> MERGE_DATA_ABSENT = Optional.absent();


    /**
     * Untyped map type for 403 bodies; Gson fills it with Strings, Doubles, nested maps and lists.
     */
    @Nonnull
    private static final Type merge_error_response_map_type = (
            new TypeToken<Map<String, Object>>() {
            }
    ).getType();

    @Nonnull
    private static final JsonObject empty_json_object = gson.fromJson("", JsonObject.class);

    /**
     * Map<String, String> type used by toMapStringString; the TypeToken subclass keeps the generic
     * arguments at runtime.
     */
    @Nonnull
    private static final Type _mapss_tt = (new TypeToken<Map<String, String>>() {
    }).getType();
    private static final Map<String, String> _empty_ssmap = ImmutableMap.<String, String>of();

    /**
     * The only header sent with the POST entries inside a merge request.
     */
    private static final Map<String, String> default_post_headers = ImmutableMap.<String, String>of(
            "Content-Type", "application/json"
    );

    /**
     * Keys that makeReqMergeData sends as POST with a JSON body; every other known key is sent as
     * GET.
     */
    private static final Set<String> post_reqs = new HashSet<String>(Arrays.asList(
            "verify",
            "getScore",
            "getScores",
            "getPrevScores",
            "getRankingMeta"
    ));

    /**
     * Shape of a merge reply: each path maps to a JSON object, which is later read as ResMerge.
     */
    @Nonnull
    private static final Type merge_resp_body_type_token = (
            new TypeToken<Map<String, JsonObject>>() {
            }
    ).getType();

    // default value per merge key, used as the base of every parsed merge response
    static final Map<String, Object> _empty_parsed_map =

            ImmutableMap.<String, Object>builder()
                    .putAll(ImmutableMap.<String, Object>of(
                            "getScore", ImmutableList.of(),
                            "getScores", ImmutableList.of(),
                            "getPrevScores", ImmutableList.of(),
                            "getRankingMeta", ImmutableList.of(),
                            "getProfile", InnerProfile.create("", "", "", "")
                    ))
                    .putAll(ImmutableMap.<String, Object>of(
                            "getFriends", InnerFriendsList.createEmpty(),
                            "getChannelFriends", InnerFriendsList.createEmpty(),
                            "getPresentMeta", ImmutableList.<InnerPresentMeta<Map<String, String>>>of(),
                            "getPendingCount", new InnerResPendingCount(),
                            "error", InnerResError.create(0, "")
                    ))
                    .build();
}
