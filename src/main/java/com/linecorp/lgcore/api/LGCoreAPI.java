package com.linecorp.lgcore.api;

import android.content.Context;
import android.content.Intent;

import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

/**
 * LINE Game API is used for logining with LINE account at games and
 * using the various service such as boards on the games easily.
 * 
 */
public interface LGCoreAPI {

  /**
   * This will show LINE notices with dialog pop-up on games.
   * 
   * @param isShowInForeground
   *          Designated to display or not when games are in foreground.
   */
  public void showNotice(boolean isShowInForeground);

  /**
   * This will show LINE notices as Notification bar on games.
   * 
   * @param isShowInForeground
   *          Designated to display or not when games are in foreground.
   */
  public void getNotice(boolean isShowInForeground);

  /**
   * Shows the LINE games board.
   * 
   * @param model ref {@link LGLanBoardModel}
   */
  public void showBoard(LGLanBoardModel model);

  /**
   * Shows the LINE games board with a term id.
   * 
   * @param model ref {@link LGLanBoardModel}
   */
  public void showBoardWithTermId(LGLanBoardModel model);

  /**
   * Marks a notice as read.
   * 
   * @param model ref {@link LGLanReadConfirmModel}
   */
  public void setNoticeReadConfirm(LGLanReadConfirmModel model);

  /**
   * Set up for the continually pop-up the lead-line login view on games. When
   * users
   * touch the notifications, it will move to LINE app, and then process the
   * exact lead-line login view. If the users have not enough cookie level to
   * set up the recommended games as the favorite games, they proceeds with the
   * favorite top ten games or recommended games.
   * 
   */
  public void leadLineLogin(Context context);

  /**
   * When the game meets the onResume(), the game should be called.
   * 
   */
  public void resume(Context context);

  /**
   * When the game meets the onPause(), the game should be called.
   * 
   * @param isClosedApplication
   *          When the main view of the game set onBackPressed(),
   *          the game should set true. (The game will be closed).
   *          Otherwise, the game should set false.
   */
  public void pause(Context context, boolean isClosedApplication);

  /**
   * When the games use a menu for the request show billing,
   * the menu should be set instanceState as onSaveInstanceState or
   * onRestoreInstanceState or onDestory().
   */
  public void dispose();

  /**
   * When the games use a menu for the request show billing,
   * the menu should be set instanceState at the onActivityResult()
   * 
   * @param requestCode
   *          See LGCoreActivityResult enum values
   * @param resultCode
   *          See Activity enum values
   * @param data
   *          See LGBILLING_EXTRA_PURCHASE_DATA and LGBILLING_EXTRA_DATA_SIGNATURE
   */
  public void sendBillingResult(int requestCode, int resultCode, Intent data);

  /**
   * Do in app purchase. There are three requests for getting a product info,
   * start a payment request, asking a validation to server.
   *
   * Please make sure you {@link #sendBillingResult(int, int, Intent)} to LGCore when you receive an activity result.
   *
   * @param request ref {@link LGInAppBillingModel}
   */
  public void doInAppPurchase(LGInAppBillingModel request);

  /**
   * When the game receive gameToken(RESPONSE param value of
   * LGCoreListener-onCoreInitialized()),
   * the game can use the method for verifying gameToken to checking that the
   * game
   * is killed or abnormal terminated.
   */
  @Deprecated
  public void doVerify(@Nullable Callback<String> callback);

  /**
   * Login without any view.
   * Try to login with ACCESS_TOKEN and PASSOWRD
   *
   * @param isForceLogin
   *          true AutoSwitchReplacementAccount dialog is shown.
   */
  public void loginWithoutView(Context context, boolean isForceLogin);

  /**
   * Using this method start login view.
   * If there are LINE account info in the device, it will check integrity with
   * current account info.
   * Otherwise, it will move login view at webview.
   */
  public void login(Context context);

  /**
   * Delete authorization info.
   *
   * @param isAutoLogin
   *          ture: automatically call the login().
   *          false: not call it.
   */
  public void deleteAuthInfo(boolean isAutoLogin);

  /**
   * Clear all of app cache.
   */
  public void clearCacheAll();

  /**
   * Clear expired cache among app cache.
   */
  public void clearExpiredCache();

  /**
   * Set cache life time.
   * 
   * @param ms
   *          the cache data will be deleted after "ms" milliseconds.
   */
  public void setCacheLifeTimeInterval(long ms);

  /**
   * This method designates a language used for LINE games boards.
   * Users can use this at game's setting menu.
   * 
   * @param languageCode
   *          (:"en", "ja", "zh-TW", "zh-CN". It is case sensitive)
   */
  public void setLANLanguageCode(String languageCode);

  /**
   * Getting default user info allocated by LINE. Included game token, session,
   * designated games location and so on
   * 
   * @param model
   *          ref {@link LGUserDefaultInfoModel}
   * @param callback
   *          (onSuccess) {@link MergeData} (onFailure) throwable
   * 
   * @return {@link MergeData}
   */
  public MergeData getUserDefaultInfo(LGUserDefaultInfoModel model, @Nullable Callback<MergeData> callback);

  /**
   * Getting aggregated info. If include, ChannelAPI is included.
   * 
   * @param request ref {@link LGAggregateRequest}
   * @param callback (onSuccess) {@link MergeData} (onFailure) throwable
   * @return {@link MergeData}
   */
  public MergeData getAggregatedInfo (LGAggregateRequest request, @Nullable Callback<MergeData> callback);

  /**
   * Getting items which are ordered at LINE game partners' stores to
   * receive.
   * 
   * @param model ref {@link LGPendingListModel}
   * @param callback
   *          ref {@link PendingList}
   * @return {@link PendingList}
   */
  public PendingList getPendingList(LGPendingListModel model, @Nullable Callback<PendingList> callback);

  /**
   * Consume an item which is ordered at LINE game partners' stores to
   * use.
   * 
   * @param model ref {@link LGAcceptPresentModel}
   * @param callback (onSuccess) Boolean
   * @return {@link Boolean} true: success / false: fail;
   */
  public Boolean acceptPresent(LGAcceptPresentModel model, @Nullable Callback<Boolean> callback);

  /**
   * [Query Pending Count]
   * 
   * @param model ref {@link LGTxidModel}
   * @param callback (onSuccess) (onFailure) throwable
   * @return {@link PendingCount}
   */
  public PendingCount getPendingCount(LGTxidModel model, @Nullable Callback<PendingCount> callback);

  /**
   * Getting a meta information of a present.
   * 
   * @param model ref {@link LGTxidModel}
   * @param callback (onSuccess) {@link PresentMeta} (onFailure) throwable
   * @return {@link PresentMeta}
   */
  public List<PresentMeta<Map<String, String>>> getPresentMeta(LGTxidModel model, @Nullable Callback<List<PresentMeta<Map<String, String>>>> callback);

  /**
   * Getting rankings which are the available current time
   * 
   * @param model ref {@link LGGetSortedScoreModel}
   * @param callback (onSuccess) {@link ScoreWithId}
   * @return {@link ScoreWithId}
   */
  public List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel model, @Nullable Callback<List<ScoreWithId>> callback);

  /**
   * Getting previous rankings which are available
   * 
   * @param model ref {@link LGGetSortedScoreModel}
   * @param callback (onSuccess) {@link ScoreWithId}
   * @return {@link ScoreWithId}
   */
  public List<ScoreWithId> getPrevRankingScoreList(LGGetSortedScoreModel model, @Nullable Callback<List<ScoreWithId>> callback);

  /**
   * Getting the my rankings which are currently posted.
   * 
   * @param model ref {@link LGGetScoreModel}
   * @param callback (onSuccess) {@link Score} (onFailure) throwable
   * @return {@link Score}
   */
  public List<Score> getMyScore(LGGetScoreModel model, @Nullable Callback<List<Score>> callback);

  /**
   * Updating rankings of position, score and meta for a gamer on the ranking
   * games.
   * 
   * @param model ref {@link LGSetScoreModel}
   * @param callback (onSuccess) Boolean
   * @return {@link Boolean} true: success / false: fail;
   */
  public Boolean setMyScore(LGSetScoreModel model, @Nullable Callback<Boolean> callback);

  /**
   * Getting a my profile which are associated with LINE account without ChannelAPI.
   * (it is not included ChannelAPI token)
   * 
   * @param listener {@link LGChannelAPIListener}
   * @return {@link Profile}
   */
  public Profile getMyProfile(LGChannelAPIListener listener);

  /**
   * User's info that is registered LINE as friends.
   * 
   * @param model
   *          ref {@link LGGetFriendsRequestModel}
   * @param listener
   *          ref {@link LGChannelAPIListener}
   * @return {@link Users}
   */
  public Users getMyFriends(LGGetFriendsRequestModel model, LGChannelAPIListener listener);

  /**
   * User's info that is registered LINE games as game's user.
   * 
   * @param model ref {@link LGGetFriendsRequestModel}
   * @param listener ref {@link LGChannelAPIListener}
   * @return {@link Users}
   */
  public Users getMyGameFriends(LGGetFriendsRequestModel model, LGChannelAPIListener listener);

  /**
   * Using ChannelAPI to get the specific user's profile from other game user.
   * 
   * @param model ref {@link LGGetProfilesRequestModel}
   * @param listener ref {@link LGChannelAPIListener}
   * @return {@link Users}
   */
  public Users getProfiles(LGGetProfilesRequestModel model, LGChannelAPIListener listener);

  /**
   * Using ChannelAPI to send message to other game user.
   * 
   * @param model ref {@link LGSendMessageModel}
   * @param listener ref {@link LGChannelAPIListener}
   */
  public void sendMessage(LGSendMessageModel model, LGChannelAPIListener listener);

  /**
   * Getting a ranking meta information on the ranking games.
   * 
   * @param model ref {@link LGTxidModel}
   *          ref {@link RankingMetaInfo}
   * @param callback (onSuccess) {@link RankingMetaInfo} (onFailure) throwable
   * 
   * @return {@link RankingMetaInfo}
   */
  public List<RankingMetaInfo> getRankingMeta(LGTxidModel model, @Nullable Callback<List<RankingMetaInfo>> callback);

  /**
   * Sending an item to other gamer as a present.
   * 
   * @param model ref {@link LGSendPresentModel}
   * @param callback (onSuccess) Boolean
   * @return {@link Boolean} true: success / false: fail;
   */
  public Boolean sendPresent(LGSendPresentModel model, @Nullable Callback<Boolean> callback);

  /**
   * If client need to get product infomation by android
   * 
   * @param productIds list of product uid
   * @return list of {@link LGProductInfoModel}
   */
  public List<LGProductInfoModel> getProductsInfo(List<String> productIds);

  /**
   * If client use aggServer which operated at their own company.
   * They should set a push register info.
   * 
   * @param pushModel ref {@link LGPushRegisterModel}
   */
  public void setClientInfoToPush(LGPushRegisterModel pushModel);

  /**
   * You can get the current setting info of the LINE games.
   * 
   * @return {@link LGCoreInfoModel}
   */
  public LGCoreInfoModel getLGCoreInfo();

  /**
   * You can get a current game token value if it process the verify(by launch,
   * or resume, or force verify)
   * 
   * @return game token
   */
  public String getGameToken();

  /**
   * Getting a http request info of the calling method to get billing reservation.
   * 
   * @return http request params
   */
  public HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel request);

  /**
   * Send Nelo Log with a headers info to customize.
   * 
   * @param neloParams ref {@link LGNeloModel}
   */
  public void sendNeloLogWithLogLevel(LGNeloModel neloParams);

  /**
   * We collect a device info about root or cheat on a device, for game developer to protect their games.
   * This method detect the significant cheating app.
   */
  public void detectRootingAndGameCheating();
}
