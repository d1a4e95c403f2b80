/*
 * Builds an aggregate request: an immutable map from sub-request names such as "getScore",
 * "getScores" or "getFriends" to their request objects, together with a txid and the appId read
 * from LGCore. Each with* method that builds a sub-request passes it to withCustom, which returns
 * a new instance with the entry merged in, so calls chain without changing the receiver. toJson
 * and fromJson round-trip the txid and the map through Gson. After fromJson, the map values are
 * Gson's generic maps and lists rather than the typed request objects.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.domain.Factor;
import com.linecorp.game.authadapter.android.domain.FactorWithToken;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqGetScore;
import com.linecorp.game.authadapter.android.domain.ReqGetScores;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LGAggregateRequest {
  private static final String TAG = LGAggregateRequest.class.getSimpleName();

  /**
   * Package-private, and reassigned after construction by withTxid, withCustom and fromJson.
   */
  String txid;
  final String appId;
  ImmutableMap<String, Object> merge_req_map;

  /**
   * Nothing is ever added to this builder, so each build() yields an empty map. Putting entries
   * into it would affect every request built afterward.
   */
  private static final ImmutableMap.Builder<String, Object> empty_map_builder = ImmutableMap.builder();
  private static final Gson gson = new Gson();
  /**
   * Makes Gson parse into Map<String, Object>, so nested objects become maps and JSON numbers
   * become Double.
   */
  private static final Type __raw_json_type = new TypeToken<Map<String, Object>>(){}.getType();

  public static LGAggregateRequest create() {
    return new LGAggregateRequest();
  }

  /**
   * Requires a top-level "merge_req_map" object: if it is absent, putAll receives null and throws,
   * and ImmutableMap also rejects null values inside it. appId is not read from the JSON; it comes
   * from the running LGCore.
   */
  public static LGAggregateRequest fromJson(String json) {
    final Map<String, Object> raw_merge_req = gson.fromJson(json, __raw_json_type);
    final Map<String, Object> raw_merge_req_map = (Map<String, Object>) raw_merge_req.get("merge_req_map");
    final ImmutableMap<String, Object> internal_merge_req_map = ImmutableMap.<String, Object>builder()
            .putAll(raw_merge_req_map).build();
    final LGAggregateRequest request = new LGAggregateRequest(internal_merge_req_map);
    // Set after construction because the private constructor assigns a fresh LGTxid value. JSON
    // without a "txid" key leaves this null.
    request.txid = (String) raw_merge_req.get("txid");
    return request;
  }

  /**
   * ImmutableMap.of rejects null values, so a null txid or appId makes this throw instead of
   * writing a JSON null.
   */
  public String toJson() {
    return gson.toJson(ImmutableMap.<String, Object>of(
        "txid",           txid,
        "appId",          appId,
        "merge_req_map",  merge_req_map));
  }

  public LGAggregateRequest() {
    appId = LGCore.getInstance().getAppId();
    txid = LGTxid.get();
    merge_req_map = empty_map_builder.<String, Object>build();
  }

  private LGAggregateRequest(ImmutableMap<String, Object> custom) {
    appId = LGCore.getInstance().getAppId();
    merge_req_map = custom;
    txid = LGTxid.get();
  }

  /**
   * Copies the txid and the map, but re-reads appId from LGCore instead of taking it from that.
   */
  public LGAggregateRequest(LGAggregateRequest that) {
    appId = LGCore.getInstance().getAppId();
    txid = that.txid;
    merge_req_map = ImmutableMap.copyOf(that.merge_req_map);
  }

  public LGAggregateRequest withTxid(String txid) {
    LGAggregateRequest ret = new LGAggregateRequest(this);
    ret.txid = txid;
    return ret;
  }

  public LGAggregateRequest withCustom(Map<String, Object> custom) {
    ImmutableMap.Builder<String, Object> builder
        = ImmutableMap.<String, Object>builder();

    // Entries in custom replace existing ones with the same key. Calling the same with* twice,
    // such as withRanking, therefore keeps the later entry.
    Map<String, Object> merged = new LinkedHashMap<>(merge_req_map);
    merged.putAll(custom);
    // Merging into the LinkedHashMap first matters because ImmutableMap.Builder throws on a
    // repeated key. Existing keys keep their original position, and new keys are appended.
    builder.putAll(merged);
    LGAggregateRequest ret = new LGAggregateRequest(builder.build());
    // Restores this request's txid, because the private constructor assigned a new one.
    ret.txid = this.txid;
    return ret;
  }

  /**
   * The sub-request gets its own txid from LGTxid.get(), separate from this request's txid. Each
   * factor is unboxed, so a null element throws, and an empty list yields a getScore entry with no
   * factors.
   */
  public LGAggregateRequest withMyScore(List<Integer> factorTypeList) {
    ReqGetScore getReq = new ReqGetScore();
    String txid = LGTxid.get();
    getReq.setTxid(txid);
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);

    List<Factor> reqFactorList = new ArrayList<>(factorTypeList.size());
    for (Integer integer : factorTypeList) {
      reqFactorList.add(new Factor(integer.intValue()));
    }
    getReq.setParams(reqFactorList);

    return withCustom(ImmutableMap.of("getScore", getReq));
  }

  public LGAggregateRequest withRanking(Integer factorType, int start, int display) {
    ReqGetScores getReq = new ReqGetScores();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    final String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withRanking]======");
    // Converts a 1-based start to 0-based and clamps at 0: start 1 becomes 0, start 11 becomes 10,
    // and 0 or any negative value becomes 0.
    getReq.setParam(new FactorWithToken(factorType, token,
        start >= 1 ? start - 1 : 0, display));
    return withCustom(ImmutableMap.of("getScores", getReq));
  }


  /**
   * Built the same way as withRanking but stored under "getPrevScores", so both rankings can
   * coexist in one request.
   */
  public LGAggregateRequest withPrevRanking(Integer factorType, int start, int display) {
    ReqGetScores getReq = new ReqGetScores();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    final String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withPrevRanking]======");
    getReq.setParam(new FactorWithToken(factorType, token,
        start >= 1 ? start - 1 : 0, display));
    return withCustom(ImmutableMap.of("getPrevScores", getReq));
  }

  public LGAggregateRequest withRankingMeta() {
    ReqBase getReq = new ReqBase();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    return withCustom(ImmutableMap.of("getRankingMeta", getReq));
  }

  /**
   * Sets only start and display, with no txid, language, country or appId. start is passed
   * unchanged, without the 1-based shift that withRanking applies.
   */
  public LGAggregateRequest withFriends(int start, int display) {
    ReqGetFriends getReq = new ReqGetFriends();
    getReq.setStart(start); 
    getReq.setDisplay(display);
    return withCustom(ImmutableMap.of("getFriends", getReq));
  }

  /**
   * Same as withFriends, but stored under "getChannelFriends".
   */
  public LGAggregateRequest withSameChannelFriends(int start, int display) {
    ReqGetFriends getReq = new ReqGetFriends();
    getReq.setStart(start);
    getReq.setDisplay(display);
    return withCustom(ImmutableMap.of("getChannelFriends", getReq));
  }

  public LGAggregateRequest withPresentMeta(String contentId) {
    ReqPresentMeta getReq = new ReqPresentMeta();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    getReq.setContentId(contentId);
    return withCustom(ImmutableMap.of("getPresentMeta", getReq));
  }

  public LGAggregateRequest withPresentSetMyScore(double param) {
    Log.d(TAG, "withPresentSetMyScore NOT IMPLEMENTED YET!");
    return this;
  }

  public LGAggregateRequest withPresentPendingCount() {
    ReqBase getReq = new ReqBase();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    return withCustom(ImmutableMap.of("getPendingCount", getReq));
  }

  public LGAggregateRequest withPresentPendingList() {
    Log.d(TAG, "withPresentPendingList NOT IMPLEMENTED YET!");
    return this;
  }

  /**
   * The value is the access token string itself rather than a request object. The cast makes
   * ImmutableMap.of infer an Object value type, and a null token makes it throw.
   */
  public LGAggregateRequest withProfile() {
    final String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withProfile]======");
    return withCustom(ImmutableMap.of("getProfile", (Object) token));
  }

  public LGAggregateRequest withVerify() {
    ReqVerifyData getReq = new ReqVerifyData();
    getReq.setTxid(LGTxid.get());
    getReq.setAcceptLanguage(LGCoreConstants.languageCode);
    getReq.setCountryCode(LGCoreConstants.countryCode);
    getReq.setAppId(appId);
    // The encrypted verify info is fetched for this request's appId and carried as the request
    // string.
    final String verifyInfo = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getEncryptVerifyInfo(appId);
    Log.i(TAG, "======[withVerify]======");
    getReq.setReqStr(verifyInfo);
    return withCustom(ImmutableMap.of("verify", getReq));
  }
}
