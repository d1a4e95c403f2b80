/*
 * Singleton facade through which a game runs login, in-app purchase, notices, ranking, presents,
 * social graph, push and cache work, each call passed to a module object or to a module loaded
 * from the application. createInstance loads configuration, prepares cached login data and builds
 * the single instance, whose initialize wires the Litmus, LAN, login, social graph and billing
 * modules. Login and purchase are gated: checkLitmusAndLan or preparePurchase start background
 * checks whose verdicts arrive in lgLitmusListener and lgLanListener, which report to the game's
 * LGCoreListener and, when clear, continue the login or call doPurchase. The activity flags and
 * isSccPaused, shared by pause, resume and the listeners, decide when resume repeats the checks.
 */
package com.linecorp.lgcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.UUIDManager;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableList;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.common.reflect.TypeToken;
import com.linecorp.game.commons.android.shaded.google.common.util.concurrent.ListeningExecutorService;
import com.linecorp.game.commons.android.shaded.google.common.util.concurrent.MoreExecutors;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.JsonPrimitive;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.lan.LGLan;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReservationClientModel;
import com.linecorp.lgcore.model.LGReservationServerModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGLocaleUtil;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from createInstance, and getInstance returns
 * whatever createInstance last stored, which is null before the first call and after dispose.
 */
public class LGCore implements LGCoreAPI {

    private static final String TAG = "LGCore";
    /**
     * A zero-length array used purely as the monitor for sInstance in createInstance and
     * getInstance; setRestart is static synchronized and locks LGCore.class instead, so isRestart
     * is not written under this lock.
     */
    private static final Object sInstanceLock = new Object[0];
    /**
     * One Gson shared by every listener and method to turn error responses and results into JSON
     * text and back; a single Gson instance may be used from several threads.
     */
    private static final Gson gson = new Gson();

    /**
     * The one live instance; createInstance replaces it when isRestart is set, and staticDispose
     * clears it.
     */
    @Nullable
    private static LGCore sInstance = null;
    /**
     * Starts as HIGH, but createInstance always overwrites it before building an instance: NONE,
     * unless the precondition file matches and supplies log.level.
     */
    private static String sLoglevel = "HIGH";
    /**
     * Application id passed to the createInstance call that built the current instance; used for
     * the precondition check, for module construction and in billing reservation bodies.
     */
    @Nullable
    private static String sAppId;
    /**
     * Phase name, REAL unless a matching precondition file supplies another; passed to every
     * module and to LGLoginData.create.
     */
    @Nullable
    private static String sPhase;
    /**
     * Whitelist value from a matching precondition file, empty otherwise; its only consumer here
     * is the LGLan constructor.
     */
    @Nullable
    private static String sWhitelist;
    /**
     * Device UUID from UUIDManager, sent with every ranking, present, push and merge request
     * through getCommonDeviceUUID.
     */
    @Nullable
    private static String sUUID;
    /**
     * When true, the next createInstance disposes the current instance and builds a fresh one; it
     * is set on initialization failures and cleared once the new instance exists.
     */
    private static boolean isRestart = false;
    /**
     * Login type from the latest prepareLogin or prepareLeadLineLogin; both listeners read it to
     * choose between lgLogin.login() for UNKNOWN and lgLogin.login(boolean), which gets true only
     * for LINE. Being static, it outlives a rebuilt instance.
     */
    private static LGLoginType mLGLoginType;
    /**
     * Assigned inside a runnable posted to the UI thread by initialize, so it can still be null
     * after the constructor returns; checkLitmusAndLan logs and skips its check in that case.
     */
    @Nullable
    private LGLitmus lgLitmus;
    /**
     * Null until initialize passes the precondition check; login and leadLineLogin end the game
     * with an initialization error while it is missing.
     */
    @Nullable
    private LGLan lgLan;
    /**
     * Created only when the precondition check passes; getProductsInfo and sendBillingResult
     * return early while it is null.
     */
    @Nullable
    private LGInAppBilling lgInAppBilling;
    /**
     * Created only when the precondition check passes; most login, token and purchase paths reach
     * the auth adapter through it.
     */
    @Nullable
    private LGLogin lgLogin;
    /**
     * Created only when the precondition check passes; every friends, profile and message call is
     * handed to it.
     */
    @Nullable
    private LGSocialGraph lgSocialGraph;
    /**
     * Static cache behind loadLoginData, saveLoginData and the cache API methods; built in
     * createInstance with the cache.hit.time value and disposed by staticDispose.
     */
    @Nullable
    private static CacheHelper cacheHelper = null;
    /**
     * Cached thread pool wrapped by Guava's listeningDecorator; each submitted check or board task
     * gets an idle or a new thread, so tasks run concurrently and in no guaranteed order.
     */
    private ListeningExecutorService listeningExecutorService;

    // SCC 호출 하면서 화면 전환을 한 경우 체크하기 위함. (Foreground, Background 전환)
    private boolean isSccPaused = false;
    // Lan 호출상태 체크하기 위함. LAN 호출시 화면 표출되기 때문
    private boolean isLanActivated = false;
    /**
     * True from preparePurchase until billingListener calls setBillingDone; while it is true a
     * back-key pause does not mark isSccPaused.
     */
    private boolean isBillingActivated = false;
    /**
     * True from prepareLogin or prepareLeadLineLogin until setLoginDone; getLoginDone returns it,
     * and like the billing flag it stops a back-key pause from marking isSccPaused.
     */
    private boolean isLoginActivated = false;

    // pause 상태를 유지하고 있는지 여부
    private boolean isPausedByLitmus = false;

    /**
     * Game callback set once in the constructor; createInstance passes a WeaklyOrderedCoreListener
     * wrapper, and every pause, resume, exit, restart, billing and notice outcome goes through it.
     */
    @Nullable
    private LGCoreListener lgCoreListener;

    /**
     * Captures Map<String, String> with its type arguments, which a plain Class cannot carry, so
     * Gson can build a string map in fromMaybeEmptyString.
     */
    private static final Type stringMapType = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * Monitor for all login-data cache access; loadLoginData, saveLoginData and withLoginData all
     * lock it, and because Java monitors are reentrant withLoginData can call the other two while
     * holding it.
     */
    private static final Object __linearize_logindata_access = new Object();


    /**
     * Turns each Litmus verdict for a command into game callbacks: CLEAR lets billing go on to the
     * LAN notice check or lifts an earlier Litmus pause, cheating, modification, BLUESTACKS and
     * refused data collection end with onGameExit, rooting pauses, and initialization failure asks
     * for a restart. For the two login commands each handled verdict is also recorded through
     * LGCoreLoginStateManager.setState with 0 as its first argument.
     */
    private LGLitmusListener lgLitmusListener = new LGLitmusListener() {
        @Override
        public void onResultFromLitmus(final LGCoreCommand cmd, final LGLitmusStatus status) {
            Log.d(TAG, "status:" + status.getCode() + ", command:" + cmd.getCode());

            // Error payload built by each branch; it stays null when JSON conversion fails and is
            // then replaced by an empty object, so listeners never receive null.
            JSONObject errJson = null;
            if (status == LGLitmusStatus.CLEAR) { // 세이프 상태 - CLEAR
                // For a purchase a clean Litmus result is only the first gate: the LAN notice
                // check runs next on the executor, and its result in the CMD_BILLING branch of
                // lgLanListener is what starts doPurchase.
                if (cmd == LGCoreCommand.CMD_BILLING) {
                    listeningExecutorService.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "runOnUiThread, Show Notice!(preparePurchase)");
                                showEmergencyNotice(cmd, LGNetworkUtil.isNetworkConnected());
                            }
                        }
                    );

                } else {
                    Log.d(TAG, "(Clean to play)");
                    // Litmus verdicts for logins are recorded with 0 as the first setState
                    // argument, while lgLanListener records LAN verdicts with 1.
                    if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send:CLEAR(0)]---------------------");
                        LGCoreLoginStateManager.setState(0, cmd.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(), new JSONObject());
                    }

                    // A clean result after a rooting pause lifts that pause: the flag is cleared
                    // first so the resume and re-login run once, then the interrupted login
                    // restarts with the type kept in mLGLoginType.
                    if (isPausedByLitmus) {
                        Log.d(TAG, "Send interrupt message! bCurrentPaused:" + isPausedByLitmus);
                        isPausedByLitmus = false;
                        lgCoreListener.onGameResume(cmd.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(), new JSONObject(), new JSONObject());
                        // Under CMD_LOGIN the type is UNKNOWN when login(Context) started it,
                        // which restarts through the view-based lgLogin.login(); LINE or GUEST
                        // come from loginWithoutView and restart through login(boolean), with true
                        // only for LINE.
                        if (cmd == LGCoreCommand.CMD_LOGIN) {
                            if (mLGLoginType == LGLoginType.UNKNOWN) {
                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();
                            } else {
                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login(mLGLoginType == LGLoginType.LINE);
                            }
                        } else if (cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();
                        }
                    }
                }
            } else if (status == LGLitmusStatus.DETECTED_CHEATING) { // 게임 치팅 감시 - 치팅
                Log.d(TAG, "Send error message!(Cheating)");
                LGErrorResponse lgErrorResponse = null;
                if (cmd == LGCoreCommand.CMD_BILLING) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                }
                try {
                    // Gson writes the response as JSON text and org.json parses it back into the
                    // JSONObject type the listener methods take.
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                // Login commands also store the verdict and error in the login state manager
                // before the game is told to exit.
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_CHEATING(2)]---------------------");
                    LGCoreLoginStateManager.setState(0, cmd.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode(), errJson);
                }

                lgCoreListener.onGameExit(cmd.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode(), errJson, new JSONObject());
            } else if (status == LGLitmusStatus.DETECTED_APP_MODIFICATION || status == LGLitmusStatus.DETECTED_BLUESTACKS) { // 리패키징
                Log.d(TAG, "Send error message!(Repackaging/BlueStacks)");
                LGErrorResponse lgErrorResponse = null;
                if (cmd == LGCoreCommand.CMD_BILLING) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(),
                            (status == LGLitmusStatus.DETECTED_APP_MODIFICATION) ? LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() : LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            (status == LGLitmusStatus.DETECTED_APP_MODIFICATION) ? LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() : LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                            (status == LGLitmusStatus.DETECTED_APP_MODIFICATION) ? LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() : LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_APP_MODIFICATION(6) or DETECTED_BLUESTACKS(7)]---------------------");
                    LGCoreLoginStateManager.setState(0
                            , cmd.getCode()
                            , (status == LGLitmusStatus.DETECTED_APP_MODIFICATION) ? LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() : LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode()
                            , errJson);
                }

                lgCoreListener.onGameExit(cmd.getCode(),
                        (status == LGLitmusStatus.DETECTED_APP_MODIFICATION) ? LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() : LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(),
                        errJson, new JSONObject());
            } else if (status == LGLitmusStatus.DETECTED_ROOTING) { // 루팅
                // Rooting pauses instead of exiting and has no billing-specific code, so a
                // purchase command falls to the generic LITMUS code. isPausedByLitmus records the
                // pause so that a later CLEAR for a non-billing command resumes the game.
                Log.d(TAG, "Send error message!(Rooting)");
                LGErrorResponse lgErrorResponse = null;
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
                } else {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_ROOTING(1)]---------------------");
                    LGCoreLoginStateManager.setState(0, cmd.getCode(), LGCoreStatus.STAT_DETECT_ROOTING.getCode(), errJson);
                }

                // Under CMD_BILLING this branch only builds the error; neither a pause nor any
                // other callback is sent, and the purchase goes no further.
                if (cmd != LGCoreCommand.CMD_BILLING) {
                    isPausedByLitmus = true;
                    lgCoreListener.onGamePause(cmd.getCode(), LGCoreStatus.STAT_DETECT_ROOTING.getCode(), errJson, new JSONObject());
                }
            } else if (status == LGLitmusStatus.DISAGREE_GETTING_DATA) { // 로그 수집 상태 화면에서 거절 - 치팅
                // Refusing the data-collection screen ends the game; the two logins get a
                // login-specific disagreement code, every other command a generic one.
                Log.d(TAG, "Send error message!(Disagree getting data)");
                LGErrorResponse lgErrorResponse = null;
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                } else {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS_DISAGREE_GETTING_LOG.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DISAGREE_GETTING_DATA(3)]---------------------");
                    LGCoreLoginStateManager.setState(0, cmd.getCode(), LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(), errJson);
                }
                lgCoreListener.onGameExit(cmd.getCode(), LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(), errJson, new JSONObject());
            } else if (status == LGLitmusStatus.LITMUS_INITIALIZATION_FAIL) { // Litmus 초기화 실패
                Log.e(TAG, "Send error message!(Litmus initialization fail)");
                LGErrorResponse lgErrorResponse = null;
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
                } else {
                    // Commands other than the two logins build no response; Gson writes null as
                    // the text null, JSONObject rejects that, and the fallback below leaves
                    // errJson as an empty object.
                    lgErrorResponse = null;
                }
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                // The restart flag makes the next createInstance dispose this instance and rebuild
                // every module, Litmus included; the game then receives onGameRestart.
                setRestart(true);
                if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:LITMUS_INITIALIZATION_FAIL(5)]---------------------");
                    LGCoreLoginStateManager.setState(0, cmd.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson);
                }
                lgCoreListener.onGameRestart(cmd.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson, new JSONObject());
            } else if (status == LGLitmusStatus.AGREE_GETTING_DATA) {
                // Agreeing to data collection produces neither a callback nor a state change here.
                Log.i(TAG, "Skip status:AGREE_GETTING_DATA(" + status.getCode() + ")");
            } else {
                Log.e(TAG, "Skip invalid status:" + status.getCode());
            }
        }
    };

    /**
     * Handles LAN notice results. For the two logins and the internal check started by resume it
     * acts only on the option-notice commands, for billing it decides whether doPurchase runs, and
     * for CMD_LAN it forwards notice results to onNoticeResult. Inside each branch the reported
     * LGCoreStatus picks the callback.
     */
    private LGLanListener lgLanListener = new LGLanListener() {
        @Override
        public void onResultFromLan(LGCoreCommand cmd, LGCoreStatus coreStatus, LGLanCommand lanCommand, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG, "coreCmd:" + cmd + ", status:" + coreStatus + ", lanCmd:" + lanCommand + ", errJson:" + errJson);
            // The internal check from resume shares this branch with the logins but skips both the
            // login state report and the setNoticeStartup call at the end.
            if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN || cmd == LGCoreCommand.CMD_INTERNAL_CHECK) {
                if (lanCommand == LGLanCommand.LGShowNoticeWithOption || lanCommand == LGLanCommand.LGGetNoticeWithOption) {
                    if (cmd == LGCoreCommand.CMD_LOGIN || cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send]---------------------");
                        // LAN verdicts go in with 1 as the first argument, next to the Litmus
                        // verdicts recorded with 0.
                        LGCoreLoginStateManager.setState(1, cmd.getCode(), coreStatus.getCode(), errJson);
                    }
                    // Force update and maintenance both pause the game and hand over rstData from
                    // the notice unchanged.
                    if (coreStatus == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                    } else if (coreStatus == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                    } else if (coreStatus == LGCoreStatus.STAT_REFRESH_APP_INFO || coreStatus == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                        Log.d(TAG, "RESTART!(Waiting Litmus check is done)");
                        // no action
                        // this message is sent when Litmus is done.
                    } else if (coreStatus == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        // A whitelisted user passes maintenance: the game is resumed and an
                        // interrupted login restarted with the same choice of login call as the
                        // Litmus CLEAR path; for the internal check the only effect is on
                        // isSccPaused.
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData + ", errJson:" + errJson);
                        lgCoreListener.onGameResume(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                        if (cmd == LGCoreCommand.CMD_LOGIN) {
                            if (mLGLoginType == LGLoginType.UNKNOWN) {
                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();
                            } else {
                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login(mLGLoginType == LGLoginType.LINE);
                            }
                        } else if (cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();
                        }else{
                            Log.i(TAG, ">>>isLanActivated:" + isLanActivated + ", isSccPaused:" + isSccPaused);
                            // The pause mark is dropped only while no LAN screen is open;
                            // otherwise it stays set and the next resume, which first clears
                            // isLanActivated, runs the internal check again.
                            if (!isLanActivated && isSccPaused) {
                                isSccPaused = false;
                                Log.i(TAG, ">>>isSccPaused(after):" + isSccPaused);
                            }
                            Log.d(TAG, "<<<< INTERNAL CHECK END");

                        }
                    } else if (coreStatus == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "Clear to proceed the game!(Don't need to send message to the application)");
                    } else {
                        Log.d(TAG, "STATUS:" + coreStatus + " - FAIL!");
                        // Among the remaining statuses only MOVE_TASK_TO_BACK reaches the game, as
                        // onGameExit; any other status is only logged.
                        if (coreStatus == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lanCommand);
                }

                // Lan 호출 후 SCC 재호출시 제한
                if (cmd != LGCoreCommand.CMD_INTERNAL_CHECK) { // LGCore.resume() -> checkLitmusAndLan()에서 LGLan 호출한 경우는 제외
                    lgLan.setNoticeStartup();
                }

            } else if (cmd == LGCoreCommand.CMD_BILLING) {
                if (lanCommand == LGLanCommand.LGShowNoticeWithOption || lanCommand == LGLanCommand.LGGetNoticeWithOption) {
                    if (coreStatus == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                    } else if (coreStatus == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                    } else if (coreStatus == LGCoreStatus.STAT_REFRESH_APP_INFO) {
                        Log.d(TAG, "RESTART!(inBilling!)");
                        lgCoreListener.onGameRestart(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                    } else if (coreStatus == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData + ", errJson:" + errJson);
                        lgCoreListener.onGameResume(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                        // doPurchase runs on the UI thread of the activity last stored by
                        // setActivityToResourceUtil, not on the thread delivering this result.
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "runOnUiThread[with WHITE LIST USER]. doPurchase");
                                lgInAppBilling.doPurchase();
                            }
                        });

                    } else if (coreStatus == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "Clear to purchase the item!(Don't need to send message to the application)");
                        LGResourceUtil.getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "runOnUiThread. doPurchase");
                                        lgInAppBilling.doPurchase();
                                    }
                                }
                        );
                    } else {
                        Log.d(TAG, "STATUS:" + coreStatus + " - FAIL!");
                        // Unlike the login branch, which waits for Litmus, an unsupported LAN app
                        // id during a purchase is reported directly as onGameRestart.
                        if (coreStatus == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                            Log.i(TAG, "send LAN error!");
                            lgCoreListener.onGameRestart(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                        } else if (coreStatus == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lanCommand);
                }
            } else if (cmd == LGCoreCommand.CMD_LAN) {
                // Notices requested with showNotice and getNotice come back here; other LAN
                // commands are only logged on STAT_SUCCESS and otherwise also reach
                // onNoticeResult.
                Log.d(TAG, "coreCmd:" + cmd + ", lanCmd:" + lanCommand + ", status:" + coreStatus);
                if (lanCommand == LGLanCommand.LGShowNotice || lanCommand == LGLanCommand.LGGetNotice) {
                    // If the notice sent the app to the background, isSccPaused makes the next
                    // resume run the internal Litmus and LAN check.
                    if (coreStatus == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                        Log.d(TAG, "check again when will come back to game.");
                        isSccPaused = true;
                    }
                    lgCoreListener.onNoticeResult(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                } else if (coreStatus == LGCoreStatus.STAT_SUCCESS) {
                    Log.d(TAG, "board apis was called");
                } else {
                    lgCoreListener.onNoticeResult(cmd.getCode(), coreStatus.getCode(), errJson, rstData);
                }
            }

        }

    };

    /**
     * Receives the final purchase outcome and reports success with the BillingResult as data, or
     * failure with an error built from the result's own status and message.
     */
    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult billingResult) {
            Log.d(TAG, "[initGoogleBillingPlugin] BillingListener.onPurchaseResult");

            // Cleared before the result is inspected, so success and failure alike end the
            // purchase state and back-key pauses are tracked again.
            setBillingDone();

            if (billingResult.result) {

                Log.d(TAG, "Purchase Success : " + billingResult.toString() + ", " + billingResult.returnParam);

                JSONObject result = null;
                try {
                    // The success data is the whole BillingResult serialized by Gson; when it
                    // cannot be parsed back, the exception is printed and the game receives no
                    // callback.
                    result = new JSONObject(gson.toJson(billingResult));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "Purchase Fail : " + billingResult.toString());

                Log.e(TAG, "Purchase error : " + billingResult.error.toString());
                // The error code and text come straight from the billing library's error status
                // and message rather than from LGCoreErrorCode.
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(billingResult.error.status, billingResult.error.statusMessage);
                Log.e(TAG, "Purchase lgErrorResponse : " + lgErrorResponse);

                JSONObject result = null;
                try {
                    result = new JSONObject(gson.toJson(lgErrorResponse));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), result, new JSONObject());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called by the billing library to reserve a purchase: it reads the reservation fields from
     * apiParam, has lgInAppBilling check the reservation through the proxy with the billing game
     * token, and returns that status with the order id and a confirmation URL.
     */
    private BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {
        @Override
        public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {

            Log.d(TAG, "BillingShopApiHandler.reservePurchase is called.");
            // apiParam carries the billing game token, so only its keys are logged
            Log.i(TAG, "purchaseInfo.apiParam:" + purchaseInfo.apiParam.keySet().toString());

            String nhnOrderId = purchaseInfo.apiParam.get("reservationOrderId");
            int reservationStatus = Integer.parseInt(purchaseInfo.apiParam.get("reservationStatus"));
            String googleProductInfoJson = purchaseInfo.apiParam.get("googleProductInfo");
            Log.d(TAG, "googleProductInfoJson:" + googleProductInfoJson);

            // googleProductInfo holds JSON text; LGProductInfoModel.typeToken() gives the type
            // Gson builds from it.
            LGProductInfoModel lgProductInfoModel = gson.fromJson(googleProductInfoJson, LGProductInfoModel.typeToken());
            Log.d(TAG, "lgProductInfoModel:" + lgProductInfoModel.toString());

            // The status computed by lgInAppBilling here is what the library receives as
            // result.status.
            int googleReservationStatus = lgInAppBilling.checkReservationResult(purchaseInfo.apiParam.get("proxyUrl"), purchaseInfo.apiParam.get("billingGameToken"),
                    nhnOrderId, lgProductInfoModel);

            String billingGWUrl = purchaseInfo.apiParam.get("billingGWUrl");

            ReservationResult result = new ReservationResult();
            result.status = googleReservationStatus;
            result.nhnOrderId = nhnOrderId;
            // Built by plain concatenation: a billingGWUrl of G and an order id of 42 give
            // G/purchase/42/confirm, and a trailing slash on billingGWUrl would stay in place.
            result.confirmUrl = billingGWUrl+"/purchase/"+nhnOrderId+"/confirm";

            Log.d(TAG, "reservePurchase : confirmUrl:" + result.confirmUrl);
            Log.d(TAG, "reservePurchase : result:" + result.toString());

            return result;
        }
    };

    /**
     * Runs only from createInstance while sInstanceLock is held. The executor has to exist before
     * initialize, and setActivityToResourceUtil has to run first so the activity and locale codes
     * are set when initialize uses LGResourceUtil.getActivity().
     */
    private LGCore(Context activityContext, LGCoreListener lgCL) {

        lgCoreListener = lgCL;

        listeningExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

        setActivityToResourceUtil(activityContext);
        initialize();

        Log.d(TAG, "LGCore is created.");
    }

    /**
     * Starts the two gates of a login or internal check as separate executor tasks, the LAN option
     * notice and the Litmus check, and returns at once; their verdicts arrive independently, in
     * either order, in lgLanListener and lgLitmusListener.
     */
    private void checkLitmusAndLan(final LGCoreCommand cmd) {
        Log.d(TAG, "cmd:" + cmd.getCode());

        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. check lan ");
                    // The current network state is passed as requestToServer.
                    showEmergencyNotice(cmd, LGNetworkUtil.isNetworkConnected());
                    Log.d(TAG, "after showEmergencyNotice");
                }
            }
        );

        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. check Litmus ");
                    // A check started before the UI thread has run the Litmus setup posted by
                    // initialize finds lgLitmus null and is skipped with only a log line.
                    if (lgLitmus != null) {
                        lgLitmus.checkLitmus(cmd);

                    } else {
                        Log.e(TAG, "Litmus is not initialized.");
                    }
                    Log.d(TAG, "after checkRootAndCheat. cmd:" + cmd.getCode());
                }
            }
        );
        Log.d(TAG, "cmd:" + cmd.getCode() + " is called.");
    }

    /**
     * Builds the singleton on the first call or after setRestart(true); otherwise it returns the
     * existing instance and the new arguments and listener are not used. The build loads
     * configuration, decides phase and log level, sets up the device UUID and cache, waits for
     * login data to be prepared, and only then constructs the instance.
     */
    public static final LGCore createInstance(Context context, String appId, int connectionTimeout,
                                              String configKey, String gcmProjectNumber,
                                              LGCoreListener base_lgCoreListener) {
        LGEnsure.logParams("LGCore", "createInstance", "context", context, "appId", appId, "connectionTimeout", connectionTimeout, "configKey", configKey, "gcmProjectNumber", gcmProjectNumber, "base_lgCoreListener", base_lgCoreListener);

        // Everything below, including the wait for login data, runs under sInstanceLock, so a
        // concurrent getInstance blocks until it finishes.
        synchronized (sInstanceLock) {
            // A new wrapper is made on every call but is used only when an instance is built now;
            // an existing instance keeps its original listener.
            WeaklyOrderedCoreListener weaklyOrderedListener = new WeaklyOrderedCoreListener(base_lgCoreListener);
            // When a restart is pending the old instance is disposed first, which also clears the
            // singleton, the login state manager and the cache through staticDispose.
            if (sInstance == null || isRestart == true) {
                if (sInstance != null) {
                    Log.d(TAG, "is called. >>> isRestart:" + isRestart);
                    sInstance.dispose();
                }
                Log.i(TAG, "Loads the precondition configuration file(LGConfig.properties).");
                Map<String, String> precondition = LGCoreUtil.getInstance().loadPreCondition();

                Log.i(TAG, "Loads the asset file(LGCore.properties) that contained the basic information for the application.");
                // The properties must be loaded before the precondition comparison, which reads
                // the appId property, and before cache.hit.time is read.
                LGCoreUtil.getInstance().loadProperties(context.getApplicationContext().getAssets());

                Log.i(TAG, "Loads the asset file(LGCore.json) that contained the version information.");
                LGCoreUtil.getInstance().loadLGCoreJson(context.getApplicationContext().getAssets());


                sAppId = appId;
                LGCoreConstants.GCM_PROJECT_NUMBER = gcmProjectNumber;
                // Timeouts below 10000 are ignored: 5000 keeps the default
                // LGCORE_CONNECTION_TIMEOUT, while 15000 replaces it.
                if (connectionTimeout >= 10000) {
                    LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = connectionTimeout;
                } else {
                    Log.d(TAG, "Use default connection timeout :" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
                }

                // Defaults used unless the precondition file matches: phase REAL, an empty
                // whitelist and log level NONE.
                sPhase = "REAL";
                sWhitelist = "";
                sLoglevel = "NONE";
                String preCondition_appId = precondition.get("appId");
                String preCondition_configKey = precondition.get("config.key");

                // The overrides apply only when the precondition's appId and config.key are both
                // non-empty, the passed appId and the appId property both equal that appId, and
                // configKey equals config.key; any mismatch keeps the defaults. A key missing from
                // a matching file turns the field into null.
                if (TextUtils.isEmpty(preCondition_appId) == false && TextUtils.isEmpty(preCondition_configKey) == false) {
                    if(sAppId.equals(preCondition_appId)==true && LGCoreUtil.getInstance().getProperty("appId", "").equals(preCondition_appId) && configKey.equals(preCondition_configKey) == true) {
                        sPhase = precondition.get("phase");
                        sWhitelist = precondition.get("whitelist");
                        sLoglevel = precondition.get("log.level");
                    }
                }

                // Set here so the logging that follows already obeys the level just chosen.
                Log.setDebugLevel("LGCore", sLoglevel);
                Log.d(TAG, "is called.[1st] context:" + context + ", appId:" + appId + ", connectionTimeout:" + connectionTimeout + ", listener:" + weaklyOrderedListener);
                Log.d(TAG, "Set the target application's Context information.");
                LGResourceUtil.initialize(context);
                // The channel id is read from the manifest metadata through the context
                // LGResourceUtil was just initialized with, so that call has to come first.
                LGCoreConstants.toChannelId = LGResourceUtil.getMetaDataWithKey("jp.elvivan.sdk.ChannelId");
                Log.d(TAG, "Creates common DeviceUUID.");
                sUUID = UUIDManager.get(context);
                Log.d(TAG, "Created common DeviceUUID:" + sUUID);

                Log.d(TAG, "Creates SDKCaller with the phase.");



                // cache.hit.time, default 3000, serves both as the cache's hit time and as
                // LGCORE_ASYNC_WAIT_TIMEOUT; a value that is not a number makes parseLong throw
                // out of createInstance.
                Long hitTime = Long.parseLong(LGCoreUtil.getInstance().getProperty("cache.hit.time", "3000"));
                LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT = hitTime.intValue();
                Log.i(TAG, "LGCORE_CONNECTION_TIMEOUT:" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
                Log.i(TAG, "LGCORE_ASYNC_WAIT_TIMEOUT:" + LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT);

                // The CacheManager is taken from the application through daggerGet, so the
                // application must provide it before createInstance runs.
                cacheHelper = new CacheHelper(
                        LGResourceUtil.getApplication().daggerGet(CacheManager.class),
                        hitTime);

                Log.d(TAG, "Set First Cache Data");
                // The semaphore starts with one permit and tryAcquire takes it, leaving zero, so
                // acquire below blocks this thread until the AsyncTask's operation calls release.
                // That release happens inside withLoginData's lock, so by the time construction
                // continues the data has been loaded or created, and the save still holding the
                // lock makes any loadLoginData wait for it.
                final Semaphore ensure_withlogindata_started = new Semaphore(1);
                ensure_withlogindata_started.tryAcquire();
                {
                    Log.d(TAG, "Changed semaphore (lock)[step1].");

                    // Login data is prepared on an AsyncTask background thread; the step numbers
                    // in the logs give the order 1 here, 2 at acquire, 3 in the task and 4 at
                    // release.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Log.d(TAG, "Changed semaphore (lock)[step3].");
                            withLoginData(new Function<LGLoginData, LGLoginData>() {
                                @Nullable
                                @Override
                                public LGLoginData apply(@Nullable LGLoginData input) {
                                    // withLoginData is synchronized so only one of the threads
                                    // executing this can be here at the same time
                                    if (input == null) {
                                        // No cached entry yet, so a new LGLoginData is created for
                                        // the phase chosen above.
                                        Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                                        input = LGLoginData.create(sPhase);
                                    } else {
                                        Log.d(TAG, "====[reuse again]====. LGLoginData:" + input.toString());
                                        // A reused entry whose profile is null receives
                                        // LGLoginData.__default_profile, so the profile log line
                                        // below and later readers see a profile.
                                        if (input.profile()==null) {
                                            input.updateProfile(LGLoginData.__default_profile);
                                        }
                                        Log.d(TAG, "====[check profile]====. LGLoginData.profile:" + input.profile().toString());
                                    }
                                    Log.d(TAG, "Changed semaphore (unlock)[step4].");
                                    // Released before this operation returns, so the caller may
                                    // resume while withLoginData is still saving the result.
                                    ensure_withlogindata_started.release();
                                    return input;
                                }
                            });
                            return null;
                        }
                    }.execute();

                    try {
                        Log.d(TAG, "Changed semaphore (lock)[step2].");
                        // If this wait is interrupted, the error is logged and construction goes
                        // on without waiting for the login data.
                        ensure_withlogindata_started.acquire();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
                    }
                }
                Log.d(TAG, "Creates LGCore with its listener and context.");
                // isRestart is cleared only after the new instance exists, so if construction
                // throws, sInstance is null and the next call builds again.
                sInstance = new LGCore(context, weaklyOrderedListener);
                isRestart = false;
            } else {
                Log.d(TAG, "is called.[2nd] context:" + context + ", appId:" + appId + ", listener:" + weaklyOrderedListener);
            }
            return sInstance;
        }

    }

    /**
     * Loads the module of the given class from the application, applies callback and unwraps the
     * Optional: a present value is returned, while an absent one or any exception yields defalut.
     * Callers hand their own Callback to the module inside callback, so results can also reach
     * them that way.
     */
    private <LGtype, T> T extractFromOptional(Class<LGtype> type, Function<LGtype, Optional<T>> callback, T defalut) {
        T returnScore = defalut;

        try {
            // Any failure here, which the log reports as the module not being saved yet, is caught
            // below and turned into the default.
            LGtype op = LGResourceUtil.getApplication().load(type);
            Log.d(TAG, "is called.");
            Optional<T> score = callback.apply(op);
            if (score.isPresent() == false) {
                Log.d(TAG, "is called. optional return is absent.(from return value)");
            } else {
                Log.d(TAG, "is called. optional get.");
                returnScore = score.get();
            }
        } catch (Exception ex) {
            Log.e(TAG, type + " not saved yet.", ex);
        }

        return returnScore;
    }

    /**
     * Null until the first createInstance reaches the cache setup.
     */
    public static CacheHelper getCacheHelper() {
        return cacheHelper;
    }

    /**
     * Returns the current instance without creating one: null before createInstance or after
     * dispose.
     */
    public static final LGCore getInstance() {
        Log.d(TAG, "getInstance is called");
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Wires the modules in order. Litmus creation is only posted to the UI thread and may finish
     * after this method returns; the other modules are built right here, and only if
     * checkPreCondition accepts the app id and SDK version. Otherwise the game receives onGameExit
     * and lgLan, lgLogin, lgSocialGraph and lgInAppBilling stay null.
     */
    private void initialize() {
        LGEnsure.logParams("LGCore", "initialize");
        if (lgCoreListener == null) {
            Log.d(TAG, "lgCoreListener is null");
        } else {
            // Litmus is created and initialized on the UI thread.
            LGResourceUtil.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            lgLitmus = new LGLitmus(lgLitmusListener);
                            Log.d(TAG, "Litmus init.");

                            // A failed Litmus initialization sets the restart flag and asks the
                            // game to restart, so the next createInstance rebuilds everything.
                            boolean littmusInit = lgLitmus.initialize();
                            if (littmusInit == false) {
                                Log.d(TAG, "litmus initialization fail.");
                                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(),
                                        LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
                                JSONObject errJson = null;
                                try {
                                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                                } catch (JSONException e) {
                                    Log.e(TAG, "failed to create error json message", e);
                                }
                                if (errJson == null) {
                                    errJson = new JSONObject();
                                }
                                setRestart(true);
                                lgCoreListener.onGameRestart(LGCoreCommand.CMD_INIT.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson
                                        , new JSONObject());
                            } else {
                                Log.d(TAG, "Litmus init success.");
                            }
                        }
                    }
            );

            // Pre-condition 체크
            JSONObject errJson = null;
            // Failing this check leaves every module except Litmus unset, which login and
            // leadLineLogin later detect and report.
            if (!LGCoreUtil.getInstance().checkPreCondition(sAppId, LGCoreConstants.getVersion())) {
                Log.d(TAG, "checkPreCondition returns false.");
                // Failure error message and exit

                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_2.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                lgCoreListener.onGameExit(LGCoreCommand.CMD_INIT.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            } else {
                Log.d(TAG, "check LGCoreInfo:" + getLGCoreInfo().toString());
                Log.d(TAG, "check AuthScheme:" + LGResourceUtil.getMetaDataWithKey("jp.elvivan.sdk.AuthScheme"));
                Log.d(TAG, "Nelo init.");
                LGNelo.initialize(sAppId, sPhase);
                Log.d(TAG, "LAN init.");
                // lgLanListener is registered here, so every LAN result of this instance flows
                // into that listener.
                lgLan = new LGLan(sAppId, sPhase, sLoglevel, sWhitelist);
                lgLan.initialize(lgLanListener);
                Log.d(TAG, "Login init.");
                // The login module reports to the game directly through the same lgCoreListener.
                lgLogin = new LGLogin(LineSdkContextManager.getSdkContext(), sAppId, sPhase, sLoglevel,
                        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, lgCoreListener);
                Log.d(TAG, "Social Graph init.");
                lgSocialGraph = new LGSocialGraph(LineSdkContextManager.getSdkContext());
                Log.d(TAG, "Billing init.");
                // Billing receives billingListener for purchase outcomes and billingShopApiHandler
                // for reservations.
                lgInAppBilling = new LGInAppBilling(sAppId, sPhase, sLoglevel, billingListener, billingShopApiHandler);

                Log.d(TAG, ">>>>>>>>>>>>>>>>[0] lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);

                Log.d(TAG, "LGCore#initialize done.");
            }
        }
    }

    /**
     * Reads the cached LoginInfo entry under the login-data lock; the result is null when none has
     * been saved.
     */
    public static LGLoginData loadLoginData() {
        synchronized(__linearize_logindata_access) {
            return getCacheHelper().getData("LoginInfo", LGLoginData.klass);
        }
    }

    /**
     * Converts present metadata whose source data and text are raw JSON into entries holding
     * string maps, copying id, source type, minimum interval and validity unchanged. The output
     * keeps the input's order and size.
     */
    private List<PresentMeta<Map<String,String>>> parsePresentMeta(List<PresentMeta<JsonElement>> in) {
        LGEnsure.logParams("LGCore", "parsePresentMeta", "in", in);
        List<PresentMeta<Map<String,String>>> out = new ArrayList<PresentMeta<Map<String, String>>>(in.size());
        for(PresentMeta<JsonElement> ent_in: in ) {
            PresentMeta<Map<String,String>> ent_out = new PresentMeta<Map<String,String>>();
            ent_out.setContentId(ent_in.getContentId());
            ent_out.setSourceType(ent_in.getSourceType());
            ent_out.setDuplicateMinimumIntervalMinutes(ent_in.getDuplicateMinimumIntervalMinutes());
            ent_out.setValid(ent_in.getValid());

            ent_out.setSourceData(fromMaybeEmptyString(ent_in.getSourceData()));
            ent_out.setText(fromMaybeEmptyString(ent_in.getText()));

            out.add(ent_out);
        }
        return out;
    }


    /**
     * Asks the cache manager to read the local LoginInfo entry directly, without a CacheHelper.
     */
    @Deprecated
    static void preloadLoginData(CacheManager cacheManager) {
        Log.i(TAG, "===========(PRELOAD)===preloadLoginData:LoginInfo");

        cacheManager.readLocalCachingData("LoginInfo", LGLoginData.klass);

        Log.i(TAG, "===========(PRELOAD)===end");
    }

    /**
     * Same preparation as prepareLogin, marking a login in progress, recording the type and making
     * sure login data exists, but the gates run under CMD_LEAD_LINE_LOGIN and no push registration
     * follows.
     */
    private void prepareLeadLineLogin(Context context, final LGLoginType loginType) {
        setActivityToResourceUtil(context);

        // Set before the gates start, so a back-key pause during the login does not mark
        // isSccPaused.
        isLoginActivated = true;

        mLGLoginType = loginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        // Only creates login data when none is cached; unlike createInstance it leaves a missing
        // profile as it is.
        withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Nullable
            @Override
            public LGLoginData apply(@Nullable LGLoginData input) {
                // withLoginData is synchronized so only one of the threads
                // executing this can be here at the same time
                if (input == null) {
                    Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                    input = LGLoginData.create(sPhase);
                } else {
                    Log.d(TAG, "====[reuse again]====. LGLoginData:" + input.toString());
                }

                return input;
            }
        });

        // The state manager is started before checkLitmusAndLan, so it is in place when the
        // listeners report with setState.
        LGCoreLoginStateManager.createInstance().start(lgLogin, loginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LEAD_LINE_LOGIN);
    }

    /**
     * Prepares a normal login: records the type, ensures login data, starts the login state
     * manager and both gates under CMD_LOGIN, then registers the push client when asked to.
     */
    private void prepareLogin(Context context, final LGLoginType loginType) {
        setActivityToResourceUtil(context);

        isLoginActivated = true;

        mLGLoginType = loginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Nullable
            @Override
            public LGLoginData apply(@Nullable LGLoginData input) {
                // withLoginData is synchronized so only one of the threads
                // executing this can be here at the same time
                if (input == null) {
                    Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                    input = LGLoginData.create(sPhase);
                } else {
                    Log.d(TAG, "====[reuse again]====. LGLoginData:" + input.toString());
                }

                return input;
            }
        });

        LGCoreLoginStateManager.createInstance().start(lgLogin, loginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LOGIN);

        Log.d(TAG, "gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        // Both conditions are required: an empty project number, or any use.push value other than
        // exactly true, skips registration.
        if (!TextUtils.isEmpty(LGCoreConstants.GCM_PROJECT_NUMBER)
                && "true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {
            Log.d(TAG, "THIS APPLICATION WILL USE GCM PUSH. gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
            Log.d(TAG, "REGISTER-NPUSHClient:" + LGNpush.registerNPushClient(LGCoreConstants.GCM_PROJECT_NUMBER));
        } else {
            Log.d(TAG, "THIS APPLICATION DOES NOT USE PUSH. input gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        }
    }

    /**
     * Marks a purchase in progress and starts only the Litmus check for CMD_BILLING; the LAN check
     * follows from lgLitmusListener on CLEAR, and doPurchase from lgLanListener on success.
     */
    private void preparePurchase() {
        Log.d(TAG, "preparePurchase is called.");

        isBillingActivated = true;
        listeningExecutorService.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Thread. check Litmus ");
                        lgLitmus.checkLitmus(LGCoreCommand.CMD_BILLING);
                        Log.d(TAG, "[billing] after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_BILLING.getCode());
                    }
                }
        );

        Log.d(TAG, "preparePurchase is end.");
    }


    /**
     * Stores the object from asImpl under LoginInfo; __loginData must not be null, so every
     * withLoginData operation has to return a value.
     */
    public static void saveLoginData(LGLoginData __loginData) {
        synchronized(__linearize_logindata_access) {
            getCacheHelper().setData("LoginInfo", __loginData.asImpl());
        }
    }

    /**
     * Only an Activity context replaces the activity LGResourceUtil holds; any other context
     * leaves the previous one. Country and language codes are refreshed from any context on every
     * call, and getLGCoreInfo and the billing reservation body read them.
     */
    private void setActivityToResourceUtil(final Context context) {
        Log.d(TAG, "is called");

        if (context instanceof Activity) {
            Log.d(TAG, "Context from Activity. setActivity!");
            LGResourceUtil.setActivity((Activity) context);
        }

        // 다국어 처리 위해 Country 및 LanguageCode setting
        LGCoreConstants.countryCode = LGLocaleUtil.getCountryCode(context);
        LGCoreConstants.languageCode = LGLocaleUtil.getLanguageCode(context);
        Log.d(TAG, "countryCode:" + LGCoreConstants.countryCode + ", languageCode:" + LGCoreConstants.languageCode);
        Log.d(TAG, "is ended.");
    }

    /**
     * Static synchronized, so it locks the class object and not sInstanceLock; listeners and
     * failing calls can set the flag while createInstance holds its own lock.
     */
    public static synchronized void setRestart(boolean doRestart) {
        Log.d(TAG, "is called. doRestart:" + doRestart);
        isRestart = doRestart;
    }

    /**
     * Asks LAN for the option notice with the option string below; any exception, including one
     * from a null lgLan, is printed and swallowed, so no listener callback follows in that case.
     */
    private void showEmergencyNotice(LGCoreCommand cmd, boolean requestToServer) {
        LGEnsure.logParams("LGCore", "showEmergencyNotice", "lgLan", lgLan, "command", cmd, "requestToServer", requestToServer);
        try {
            JSONObject requestOptions = new JSONObject();
            requestOptions.put("options", "0,1");
            lgLan.showNoticeUseOption(cmd, requestOptions.toString(), requestToServer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "is ended.");
    }

    /**
     * Clears the static side: the login state manager, the singleton reference and the cache. It
     * runs from dispose, which createInstance also calls before a rebuild.
     */
    private static void staticDispose() {
        LGCoreLoginStateManager.disposeT();
        sInstance = null;
        if (cacheHelper!=null) {
            cacheHelper.dispose();
        }
    }

    /**
     * Update login data in an atomic way .
     * <code>
     * LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
     *   @Override @Nullable public LGLoginData apply(@Nullable LGLoginData input) {
     *     // can compose LGLoginData object and return it to store it
     *     return;
     *   }
     * });
     * </code>
     * @param operation function to be executed while thread is locked (performed to ensure thread safeness of login operations)
     */
    public static void withLoginData(Function<LGLoginData, LGLoginData> operation) {
        // The operation receives null when nothing is cached; loading, applying and saving all
        // happen under one lock, so concurrent callers cannot interleave between the read and the
        // write.
        synchronized (__linearize_logindata_access) {
            // synchronized with cache thread
            saveLoginData(operation.apply(loadLoginData()));
        }
    }


    /**
     * Accepts a present through LGPresent. The return value is true only when the module answered
     * immediately with status code 0; an absent answer, a module that cannot be loaded or any
     * exception gives false. The callback gets the same test applied to the module's response.
     */
    @Override
    @CallByExternal
    public Boolean acceptPresent(final LGAcceptPresentModel reqAcceptPresent, final Callback<Boolean> callback) {
        LGEnsure.logParams("LGCore", "acceptPresent", "reqAcceptPresent", reqAcceptPresent, "callback", callback);

        ParsedResponse<String> response = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent input) {
                return input.accept(reqAcceptPresent.txid(), getCommonDeviceUUID(), reqAcceptPresent.presentId(), new Callback<ParsedResponse<String>>() {
                        @Override
                        public void call(ParsedResponse<String> result) {
                            Log.d(TAG, "p- " + result);
                            // A null result counts as failure, exactly as in the immediate return
                            // below.
                            callback.call(result != null && result.statusCode() == 0);
                        }
                    });
            }
        }, null);

        Log.d(TAG, "pr- " + response);
        return response != null && response.statusCode() == 0;
    }

    /**
     * Called when the user leaves the lead login view: clears the login flag and reports
     * LOGIN_CANCEL as onGameRestart, whereas leaving the welcome view ends with onGameExit.
     */
    public void canceledFromLeadLineLoginView() {
        Log.d(TAG, "is called.");
        JSONObject errJson = null;
        LGErrorResponse errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());
        try {
            errJson = new JSONObject(gson.toJson(errResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }
        // Cleared before the callback so the game's handler already sees no login in progress.
        setLoginDone();

        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());
        Log.d(TAG, "is end.");
    }

    /**
     * Called when the user cancels on the welcome view: clears the login flag and ends the game
     * with onGameExit and LOGIN_CANCEL under CMD_LOGIN.
     */
    public void canceledFromWelcomeView() {
        Log.d(TAG, "is called.");
        JSONObject errJson = null;
        LGErrorResponse errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(),
                LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());
        try {
            errJson = new JSONObject(gson.toJson(errResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }
        setLoginDone();
        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());
        Log.d(TAG, "is end.");
    }

    /**
     * Clears every entry of the shared cache helper, the one loadLoginData reads from.
     */
    @Override
    @CallByExternal
    public void clearCacheAll() {
        Log.d(TAG, "is called. clearCacheAll.");
        getCacheHelper().clearCacheAll();
    }

    @Override
    @CallByExternal
    public void clearExpiredCache() {
        Log.d(TAG, "is called. clearExpiredCache.");
        getCacheHelper().clearExpiredCache();
    }

    /**
     * Logs out of the chosen account kind, clears the whole cache, then reports success as
     * onGameRestart so the game starts over.
     */
    @Override
    @CallByExternal
    public void deleteAuthInfo(boolean isLine) {
        Log.d(TAG, "is called. isLine:" + isLine);
        lgLogin.logout(isLine);
        clearCacheAll();
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_DEL_AUTH_INFO.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
        Log.d(TAG, "is ended.");
    }

    /**
     * An on-demand Litmus check under CMD_LITMUS; its verdict takes the generic paths of
     * lgLitmusListener, so rooting pauses with the generic LITMUS code and a later CLEAR lifts
     * that pause.
     */
    @Override
    @CallByExternal
    public void detectRootingAndGameCheating() {
        Log.d(TAG, "is called.");
        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. check Litmus ");
                    lgLitmus.checkLitmus(LGCoreCommand.CMD_LITMUS);
                    Log.d(TAG, "[instant check]after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_LITMUS.getCode());
                }
            }
        );
        Log.d(TAG, "is ended.");
    }

    /**
     * Clears the static state first, then releases Litmus and billing.
     */
    @Override
    public void dispose() {
        Log.d(TAG, "is called.");
        staticDispose();
        if (lgLitmus != null) {
            lgLitmus.dispose();
        }
        if (lgInAppBilling != null) {
            lgInAppBilling.dispose();
        }
        Log.d(TAG, "is ended.");
    }

    /**
     * Checks login state and inputs before any purchase UI and reports each refusal through
     * onInAppBillingResult with STAT_FAILURE; a request that passes goes to preparePurchase, which
     * starts the Litmus and LAN gates.
     */
    @CallByExternal
    @Override
    public void doInAppPurchase(LGInAppBillingModel reqBillingModel) {
        Log.d(TAG, "doPurchase:" + reqBillingModel.toString());

        LGLoginData loginData = loadLoginData();
        // Authorization state 0 with no cached data is refused as an invalid login state; a
        // nonzero state without data goes to the next block, which recreates the data.
        if ((loginData == null) && (lgLogin.getAuthAdapterCore().getAuthorizationState() == 0)) {
            Log.d(TAG, "doPurchase - loginData is null and not login yet.");

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_INVALID_LOGIN_STATE.getCode());

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                jsonObject = new JSONObject();
                e.printStackTrace();
            }

            lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
        } else {
            if (loginData == null && lgLogin.getAuthAdapterCore().getAuthorizationState() != 0) {
                // The data is saved and read back rather than used directly, so the stored
                // implementation object is the one read below.
                saveLoginData(LGLoginData.create(sPhase));
                loginData = loadLoginData();
                if (loginData == null) {
                    Log.e(TAG, "error. can not make LGLoginData.");
                } else {
                    Log.i(TAG, "updated LoginData.");
                }
            }

            // Only a single trailing slash is removed from each server address: X/ becomes X,
            // while X// becomes X/.
            int strLength = loginData.serverAddress().BILLINGWSERVER_ADDRESS.length();
            String billingAddress = loginData.serverAddress().BILLINGWSERVER_ADDRESS.endsWith("/")
                    ? loginData.serverAddress().BILLINGWSERVER_ADDRESS.substring(0, strLength - 1)
                    : loginData.serverAddress().BILLINGWSERVER_ADDRESS;
            String proxyUrl = loginData.serverAddress().LGPROXYSERVER_ADDRESS.endsWith("/")
                    ? loginData.serverAddress().LGPROXYSERVER_ADDRESS.substring(0, loginData.serverAddress().LGPROXYSERVER_ADDRESS.length() - 1)
                    : loginData.serverAddress().LGPROXYSERVER_ADDRESS;
            // set billingModel with token
            String gameToken = (String) getLGLogin().getAuthAdapterCore().getGameToken();
            // An empty token fails the purchase with NOT_FOUND_GAME_TOKEN before the billing
            // module sees the model.
            if (gameToken.isEmpty()) {
                Log.e(TAG, "gameToken is empty");
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_NOT_FOUND_GAME_TOKEN.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_NOT_FOUND_GAME_TOKEN.getCode());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                    e.printStackTrace();
                }
                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
            } else {
                // Each known refusal code below reports and returns; STAT_SUCCESS, and any code
                // not listed, go on to preparePurchase.
                int checkResult = lgInAppBilling.checkAndSetInputBillingModel(getLGLogin().getAuthAdapterCore().getMID(), gameToken, billingAddress, proxyUrl, reqBillingModel);

                if (checkResult == LGCoreStatus.STAT_SUCCESS.getCode()) {
                    Log.d(TAG, "Input BillingModel is clear.");
                } else if (checkResult == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode()) {
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL.getCode());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
                    return;
                } else if (checkResult == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode()) {
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM.getCode());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
                    return;
                } else if (checkResult == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode()) {
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_CAN_NOT_USE_MARKET.getCode());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
                    return;
                } else if (checkResult == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode()) {
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_REFUSAL.getCode());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), jsonObject, new JSONObject());
                    return;
                }

                preparePurchase();
            }
        }
    }

    /**
     * Sends a verify-only merge request and passes the game token to clbk on a successful status,
     * or null on any other status or when LGAuth cannot be loaded.
     */
    @Deprecated
    @Override
    @CallByExternal
    public void doVerify(final Callback<String> clbk) {
        final LGAggregateRequest req = LGAggregateRequest.create().withVerify();

        Log.i(TAG, "======[doVerify]====== req:" + req.toJson().toString());

        try {
            final LGAuth auth_core = LGResourceUtil.getApplication().load(LGAuth.class);
            auth_core.getCore().getMergeData( LGTxid.get()
                    , getCommonDeviceUUID()
                    , InternalAggregateRequestHelper.getInternalMap(req)
                    , new Predicate<ParsedResponse<Map<String, Object>>>() {
                        @Override
                        public boolean apply(ParsedResponse<Map<String, Object>> parsedResponse) {
                            Log.d(TAG, "parsedResponse(doVerify) :" + parsedResponse.statusCode() + ", msg:" + parsedResponse.statusMessage());
                            // On success the token is read from the auth core after the response;
                            // the predicate's own return value is always false, so clbk alone
                            // carries the outcome.
                            if (parsedResponse.statusCode().equals(com.linecorp.lgcore.enums.Status.SUCCESS
                                    .getCode())) {
                                clbk.call(auth_core.getCore().getGameToken());
                            } else {
                                clbk.call(null);
                            }
                            return false;
                        }
                    }
            );
        } catch(Exception ex) {
            Log.e(TAG, "LGAuth not saved yet.", ex);
            clbk.call(null);
        }
    }

    /**
     * Turns a present's JSON field into a string map: a JSON object becomes its key/value pairs,
     * so {"a":"1"} gives a mapped to 1, while a primitive such as an empty string, and anything
     * else including JsonNull, arrays or null, gives an empty immutable map.
     */
    Map<String, String> fromMaybeEmptyString(Object s) {
        LGEnsure.logParams("LGCore", "fromMaybeEmptyString", "in", s);
        Map<String, String> out;
        if (s instanceof JsonPrimitive) {
            out = ImmutableMap.of();
        } else {
            if (s instanceof JsonObject) {
                out = gson.fromJson((JsonObject) s, stringMapType);
            } else {
                Log.e(TAG, "failed to parse Object: " + s);
                out = ImmutableMap.of();

            }
        }
        return out;
    }


    /**
     * Runs the caller's aggregate request through LGAuth.runMergeRequest. A present result becomes
     * MergeData, or an error instance when its error entry is an InnerResError with a nonzero
     * code; an absent result or any exception gives MergeData.empty_instance. The callback
     * classifies its result the same way.
     */
    @Override
    @CallByExternal
    public MergeData getAggregatedInfo(final LGAggregateRequest reqAggregatedInfo, final Callback<MergeData> clbk) {
        LGEnsure.logParams("LGCore", "getAggregatedInfo", "LGAggregateRequest", reqAggregatedInfo, "clbk", clbk);

        try {
            final LGAuth auth_core = LGResourceUtil.getApplication().load(LGAuth.class);
            Optional<Map<String, Object>> res = auth_core.runMergeRequest(InternalAggregateRequestHelper.txid(reqAggregatedInfo), getCommonDeviceUUID()
                    , reqAggregatedInfo, new Callback<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> aggregatedInfo) {
                        Log.d(TAG, "[getAggregatedInfo] Api CallBack will be called. raw:" + aggregatedInfo);
                        // A missing error entry or an error with code 0 both count as success.
                        final InnerResError retErr = (InnerResError) aggregatedInfo.get("error");
                        Log.d(TAG, "[getAggregatedInfo](callback) retErr:" + retErr);
                        Log.d(TAG, "[getAggregatedInfo](callback) retErr.code():" + (retErr != null ? retErr.code() : null));
                        if (retErr != null && retErr.code() != 0) {
                            clbk.call(MergeData.createErrorInstance(aggregatedInfo));
                        } else {
                            clbk.call(MergeData.create(aggregatedInfo));
                        }
                    }
                });

            // A present result is classified exactly as the callback classifies the later one.
            if (res.isPresent()) {
                Log.i(TAG, "[getAggregatedInfo](return) res.get().get(error):" + res.get().get("error"));
                final InnerResError retErr = (InnerResError) res.get().get("error");

                Log.d(TAG, "[getAggregatedInfo](return) retErr:" + retErr);
                Log.d(TAG, "[getAggregatedInfo](return) retErr.code():" + (retErr != null ? retErr.code() : null));

                if ((retErr != null) && (retErr.code() != 0)) {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[getAggregatedInfo](return) errInstance:" + errInstance.toString());
                    return errInstance;
                } else {
                    return MergeData.create(res.get());
                }
            } else {
                Log.d(TAG, "[getAggregatedInfo](cache) returns empty_instance.");
                return MergeData.empty_instance;
            }


        } catch (Exception ex) {
            Log.e(TAG, "LGAuth not saved yet.", ex);
            return MergeData.empty_instance;
        }
    }

    public String getAppId() {
        return sAppId;
    }

    /**
     * Builds the HTTP parameters for a billing reservation. Without login (authorization state 0)
     * or without a shopOrderId it returns an empty HttpReqParams; modelType 0 builds a
     * server-style body with the user's MID, modelType 1 a client-style body sent with the game
     * token header, and any other modelType leaves the entity empty and the headers unset.
     */
    @Override
    @CallByExternal
    public HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel reservationReqModel){

        LGEnsure.logParams(TAG, "getReservationBodyString", "productId", reservationReqModel.productId(), "currency", reservationReqModel.currency(), "price", reservationReqModel.price(), "shopOrderId", reservationReqModel.shopOrderId(), "modelType", reservationReqModel.modelType());

        // prepare request implementation
        HttpReqParams httpReqParams;

        // check login state
        if(getLGLogin().getAuthAdapterCore().getAuthorizationState() == 0){
            Log.d(TAG, "you should login before purchase");

            return new HttpReqParams();
        }

        // check null
        if(TextUtils.isEmpty(reservationReqModel.shopOrderId())){
            Log.d(TAG, "shopOrderId is empty.");

            return new HttpReqParams();
        }

        httpReqParams = new HttpReqParams();


        String strEntity = "";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = null;
        // LGReserveReqModel의 modelType에 따른 분기 처리

        if (reservationReqModel.modelType() == 0) { //서버

            String userHashMid = getLGLogin().getAuthAdapterCore().getMID();
            Log.d(TAG, "server type. userHash:" + userHashMid);

            // partnerKey drops the first two characters of sAppId and appends _GG, so an app id
            // ABCD gives CD_GG; countryCode is the one set by the last setActivityToResourceUtil.
            LGReservationServerModel model = LGReservationServerModel.create(
                    sAppId, //appId
                    userHashMid, //userHashMid
                    reservationReqModel.productId(), //productId
                    LGCoreConstants.countryCode, //countryCode
                    reservationReqModel.currency(), //currencyCode
                    reservationReqModel.price(), //price
                    "GOOGLE", //store
                    reservationReqModel.shopOrderId(), //shopOrderId
                    sAppId.substring(2) + "_GG", //partnerKey
                    "Y", //testMode
                    LGNetworkUtil.getLocal4IpAddress() //clientIp
            );
            // The model goes through Gson, parseBodyStr and makeParamString to become the
            // form-encoded entity the Content-Type header announces.
            strEntity = LGCoreUtil.getInstance().makeParamString(LGCoreUtil.getInstance().parseBodyStr(gson.toJson(model)));

            headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded");

            Log.d(TAG, "server type. headers:" + headers);
            Log.d(TAG, "server type. entity:" + strEntity);

        }else if (reservationReqModel.modelType() == 1) { //클라이언트

            // The client-style body carries no MID; the game token travels only in the
            // X-LGApp-GameToken header.
            String gameToken = getLGLogin().getAuthAdapterCore().getGameToken();
            Log.d(TAG, "client type. gameToken is empty:" + TextUtils.isEmpty(gameToken));
            //model
            LGReservationClientModel model = LGReservationClientModel.create(
                    sAppId, //appId
                    reservationReqModel.productId(), //productId
                    LGCoreConstants.countryCode, //countryCode
                    reservationReqModel.currency(), //currencyCode
                    reservationReqModel.price(), //price
                    "GOOGLE", //store
                    reservationReqModel.shopOrderId(), //shopOrderId
                    sAppId.substring(2) + "_GG", //partnerKey
                    "Y", //testMode
                    LGNetworkUtil.getLocal4IpAddress() //clientIp
            );

            strEntity = LGCoreUtil.getInstance().makeParamString(LGCoreUtil.getInstance().parseBodyStr(gson.toJson(model)));

            headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded",
                    "X-LGApp-GameToken",gameToken);
            // header values include the game token, so only the names are logged
            Log.d(TAG, "client type. headers:" + headers.keySet());
            Log.d(TAG, "client type. entity:" + strEntity);
        }

        // params is the empty map created above; all request data is in the entity.
        httpReqParams.setParams(params);
        if(headers != null) {
            httpReqParams.setHeaders(headers);
        } else {
            Log.e(TAG, "could not set headers for billing reservation request");
        }
        httpReqParams.setEntity(strEntity);
        return httpReqParams;
    }

    /**
     * Returns the static UUID from createInstance; null before it ran.
     */
    public String getCommonDeviceUUID() {
        return sUUID;
    }

    @Override
    @CallByExternal
    public String getGameToken() {
        Log.d(TAG, "getGameToken");
        return getLGLogin().getAuthAdapterCore().getGameToken();
    }

    @Override
    @CallByExternal
    public LGCoreInfoModel getLGCoreInfo() {
        // Snapshot of app id, current locale codes, phase and the channel id from manifest
        // metadata; the locale part changes whenever setActivityToResourceUtil runs.
        return LGCoreInfoModel.create(sAppId, LGCoreConstants.countryCode, LGCoreConstants.languageCode, sPhase, LGResourceUtil.getMetaDataWithKey("jp.elvivan.sdk.ChannelId"));
    }

    public LGLogin getLGLogin() {
        return lgLogin;
    }

    /**
     * False while lgLogin does not exist.
     */
    public boolean getLineAdapterViewActivated() {
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");
        if (lgLogin != null) {
            return lgLogin.getLineAdapterViewActivated();
        } else {
            return false;
        }
    }

    public String getLogLevel() {
        return sLoglevel;
    }

    /**
     * True means a login was started by prepareLogin or prepareLeadLineLogin and not yet ended by
     * setLoginDone.
     */
    public boolean getLoginDone() {
        Log.i(TAG, "===========(getLoginDone:" + isLoginActivated + ")===");
        return isLoginActivated;
    }

    /**
     * Passes the request to the social graph; the returned Users is logged as JSON and handed back
     * as it is, while retListener goes to the social graph unchanged.
     */
    @Override
    @CallByExternal
    public Users getMyFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        Users userList = lgSocialGraph.getMyFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(userList));
        return userList;
    }

    /**
     * Same delegation as getMyFriends, for the game friends list.
     */
    @Override
    @CallByExternal
    public Users getMyGameFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        Users userList = lgSocialGraph.getMyGameFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(userList));
        return userList;
    }

    /**
     * Delegates to the social graph and returns its Profile after logging it as JSON.
     */
    @Override
    @CallByExternal
    public Profile getMyProfile(LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener);
        Profile profile = lgSocialGraph.getMyProfile(retListener);
        Log.d(TAG, "return:" + gson.toJson(profile));
        return profile;
    }

    /**
     * Returns the scores LGRanking gives at once for the requested factors, or an empty list when
     * it returns absent, cannot be loaded or throws; the callback goes to the module unchanged.
     */
    @CallByExternal
    @Override
    public List<Score> getMyScore(final LGGetScoreModel reqGetScore, final Callback<List<Score>> callback) {
        LGEnsure.logParams("LGCore", "getMyScore", "reqGetScore", reqGetScore, "callback", callback);

        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<Score>>>() {
            @Nullable
            @Override
            public Optional<List<Score>> apply(@Nullable LGRanking input) {
                return input.getMyScore(reqGetScore.txid(), getCommonDeviceUUID(), reqGetScore.listFactor(), callback);
            }
        }, new ArrayList<Score>(0));
    }

    /**
     * Runs the LAN notice under CMD_LAN on the calling thread; unlike showNotice it leaves
     * isLanActivated alone, and its result is handled by the CMD_LAN branch of lgLanListener.
     */
    @Override
    @CallByExternal
    public void getNotice(boolean requestToServer) {
        Log.d(TAG, "is called. requestToServer:" + requestToServer);
        lgLan.getNotice(LGCoreCommand.CMD_LAN, requestToServer);
    }

    /**
     * Returns the pending count LGPresent gives at once, otherwise an empty PendingCount.
     */
    @Override
    @CallByExternal
    public PendingCount getPendingCount(final LGTxidModel reqGetPendingCount, final Callback<PendingCount> callback) {
        LGEnsure.logParams("LGCore", "getPendingCount", "reqGetPendingCount", reqGetPendingCount, "callback", callback);

        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingCount>>() {
            @Nullable
            @Override
            public Optional<PendingCount> apply(@Nullable LGPresent input) {
                return input.count(reqGetPendingCount.txid(), getCommonDeviceUUID(), callback);
            }
        }, new PendingCount());
    }

    /**
     * startIdx and count page the pending list; an empty PendingList is returned when no list is
     * given at once.
     */
    @Override
    @CallByExternal
    public PendingList getPendingList(final LGPendingListModel reqGetPendingList, final Callback<PendingList> callback) {
        LGEnsure.logParams("LGCore", "getPendingList", "reqGetPendingList", reqGetPendingList, "callback", callback);

        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingList>>() {
            @Nullable
            @Override
            public Optional<PendingList> apply(@Nullable LGPresent input) {
                return input.list(reqGetPendingList.txid(), getCommonDeviceUUID(), reqGetPendingList.startIdx(), reqGetPendingList.count(), callback);
            }
        }, new PendingList());
    }

    /**
     * Both the immediate result and the later callback pass through parsePresentMeta, so the
     * caller always receives string maps; an absent result gives an empty list.
     */
    @Override
    @CallByExternal
    public List<PresentMeta<Map<String, String>>> getPresentMeta(final LGTxidModel reqGetPresentMeta,
                                                                 final Callback<List<PresentMeta<Map<String, String>>>> callback) {
        LGEnsure.logParams("LGCore", "getPresentMeta", "reqGetPresentMeta", reqGetPresentMeta, "callback", callback);

        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<List<PresentMeta<Map<String, String>>>>>() {
            @Nullable
            @Override
            public Optional<List<PresentMeta<Map<String, String>>>> apply(@Nullable LGPresent inputResult) {
                Optional<List<PresentMeta<JsonElement>>> immediate_callback_result = inputResult.metadata(reqGetPresentMeta.txid(), getCommonDeviceUUID(), new Callback<List<PresentMeta<JsonElement>>>() {
                    @Override
                    public void call(List<PresentMeta<JsonElement>> input) {
                        callback.call(parsePresentMeta(input));
                    }
                });
                if (immediate_callback_result.isPresent()) {
                    return Optional.of(parsePresentMeta(immediate_callback_result.get()));
                }
                return Optional.absent();
            }
        }, new ArrayList<PresentMeta<Map<String, String>>>(0));
    }

    /**
     * Same paging as getRankingScoreList, for the previous ranking period's sorted scores.
     */
    @CallByExternal
    @Override
    public List<ScoreWithId> getPrevRankingScoreList(final LGGetSortedScoreModel reqGetRankingScoreList, final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams("LGCore", "getPrevRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>>() {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking input) {
                return input.getPrevSortedScores(reqGetRankingScoreList.txid(), getCommonDeviceUUID(), reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(), reqGetRankingScoreList.count(), callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    /**
     * A null or empty list, or billing that was never created, gives an empty list without calling
     * the billing module.
     */
    @Override
    @CallByExternal
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        Log.d(TAG, "check this! productIds:" + productIds);
        List<LGProductInfoModel> rtnList;

        if (productIds == null) {
            rtnList = new ArrayList<>(0);
            Log.e(TAG, "input value is null.");
        } else if (productIds.size()==0) {
            rtnList = new ArrayList<>(0);
            Log.e(TAG, "input size is 0.");
        } else if (lgInAppBilling==null) {
            rtnList = new ArrayList<>(0);
            Log.e(TAG, "lgInAppBilling is null.");
        } else {
            rtnList = lgInAppBilling.getProductDetails(productIds);
        }

        return rtnList;
    }

    /**
     * Delegates the profile lookup to the social graph and logs the returned Users as JSON.
     */
    @Override
    @CallByExternal
    public Users getProfiles(LGGetProfilesRequestModel reqProfiles, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqProfiles:" + reqProfiles.toString());
        Users userList = lgSocialGraph.getProfiles(reqProfiles, retListener);
        Log.d(TAG, "return:" + gson.toJson(userList));
        return userList;
    }

    /**
     * Returns the ranking metadata LGRanking gives at once, otherwise an empty list.
     */
    @CallByExternal
    @Override
    public List<RankingMetaInfo> getRankingMeta(final LGTxidModel reqGetRankingMeta, final Callback<List<RankingMetaInfo>> callback) {
        LGEnsure.logParams("LGCore", "getRankingMeta", "reqGetRankingMeta", reqGetRankingMeta, "callback", callback);

        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<RankingMetaInfo>>>() {
            @Nullable
            @Override
            public Optional<List<RankingMetaInfo>> apply(@Nullable LGRanking input) {
                return input.getMetadata(reqGetRankingMeta.txid(), getCommonDeviceUUID(), callback);
            }
        }, new ArrayList<RankingMetaInfo>(0));
    }

    /**
     * factor selects the ranking and start and count page the sorted scores.
     */
    @CallByExternal
    @Override
    public List<ScoreWithId> getRankingScoreList(final LGGetSortedScoreModel reqGetRankingScoreList, final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams("LGCore", "getRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>>() {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking input) {
                return input.getSortedScores(reqGetRankingScoreList.txid(), getCommonDeviceUUID(), reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(), reqGetRankingScoreList.count(), callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    /**
     * Assembles one aggregate request for the game's start-up data and runs it with the same
     * result handling as getAggregatedInfo.
     */
    @Override
    @CallByExternal
    public MergeData getUserDefaultInfo(final LGUserDefaultInfoModel reqUserDefaultInfo, final Callback<MergeData> clbk) {
        LGEnsure.logParams("LGCore", "getUserDefaultInfo", "reqUserDefaultInfo", reqUserDefaultInfo, "clbk", clbk);

        LGAggregateRequest agr = new LGAggregateRequest().withTxid(reqUserDefaultInfo.txid());

        // add verify if necessary
        if (!TextUtils.isEmpty(reqUserDefaultInfo.verifyToken())) {
            // The given verifyToken is compared with getEncryptVerifyInfo(sAppId); a mismatch only
            // logs both values and the request goes out without verify.
            String currentToken = lgLogin.getAuthAdapterCore().getEncryptVerifyInfo(sAppId);
            if (reqUserDefaultInfo.verifyToken().equals(currentToken)) {
                // need to send verify
                Log.i(TAG, "=============================Same verifyToken");
                agr = agr.withVerify();
            } else {
                Log.i(TAG, "======================== verifyToken[0]:" + reqUserDefaultInfo.verifyToken());
                Log.i(TAG, "======================== verifyToken[1]:" + currentToken);
            }
        }
        // add login data
        if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 1) {
            agr = agr.withFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display())
                    .withSameChannelFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display());
            // use.ranking and use.present come from the properties loaded in createInstance; a
            // missing key or any value other than exactly true leaves those parts out.
            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
                agr = agr.withRankingMeta()
                        .withRanking(reqUserDefaultInfo.factor(), reqUserDefaultInfo.start(), reqUserDefaultInfo.display())
                        .withMyScore(ImmutableList.of(reqUserDefaultInfo.factor()));
            }

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {
                agr = agr.withPresentMeta(reqUserDefaultInfo.contentId()).withPresentPendingCount();
            }
        } else {
            Log.d(TAG, "Guest login doesn't support channel, ranking and present features.");
        }

        try {
            final LGAuth auth_core = LGResourceUtil.getApplication().load(LGAuth.class);
            Optional<Map<String, Object>> res = auth_core.runMergeRequest(InternalAggregateRequestHelper.txid(agr), getCommonDeviceUUID()
                    , agr, new Callback<Map<String, Object>>() {
                @Override
                public void call(Map<String, Object> aggregatedInfo) {
                    Log.d(TAG, "[getUserDefaultInfo] Api CallBack will be called. raw:" + aggregatedInfo);
                    final InnerResError retErr = (InnerResError) aggregatedInfo.get("error");
                    Log.d(TAG, "[getUserDefaultInfo](callback) retErr:" + retErr);
                    Log.d(TAG, "[getUserDefaultInfo](callback) retErr.code():" + (retErr != null ? retErr.code() : null));
                    if (retErr != null && retErr.code() != 0) {
                        clbk.call(MergeData.createErrorInstance(aggregatedInfo));
                    } else {
                        clbk.call(MergeData.create(aggregatedInfo));
                    }
                }
            });

            if (res.isPresent()) {
                Log.i(TAG, "[getUserDefaultInfo](return) res.get().get(error):" + res.get().get("error"));
                final InnerResError retErr = (InnerResError) res.get().get("error");

                Log.d(TAG, "[getUserDefaultInfo](return) retErr:" + retErr);
                Log.d(TAG, "[getUserDefaultInfo](return) retErr.code():" + (retErr != null ? retErr.code() : null));

                if ((retErr != null) && (retErr.code() != 0)) {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[getUserDefaultInfo](return) errInstance:" + errInstance.toString());
                    return errInstance;
                } else {
                    return MergeData.create(res.get());
                }
            } else {
                Log.d(TAG, "[getUserDefaultInfo](cache) returns empty_instance.");
                return MergeData.empty_instance;
            }
        } catch (Exception ex) {
            Log.e(TAG, "LGAuth not saved yet.", ex);
        }
        // Reached only after an exception, since both branches above return.
        return MergeData.empty_instance;
    }

    public String getsPhase() {
        return sPhase;
    }

    /**
     * Starts the lead login only when lgLogin, lgLitmus and lgLan all exist and the authorization
     * state is 2.
     */
    @CallByExternal
    @Override
    public void leadLineLogin(Context context) {
        Log.d(TAG, "leadLineLogin[3] is called. context:" + context);
        if (lgLogin == null || lgLitmus == null || lgLan == null) {
            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
            Log.e(TAG, "Send error message!(initialization fail)");
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
            JSONObject errJson = null;
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }
            // Missing modules set the restart flag so the next createInstance rebuilds them, and
            // the game is ended with an initialization error.
            setRestart(true);
            lgCoreListener.onGameExit(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson
                    , new JSONObject());
        } else {
            // Any state other than 2 gets onGameResume with STAT_INVALID_LOGIN_STATE, so the game
            // simply continues.
            if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 2) {
                Log.i(TAG, "Do lead line login!. We will check litmus and lan status.");
                prepareLeadLineLogin(context, LGLoginType.LINE);
            } else {
                Log.i(TAG, "Do nothing on this login state:" + lgLogin.getAuthAdapterCore().getAuthorizationState());
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_INVALID_LOGIN_STATE.getCode());
                JSONObject errJson = null;
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }
                lgCoreListener.onGameResume(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_INVALID_LOGIN_STATE.getCode(), errJson
                        , new JSONObject());
                Log.d(TAG, "is end.");
            }
            Log.d(TAG, "leadLineLogin[3] is end.");
        }
    }

    /**
     * Requires lgLogin and lgLan but not lgLitmus; a missing Litmus only leads to a logged,
     * skipped check inside checkLitmusAndLan. Missing modules set the restart flag and end the
     * game.
     */
    @Override
    @CallByExternal
    public void login(Context context) {
        Log.d(TAG, "login[0] is called. context:" + context);
        if (lgLogin == null || lgLan == null) {
            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
            Log.e(TAG, "Send error message!(initialization fail)");
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
            JSONObject errJson = null;
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }
            setRestart(true);
            lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson
                    , new JSONObject());
        } else {
            // UNKNOWN makes any re-login from the listeners use the view-based lgLogin.login().
            prepareLogin(context, LGLoginType.UNKNOWN);
            Log.d(TAG, "login[0] is end.");
        }
    }

    /**
     * Logs in directly, without the Litmus and LAN gates and without touching isLoginActivated.
     */
    public void login(boolean isUseLineAdaptor, boolean isLine) {
        Log.d(TAG, "login[1] is called. isAgree:" + isUseLineAdaptor + ", isLine:" + isLine);
        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }
        if (isUseLineAdaptor) {
            Log.d(TAG, "login[1] - 0.lgLogin.login(" + isLine + "). LOGIN.");
            // With isUseLineAdaptor the account kind is chosen by isLine; otherwise the view-based
            // login runs and isLine is not used.
            lgLogin.login(isLine);
        } else {
            Log.e(TAG, "login[1] - 2.lgLogin.login(" + isLine + "). DEAD CASE.");
            lgLogin.login();

        }
        Log.d(TAG, "login[1] is end.");
    }

    /**
     * Maps isLine to LINE or GUEST, which the listeners use for any re-login, then runs the gated
     * preparation of prepareLogin; only lgLogin is checked first.
     */
    @Override
    @CallByExternal
    public void loginWithoutView(Context context, boolean isLine) {
        Log.d(TAG, "login[2] is called. context:" + context + ", isLine:" + isLine);
        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }
        prepareLogin(context, isLine ? LGLoginType.LINE : LGLoginType.GUEST);
        Log.d(TAG, "login[2] is end.");
    }

    /**
     * Always pauses LGScc, then decides whether the next resume must repeat the Litmus and LAN
     * check by marking isSccPaused from a runnable on the activity's UI thread.
     */
    @Override
    public void pause(Context context, boolean isBackKey) {
        Log.d(TAG, "is called. doSccPause:" + isBackKey + ", context:" + context);
        LGScc.pause();
        if (isBackKey) { // home버튼 및 app finish 처리
            Log.d(TAG, "------------ doSccPause:" + isBackKey);
            // Any open LAN screen, purchase or login leaves isSccPaused unchanged for a back-key
            // or home pause.
            if (isLanActivated == false && isBillingActivated == false && isLoginActivated == false) {
                LGResourceUtil.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                isSccPaused = true;
                                Log.d(TAG, "runOnUiThread. scc pause.(home/back key) isSccPaused:" + isSccPaused);
                            }
                        }
                );
            } else {
                Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);

            }
        } else {
            // With isBackKey false only a screen that is off, as after the power key, marks the
            // pause; an ordinary pause with the screen on is not marked.
            boolean isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();

            if (isScreenOn == false) { // 파워키
                Log.d(TAG, "-------------------isScreenOn:" + isScreenOn);
                LGResourceUtil.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                isSccPaused = true;
                                Log.d(TAG, "runOnUiThread. scc pause.(power key) isSccPaused:" + isSccPaused);
                            }
                        }
                );
            }

        }
    }

    /**
     * Refreshes the stored activity and locale codes and resumes LGScc before deciding whether to
     * repeat the checks.
     */
    @Override
    public void resume(Context context) {
        Log.d(TAG, "is called. isSccPaused:" + isSccPaused + ", context:" + context);
        Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);
        setActivityToResourceUtil(context);
        LGScc.resume();

        // Any resume means a LAN screen opened by showNotice or showBoard has closed, so the flag
        // is dropped unconditionally.
        if (isLanActivated) {
            isLanActivated = false;
            Log.d(TAG, "isLanActivated is changed to :" + isLanActivated);
        }
        if (isSccPaused) {
            Log.i(TAG, ">>>>>>>>>>>>>>>> lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);
            // Cleared before the check starts, so each marked pause triggers one internal check
            // whose results take the CMD_INTERNAL_CHECK paths of both listeners.
            isSccPaused = false;
            checkLitmusAndLan(LGCoreCommand.CMD_INTERNAL_CHECK);
            Log.d(TAG, "isSccPaused is changed to :" + isSccPaused);
        }
    }

    /**
     * Passes the activity result to billing; ignored while billing was not created.
     */
    @Override
    @CallByExternal
    public void sendBillingResult(int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

        if (lgInAppBilling == null) {
            Log.e(TAG, "lgInAppBilling is null.");
            return;
        }

        // Pass on the activity result to the helper for handling
        lgInAppBilling.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the message request and its listener straight to the social graph.
     */
    @Override
    @CallByExternal
    public void sendMessage(LGSendMessageModel reqMessageInfo, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqMessageInfo:" + reqMessageInfo.toString());
        lgSocialGraph.sendMessage(reqMessageInfo, retListener);
    }

    /**
     * Unpacks the model into LGNelo's static logging call.
     */
    @CallByExternal
    @Override
    public void sendNeloLogWithLogLevel(LGNeloModel lgNeloModel) {
        LGEnsure.logParams("LGCore", "sendNeloLogWithLogLevel", "lgNeloModel", lgNeloModel);
        LGNelo.sendNeloLogWithLogLevel(lgNeloModel.logLevel(), lgNeloModel.errorCode(), lgNeloModel.message(), lgNeloModel.location(), lgNeloModel.stabilityValue());
    }

    /**
     * Sends a present with the same result rule as acceptPresent: true only for an immediate
     * response with status code 0, and the callback gets the same test on the module's response.
     */
    @CallByExternal
    @Override
    public Boolean sendPresent(final LGSendPresentModel reqSendPresent, final Callback<Boolean> callback) {
        LGEnsure.logParams("LGCore", "sendPresent", "reqSendPresent", reqSendPresent, "callback", callback);

        ParsedResponse<String> response = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent input) {
                return input.send(reqSendPresent.txid(), getCommonDeviceUUID(), reqSendPresent.contentId(), reqSendPresent.toUser(), new Callback<ParsedResponse<String>>() {
                    @Override
                    public void call(ParsedResponse<String> result) {
                        Log.d(TAG, "p- " + result);
                        callback.call(result != null && result.statusCode() == 0);
                    }
                });
            }
        }, null);
        Log.d(TAG, "pr- " + response);
        return response != null && response.statusCode() == 0;
    }

    /**
     * Ends the purchase-in-progress state so back-key pauses mark isSccPaused again.
     */
    public void setBillingDone() {
        isBillingActivated = false;
    }

    /**
     * Passes the new lifetime to the shared cache helper.
     */
    @Override
    @CallByExternal
    public void setCacheLifeTimeInterval(long newLifeTime) {
        Log.d(TAG, "is called. setCacheLifeTimeInterval:" + newLifeTime);
        getCacheHelper().setCacheLifeTimeInterval(newLifeTime);
    }

    /**
     * Registers the device with LGPush using the user's MID, PUSH_TYPE and the device UUID; the
     * function returns absent, so nothing is returned, and a failure to load the module is only
     * logged.
     */
    @Override
    @CallByExternal
    public void setClientInfoToPush(final LGPushRegisterModel reqSetClientInfoToPush) {
        LGEnsure.logParams("LGCore", "setClientInfoToPush", "reqSetClientInfoToPush", reqSetClientInfoToPush);

        extractFromOptional(LGPush.class, new Function<LGPush, Optional<Void>>() {
            @Nullable
            @Override
            public Optional<Void> apply(@Nullable LGPush input) {
                input.registerClientInfo(
                        reqSetClientInfoToPush.deviceId(),
                        getLGLogin().getAuthAdapterCore().getMID(),
                        LGCoreConstants.PUSH_TYPE,
                        getCommonDeviceUUID()
                );
                return Optional.absent();
            }
        }, null);
    }

    /**
     * Ignored, with a log line, while lgLan does not exist.
     */
    @Override
    @CallByExternal
    public void setLANLanguageCode(String langCode) {
        Log.d(TAG, "is called. languageCode:" + langCode);
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
            return;
        }

        lgLan.setLANLanguageCode(langCode);
    }

    /**
     * Passes false to lgLogin.setLineAdapterViewActivated and does nothing while lgLogin does not
     * exist.
     */
    public void setLineAdapterViewActivated() {
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");
        if (lgLogin != null) {
            lgLogin.setLineAdapterViewActivated(false);
        }
    }

    /**
     * Ends the login-in-progress state read by getLoginDone and by pause.
     */
    public void setLoginDone() {
        Log.i(TAG, "===========(setLoginDone:" + isLoginActivated + ")===");
        isLoginActivated = false;
    }

    /**
     * Sets the score with the same result rule as acceptPresent: true only for an immediate
     * response with status code 0, and the callback gets the same test on the module's response.
     */
    @Override
    @CallByExternal
    public Boolean setMyScore(final LGSetScoreModel reqSetScore, final Callback<Boolean> callback) {
        LGEnsure.logParams("LGCore", "setMyScore", "reqSetScore", reqSetScore, "callback", callback);

        ParsedResponse<String> response = extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGRanking input) {
                return input.setMyScore(reqSetScore.txid(), getCommonDeviceUUID(), reqSetScore.inputScoreWithFactorType(), new Callback<ParsedResponse<String>>() {
                    @Override
                    public void call(ParsedResponse<String> result) {
                        Log.d(TAG, "p- " + result);
                        callback.call(result != null && result.statusCode() == 0);
                    }
                });
            }
        }, null);
        Log.d(TAG, "pr- " + response);
        return response != null && response.statusCode() == 0;
    }

    /**
     * Passes the read confirmation straight to lgLan.
     */
    @CallByExternal
    @Override
    public void setNoticeReadConfirm(LGLanReadConfirmModel reqSetNoticeReadConfirm) {
        Log.d(TAG, "is called. reqReadConfirm:" + reqSetNoticeReadConfirm);
        lgLan.setNoticeReadConfirm(reqSetNoticeReadConfirm);
    }

    /**
     * Ignored, with a log line, while lgLan does not exist.
     */
    public void setUserIdToLan(String userId) {
        Log.d(TAG, "is called. userId:" + userId);
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
            return;
        }
        lgLan.setLanUserID(userId);
    }

    /**
     * Ignored, with a log line, while lgLitmus does not exist, which includes the time before its
     * UI-thread setup has run.
     */
    public void setUserIdToLitmus(String userId) {
        Log.d(TAG, "is called. userId:" + userId);
        if (lgLitmus == null) {
            Log.e(TAG, "lgLitmus is null.");
            return;
        }
        lgLitmus.setUserId(userId);
    }

    /**
     * Marks a LAN screen as open before handing the board request to an executor thread; the flag
     * keeps back-key pauses from marking isSccPaused, and the next resume clears it.
     */
    @Override
    @CallByExternal
    public void showBoard(final LGLanBoardModel requestBoardInfo) {
        Log.d(TAG, "is called. reqBoardInfo:" + requestBoardInfo);

        isLanActivated = true;
        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. showBoard lan ");
                    lgLan.showBoard(requestBoardInfo);
                    Log.d(TAG, "after showBoard");
                }
            }
        );
    }

    /**
     * Same pattern as showBoard, using the board request's term id variant.
     */
    @Override
    @CallByExternal
    public void showBoardWithTermId(final LGLanBoardModel requestBoardInfo) {
        Log.d(TAG, "is called. reqBoardInfo:" + requestBoardInfo);

        isLanActivated = true;
        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. showBoardWithTermId lan ");
                    lgLan.showBoardWithTermId(requestBoardInfo);
                    Log.d(TAG, "after showBoardWithTermId");
                }
            }
        );
    }

    /**
     * Same pattern as showBoard for the notice under CMD_LAN; its result arrives in the CMD_LAN
     * branch of lgLanListener and goes to onNoticeResult.
     */
    @Override
    @CallByExternal
    public void showNotice(final boolean remoteRequest) {
        LGEnsure.logParams("LGCore", "showNotice", "requestToServer", remoteRequest);

        isLanActivated = true;
        listeningExecutorService.execute(
            new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Thread. showNotice lan ");
                    lgLan.showNotice(LGCoreCommand.CMD_LAN, remoteRequest);
                    Log.d(TAG, "after showNotice");
                }
            }
        );
    }
}
