/*
 * Connects the game core to the LineNotice SDK through LanConfigure. Request methods store the
 * caller's LGCoreCommand and an LGLanCommand in fields, then forward the request. The callback
 * objects registered in initialize turn each SDK result into an LGCoreStatus plus two JSONObjects
 * for the LGLanListener. The unified notice callbacks also look for force-update and maintenance
 * notices, merge app info and server addresses into the LGCore login data, and set isMaintenance,
 * which onFinishShowNotifications reads afterwards. initialize must run before any other request
 * method, because lanConfigure is only created there.
 */
package com.linecorp.lgcore.lan;

import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.model.AppInfo;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds one request context at a time. Each notice request overwrites coreCmd, lanCmd
 * and isMaintenance, so a callback that arrives after a newer request is reported under the newer
 * request's commands.
 */
public class LGLan {
    private static final String TAG = "LGLan";
    /**
     * Shared converter that turns LGErrorResponse and UnifiedNotices objects into JSON text. That
     * text is then reparsed into org.json JSONObject instances, since the listener takes
     * JSONObject arguments.
     */
    private static final Gson gson = new Gson();
    /**
     * Core command of the latest notice request, passed back by every callback. Only getNotice,
     * getNoticeUseOption, showNotice and showNoticeUseOption assign it, so it is null until one of
     * them has run.
     */
    private LGCoreCommand coreCmd;
    /**
     * LAN command of the latest notice request, assigned by the same four methods as coreCmd. The
     * option variants assign it only after the options text has been read.
     * onFinishShowNotifications uses it to tell option requests from plain ones for the login-type
     * commands.
     */
    private LGLanCommand lanCmd;
    /**
     * Created by initialize and null before it, so every method that delegates to it needs
     * initialize to have run first.
     */
    private LanConfigure lanConfigure;
    /**
     * Placeholder listener that only logs. initialize replaces it with the caller's listener, and
     * any result delivered before that is dropped after the log line.
     */
    private LGLanListener lgLanListener = new LGLanListener() {
        public void onResultFromLan(LGCoreCommand cmd, LGCoreStatus status, LGLanCommand lanCmd,
                JSONObject errorJson, JSONObject response) {
            Log.e(TAG,
                    "data going through default lan listener! you should set a custom lan listener!");
        }
    };
    /**
     * Constructor values kept for initialize, which passes appId, phase, logLevel and whitelist to
     * LanConfigure. phase also seeds the default ServerAddress in parseServerAddressCache.
     */
    private String appId;
    private String phase;
    private String logLevel;
    private String whitelist;
    private String showBannerCallbackName;
    private String appInnerLinkCallbackName;
    /**
     * Reset to false by each notice request and set to true when either unified callback finds a
     * maintenance notice inside its valid date window. onFinishShowNotifications reads it to
     * decide whether a whitelisted user gets STAT_WHITE_LIST_USER.
     */
    private boolean isMaintenance = false;
    /**
     * Turns one UnifiedNotices result into a listener call. It serializes the payload only when
     * all three parts succeeded, folds valid force-update and maintenance notices into errorCode,
     * and merges app info and server addresses into the stored login data. It then picks the
     * status from errorCode. Any exception on the way, including a JSON parse failure, ends in the
     * outer catch block with an internal-error report.
     */
    private LineNoticeCallback<UnifiedNotices> noticeCallback = new LineNoticeCallback<UnifiedNotices>() {
        public void onResult(boolean expr, NoticeCallbackResult<UnifiedNotices> result) {
            Log.d(TAG,
                    "noticeCallback success:" + expr + ", coreCmd:" + coreCmd.getCode() + ", lanCmd:"
                            + lanCmd.getCode());
            try {
                // Built by OR-ing the status codes of valid notices. It stays 0 when no
                // force-update or maintenance notice applies, which is the only value the success
                // branch below accepts.
                int errorCode = 0;
                String strUnifiedData = "";
                UnifiedNotices unifiedData = null;
                Log.i(TAG, "result:" + result.toString());
                // The branch depends on result.isSuccess(), not on the expr flag passed in. The
                // else branch reports the SDK's own error object instead of notice data.
                if (result.isSuccess()) {
                    unifiedData = result.getData();
                    Log.d(TAG, "notice callback! [unifiedData]:" + unifiedData.toString());
                    if (unifiedData != null) {
                        Log.i(TAG, "unifiedData.notificationResult:"
                                + unifiedData.notificationResult + ", unifiedData.newCountResult:"
                                + unifiedData.newCountResult + ", unifiedData.appInfoResult:"
                                + unifiedData.appInfoResult);
                        if (unifiedData.notificationResult) {
                            // The payload is serialized only when notifications, new count and app
                            // info all succeeded. Otherwise strUnifiedData stays empty, and the
                            // check further down overwrites errorCode with the UNKNOWN code. For
                            // example, a valid maintenance notice together with a failed new-count
                            // request ends with errorCode equal to UNKNOWN, not to the maintenance
                            // bits.
                            if (unifiedData.newCountResult && unifiedData.appInfoResult) {
                                strUnifiedData = gson.toJson(unifiedData);
                            } else {
                                Log.e(TAG, "unifiedData contains error");
                                Log.e(TAG,
                                        "unifiedData.appInfoError:"
                                                + (unifiedData.appInfoError != null
                                                        ? unifiedData.appInfoError.toString()
                                                        : unifiedData.appInfoError));
                                Log.e(TAG,
                                        "unifiedData.newCountError:"
                                                + (unifiedData.newCountError != null
                                                        ? unifiedData.newCountError.toString()
                                                        : unifiedData.newCountError));
                            }
                            Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                        } else {
                            Log.e(TAG, "unifiedData.notification contains error");
                            Log.e(TAG,
                                    "if newCountResult and appInfoResult are not null, we can not parse the unifiedData to JSONObject without any custom configuration.");
                            Log.e(TAG,
                                    "[check]unifiedData.notificationError:"
                                            + (unifiedData.notificationError != null
                                                    ? unifiedData.notificationError.toString()
                                                    : unifiedData.notificationError));
                            Log.e(TAG,
                                    "[check]unifiedData.appInfoError:"
                                            + (unifiedData.appInfoError != null
                                                    ? unifiedData.appInfoError.toString()
                                                    : unifiedData.appInfoError));
                            Log.e(TAG,
                                    "[check]unifiedData.newCountError:"
                                            + (unifiedData.newCountError != null
                                                    ? unifiedData.newCountError.toString()
                                                    : unifiedData.newCountError));
                        }
                    }
                    Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                    // The notification list is read only when notificationResult is true. On
                    // failure the error, if any, is logged and errorCode keeps the value it had.
                    NotificationList noticeList = unifiedData.notifications;
                    if (unifiedData.notificationResult) {
                        for (NotificationData notice : noticeList.getNotifications()) {
                            // Notices outside their valid date window are skipped here.
                            if (LineNotice.isValidNotificationDate(notice)) {
                                // Types are compared through their String.valueOf text on both
                                // sides, so the match depends only on NotificationType's text for
                                // forceupdate and maintenance.
                                if (String.valueOf(NotificationType.forceupdate)
                                        .equals(String.valueOf(notice.getType()))) {
                                    // Each valid forceupdate notice sets its status code's bits,
                                    // so any number of them gives the force-update code below.
                                    errorCode |=
                                            LGCoreStatus.STAT_FORCE_UPDATE.getCode().intValue();
                                }
                                if (String.valueOf(NotificationType.maintenance)
                                        .equals(String.valueOf(notice.getType()))) {
                                    // Maintenance sets its own code's bits, so a force update plus
                                    // a maintenance notice combine both. The flag is read later by
                                    // onFinishShowNotifications to decide the whitelist result.
                                    errorCode |= LGCoreStatus.STAT_MAINTENANCE.getCode().intValue();
                                    isMaintenance = true;
                                }
                            }
                        }
                    } else if (unifiedData.notificationError != null) {
                        Log.e(TAG, "notice callback. error("
                                + unifiedData.notificationError.getType() + "):["
                                + unifiedData.notificationError.getMessage() + "]"
                                + unifiedData.notificationError.getLocalizedMessage());

                    } else {
                        Log.e(TAG, "notice callback. unifiedData.notificationError is null.");
                    }
                    // The new count is only logged here. It reaches the listener only inside
                    // notificationData, when the full payload was serialized.
                    BoardNewCount showNewNoticeCount = unifiedData.newCount;
                    if (unifiedData.newCountResult) {
                        Log.d(TAG,
                                "notice callback. [newCount]:" + showNewNoticeCount.getNewCount());
                    } else if (unifiedData.newCountError != null) {
                        Log.e(TAG, "notice callback. error(" + unifiedData.newCountError.getType()
                                + "):[" + unifiedData.newCountError.getMessage() + "]"
                                + unifiedData.newCountError.getLocalizedMessage());
                    } else {
                        Log.e(TAG, "notice callback. unifiedData.newCountError is null.");
                    }
                    // One-element array so that the anonymous Function below can write the flag.
                    // Java inner classes can only capture effectively final locals, so a plain
                    // boolean could not be assigned there.
                    Boolean[] isAppInfoChanged = new Boolean[] {false};
                    if (unifiedData.appInfoResult) {
                        AppInfoData appInfo_from_LAN_server = unifiedData.appInfo;
                        // LGCore.withLoginData hands the current login data, possibly null, to
                        // this Function and takes the LGLoginData it returns. Both branches return
                        // loginData.updateAppInfo with the server's version and market links
                        // filled in.
                        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
                            @Nullable
                            @Override
                            public LGLoginData apply(@Nullable LGLoginData loginData) {
                                AppInfo appInfo;
                                // Missing login data is replaced by a fresh LGLoginData for the
                                // current phase, so the app info update below always has an object
                                // to work on.
                                if (loginData == null) {
                                    loginData = LGLoginData.create(
                                            LGCore.getInstance().getsPhase());
                                }
                                appInfo = loginData.appInfo();
                                // With no cached app info a new AppInfo is created. Its version
                                // seed from LGResourceUtil is overwritten a few lines later by the
                                // server version, so the stored version ends up the same as in the
                                // cached branch.
                                if (appInfo == null) {
                                    Log.i(TAG,
                                            "========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
                                    appInfo = new AppInfo();
                                    appInfo.setAppVersion(LGResourceUtil.getAppVersion());

                                    // The links count as changed unless both match. String.valueOf
                                    // turns a null server link into the text "null", so a server
                                    // that sends no link stores "null", and a later comparison
                                    // against that stored "null" matches again.
                                    isAppInfoChanged[0] =
                                            !(String.valueOf(appInfo_from_LAN_server.marketAppLink)
                                                    .equals(appInfo.getMarketAppLink())
                                                    && String.valueOf(
                                                            appInfo_from_LAN_server.marketBrowserLink)
                                                                    .equals(appInfo
                                                                            .getMarketBrowserLink()));
                                    Log.i(TAG,
                                            "========[LAN0]========isAppInfoChanged:"
                                                    + String.valueOf(isAppInfoChanged[0]));
                                    // Only version, marketAppLink and marketBrowserLink are copied
                                    // into the stored AppInfo. versionCode and marketShortUrl from
                                    // the server are not kept on this path.
                                    appInfo.setAppVersion(
                                            String.valueOf(appInfo_from_LAN_server.version));
                                    appInfo.setMarketAppLink(String
                                            .valueOf(appInfo_from_LAN_server.marketAppLink));
                                    appInfo.setMarketBrowserLink(String
                                            .valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                    return loginData.updateAppInfo(appInfo);
                                }
                                Log.i(TAG,
                                        "========[LAN1]========load_appinfo_from_cache is not null.");
                                isAppInfoChanged[0] =
                                        !(String.valueOf(appInfo_from_LAN_server.marketAppLink)
                                                .equals(appInfo.getMarketAppLink())
                                                && String.valueOf(
                                                        appInfo_from_LAN_server.marketBrowserLink)
                                                                .equals(appInfo
                                                                        .getMarketBrowserLink()));
                                Log.i(TAG,
                                        "========[LAN1]========isAppInfoChanged:"
                                                + String.valueOf(isAppInfoChanged[0]));
                                appInfo.setAppVersion(
                                        String.valueOf(appInfo_from_LAN_server.version));
                                appInfo.setMarketAppLink(
                                        String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                appInfo.setMarketBrowserLink(
                                        String.valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                return loginData.updateAppInfo(appInfo);
                            }
                        });
                        // parseServerAddressCache runs while the log message argument is built, so
                        // it executes whenever extras is non-null. Removing or guarding this log
                        // call would also stop the stored server addresses from being updated.
                        if (appInfo_from_LAN_server.getExtras() != null) {
                            Log.i(TAG,
                                    "=========[LAN2]=======isServerAddressChanged:"
                                            + parseServerAddressCache(
                                                    appInfo_from_LAN_server.getExtras()));
                            JSONObject extras = new JSONObject();
                            for (String key : appInfo_from_LAN_server.getExtras().keySet()) {
                                extras.put(key, appInfo_from_LAN_server.getExtras().get(key));
                            }
                        }
                    } else if (unifiedData.appInfoError != null) {
                        Log.e(TAG, "notice callback. error(" + unifiedData.appInfoError.getType()
                                + "):[" + unifiedData.appInfoError.getMessage() + "]"
                                + unifiedData.appInfoError.getLocalizedMessage());
                    } else {
                        Log.e(TAG, "notice callback. unifiedData.appInfoError is null.");
                    }
                    JSONObject notificationData;
                    // TextUtils.isEmpty is true for both null and "", so any path that left the
                    // payload unserialized lands here. The listener then gets an empty JSONObject,
                    // and errorCode is replaced by the UNKNOWN code, not combined with it.
                    if (TextUtils.isEmpty(strUnifiedData)) {
                        Log.e(TAG, "strUnifiedData is null.");
                        notificationData = new JSONObject();
                        errorCode = LGCoreStatus.UNKNOWN.getCode();
                    } else {
                        // new JSONObject throws JSONException on malformed text. The outer catch
                        // then reports an internal error instead of a notice result.
                        notificationData = new JSONObject(strUnifiedData);
                    }
                    // Dispatch on the combined code: zero is success, the force-update code alone
                    // is force update, and any code at or above the maintenance code is
                    // maintenance. UNKNOWN is checked last, so it only wins when it is below the
                    // maintenance code.
                    if (errorCode == 0) {
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                                new JSONObject(), notificationData);
                    } else {
                        // resetAppInfo clears LanConfigure's app info data before the listener is
                        // told. The listener gets the serialized LGErrorResponse as errorJson and
                        // the full notice payload as response.
                        if (errorCode == LGCoreStatus.STAT_FORCE_UPDATE.getCode().intValue()) {
                            resetAppInfo();
                            JSONObject errorInfo = null;
                            // The response is serialized with Gson and reparsed so the listener
                            // receives a JSONObject. If reparsing fails, errorInfo stays null and
                            // is passed on as null.
                            LGErrorResponse response =
                                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_FORCE_UPDATE.getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            lgLanListener.onResultFromLan(coreCmd,
                                    LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, errorInfo,
                                    notificationData);
                        } else if (errorCode >= LGCoreStatus.STAT_MAINTENANCE.getCode()
                                .intValue()) {
                            // Reported like force update, with app info cleared first, but with
                            // the maintenance message code. isMaintenance was already set during
                            // the scan, so the later onFinishShowNotifications call can still
                            // apply the whitelist rule.
                            resetAppInfo();
                            JSONObject errorInfo = null;
                            LGErrorResponse response =
                                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_MAINTENANCE.getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            lgLanListener.onResultFromLan(coreCmd,
                                    LGCoreStatus.STAT_MAINTENANCE, lanCmd, errorInfo,
                                    notificationData);
                        } else if (errorCode == LGCoreStatus.UNKNOWN.getCode()
                                .intValue()) {
                            // Builds the error detail from whichever parts failed. The three
                            // blocks write the same two keys, so a later non-null error replaces
                            // an earlier one. With both notificationError and appInfoError
                            // present, the response carries appInfoError's type and message, while
                            // status stays STAT_UNSUPPORTED_LAN_APP_ID, which only
                            // notificationError sets.
                            JSONObject error = new JSONObject();
                            LGCoreStatus status = LGCoreStatus.STAT_FAILURE;
                            if (unifiedData.notificationError != null) {
                                Log.e(TAG, "unifiedData.notificationError:"
                                        + unifiedData.notificationError.toString());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.notificationError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.notificationError.getMessage());
                                status = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
                            }
                            if (unifiedData.newCountError != null) {
                                Log.e(TAG,
                                        "showNotice callback. newCountError("
                                                + unifiedData.newCountError.getType() + "):["
                                                + unifiedData.newCountError.getMessage() + "]"
                                                + unifiedData.newCountError.getLocalizedMessage());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.newCountError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.newCountError.getMessage());
                            }
                            if (unifiedData.appInfoError != null) {
                                Log.e(TAG,
                                        "showNotice callback. appInfoError("
                                                + unifiedData.appInfoError.getType() + "):["
                                                + unifiedData.appInfoError.getMessage() + "]"
                                                + unifiedData.appInfoError.getLocalizedMessage());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.appInfoError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.appInfoError.getMessage());
                            }
                            JSONObject errorInfo = null;
                            // The error code depends on connectivity at this moment. A connected
                            // device gets LGCORE_ERROR_LAN with the received-fail message; a
                            // disconnected one gets the LAN network-error code and message.
                            LGErrorResponse response = LGNetworkUtil.isNetworkConnected()
                                    ? LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
                                                    .getCode())
                                    : LGErrorResponse
                                            .create(LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
                                                    .getCode(),
                                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
                                                            .getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Unlike the force-update and maintenance branches, the response
                            // argument here is the error detail, not the notice payload.
                            lgLanListener.onResultFromLan(coreCmd, status, lanCmd, errorInfo, error);
                        }
                    }
                } else {
                    // When the SDK reports failure, errorInfo holds the SDK error's type and
                    // message and goes in the response slot. errorJson carries the
                    // LGErrorResponse.
                    JSONObject errorInfo = new JSONObject();
                    errorInfo.put(LANErrorType.errorType.getCode(),
                            result.getError().getType());
                    errorInfo.put(LANErrorType.errorMessage.getCode(),
                            result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
                    Log.e(TAG,
                            ">>>>result.getError(localizedMsg):"
                                    + result.getError().getLocalizedMessage());
                    Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());
                    JSONObject errorJson = null;
                    LGErrorResponse response;
                    // The error counts as abnormal only when its type text is not NETWORK_ERROR
                    // (case ignored) and the device reports a connection. A NETWORK_ERROR type, or
                    // any type while offline, is reported as a network error.
                    if (!("NETWORK_ERROR"
                            .equalsIgnoreCase(result.getError().getType().toString()))
                            && LGNetworkUtil.isNetworkConnected()) {
                        Log.e(TAG, "abnormal_error");
                        response = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                .getCode(),
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
                                        .getCode());
                    } else {
                        Log.e(TAG, "network_error");
                        response = LGErrorResponse
                                .create(LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
                                        .getCode(),
                                        LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
                                                .getCode());
                    }
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, errorInfo);
                }
            } catch (Exception e) {
                // Catches anything thrown above, including JSONException and runtime exceptions
                // from absent data. It reports STAT_FAILURE with an internal-error LGErrorResponse
                // and an empty response object.
                Log.e(TAG, "notice data toJson Fail", e);
                JSONObject error = new JSONObject();
                JSONObject errorJson = null;
                LGErrorResponse response =
                        LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                try {
                    errorJson = new JSONObject(gson.toJson(response));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errorJson,
                        error);
            }
        }
    };
    /**
     * Same handling as noticeCallback, used for the show-notice requests.
     */
    private LineNoticeCallback<UnifiedNotices> showNoticeCallback = new LineNoticeCallback<UnifiedNotices>() {
        // The two unified callbacks are separate copies. A change to the notice scan, the app-info
        // merge or the status dispatch has to be made in both to keep their results alike.
        public void onResult(boolean expr, NoticeCallbackResult<UnifiedNotices> result) {
            Log.d(TAG, "showNoticeCallback success:" + expr + ", coreCmd:" + coreCmd.getCode());
            try {
                int errorCode = 0;
                String strUnifiedData = "";
                UnifiedNotices unifiedData = null;
                Log.i(TAG, "ShowNotice result:" + result.toString());
                if (result.isSuccess()) {
                    unifiedData = result.getData();
                    Log.d(TAG, "ShowNotice callback! [unifiedData]:" + unifiedData.toString());
                    if (unifiedData != null) {
                        Log.i(TAG, "unifiedData.notificationResult:"
                                + unifiedData.notificationResult + ", unifiedData.newCountResult:"
                                + unifiedData.newCountResult + ", unifiedData.appInfoResult:"
                                + unifiedData.appInfoResult);
                        if (unifiedData.notificationResult) {
                            if (unifiedData.newCountResult && unifiedData.appInfoResult) {
                                strUnifiedData = gson.toJson(unifiedData);
                            } else {
                                Log.e(TAG, "unifiedData contains error");
                                Log.e(TAG,
                                        "unifiedData.appInfoError:"
                                                + (unifiedData.appInfoError != null
                                                        ? unifiedData.appInfoError.toString()
                                                        : unifiedData.appInfoError));
                                Log.e(TAG,
                                        "unifiedData.newCountError:"
                                                + (unifiedData.newCountError != null
                                                        ? unifiedData.newCountError.toString()
                                                        : unifiedData.newCountError));
                            }
                            Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                        } else {
                            Log.e(TAG, "unifiedData.notification contains error");
                            Log.e(TAG,
                                    "if newCountResult and appInfoResult are not null, we can not parse the unifiedData to JSONObject without any custom configuration.");
                            Log.e(TAG,
                                    "[check]unifiedData.notificationError:"
                                            + (unifiedData.notificationError != null
                                                    ? unifiedData.notificationError.toString()
                                                    : unifiedData.notificationError));
                            Log.e(TAG,
                                    "[check]unifiedData.appInfoError:"
                                            + (unifiedData.appInfoError != null
                                                    ? unifiedData.appInfoError.toString()
                                                    : unifiedData.appInfoError));
                            Log.e(TAG,
                                    "[check]unifiedData.newCountError:"
                                            + (unifiedData.newCountError != null
                                                    ? unifiedData.newCountError.toString()
                                                    : unifiedData.newCountError));
                        }
                    }
                    Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                    // As in noticeCallback, notifications are scanned only when notificationResult
                    // is true. Notices outside their date window are skipped with continue rather
                    // than by nesting.
                    NotificationList noticeList = unifiedData.notifications;
                    if (unifiedData.notificationResult) {
                        for (NotificationData notice : noticeList.getNotifications()) {
                            // The codes combine by kind as in noticeCallback, over the notices
                            // within their valid date window.
                            if (!LineNotice.isValidNotificationDate(notice)) {
                                continue;
                            }
                            if (String.valueOf(NotificationType.forceupdate)
                                    .equals(String.valueOf(notice.getType()))) {
                                errorCode |= LGCoreStatus.STAT_FORCE_UPDATE.getCode().intValue();
                            }
                            if (String.valueOf(NotificationType.maintenance)
                                    .equals(String.valueOf(notice.getType()))) {
                                errorCode |= LGCoreStatus.STAT_MAINTENANCE.getCode().intValue();
                                isMaintenance = true;
                            }
                        }
                    } else if (unifiedData.notificationError != null) {
                        Log.e(TAG, "showNotice callback. error("
                                + unifiedData.notificationError.getType() + "):["
                                + unifiedData.notificationError.getMessage() + "]"
                                + unifiedData.notificationError.getLocalizedMessage());
                    } else {
                        Log.e(TAG,
                                "showNotice callback. error(unifiedData.notificationError is null)");
                    }
                    BoardNewCount showNewNoticeCount = unifiedData.newCount;
                    if (unifiedData.newCountResult) {
                        Log.d(TAG,
                                "showNotice callback. newCount:" + showNewNoticeCount.getNewCount());
                    } else if (unifiedData.newCountError != null) {
                        Log.e(TAG, "showNotice callback. error(" + unifiedData.newCountError.getType()
                                + "):[" + unifiedData.newCountError.getMessage() + "]"
                                + unifiedData.newCountError.getLocalizedMessage());
                    } else {
                        Log.e(TAG, "showNotice callback. error(unifiedData.newCountError is null)");
                    }
                    // Holder for the flag written inside the Function below, for the same capture
                    // reason as in noticeCallback.
                    Boolean[] isAppInfoChanged = new Boolean[] {false};

                    if (unifiedData.appInfoResult) {
                        AppInfoData appInfo_from_LAN_server = unifiedData.appInfo;

                        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
                            @Nullable
                            @Override
                            public LGLoginData apply(@Nullable LGLoginData loginData) {
                                AppInfo appInfo;
                                if (loginData == null) {
                                    loginData = LGLoginData.create(
                                            LGCore.getInstance().getsPhase());
                                }
                                appInfo = loginData.appInfo();
                                if (appInfo == null) {
                                    Log.i(TAG,
                                            "========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
                                    appInfo = new AppInfo();
                                    appInfo.setAppVersion(LGResourceUtil.getAppVersion());

                                    isAppInfoChanged[0] =
                                            !(String.valueOf(appInfo_from_LAN_server.marketAppLink)
                                                    .equals(appInfo.getMarketAppLink())
                                                    && String.valueOf(
                                                            appInfo_from_LAN_server.marketBrowserLink)
                                                                    .equals(appInfo
                                                                            .getMarketBrowserLink()));
                                    Log.i(TAG,
                                            "========[LAN0]========isAppInfoChanged:"
                                                    + String.valueOf(isAppInfoChanged[0]));

                                    appInfo.setAppVersion(
                                            String.valueOf(appInfo_from_LAN_server.version));
                                    appInfo.setMarketAppLink(String
                                            .valueOf(appInfo_from_LAN_server.marketAppLink));
                                    appInfo.setMarketBrowserLink(String
                                            .valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                    return loginData.updateAppInfo(appInfo);
                                }
                                Log.i(TAG,
                                        "========[LAN1]========load_appinfo_from_cache is not null.");
                                isAppInfoChanged[0] =
                                        !(String.valueOf(appInfo_from_LAN_server.marketAppLink)
                                                .equals(appInfo.getMarketAppLink())
                                                && String.valueOf(
                                                        appInfo_from_LAN_server.marketBrowserLink)
                                                                .equals(appInfo
                                                                        .getMarketBrowserLink()));
                                Log.i(TAG,
                                        "========[LAN1]========isAppInfoChanged:"
                                                + String.valueOf(isAppInfoChanged[0]));
                                appInfo.setAppVersion(
                                        String.valueOf(appInfo_from_LAN_server.version));
                                appInfo.setMarketAppLink(
                                        String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                appInfo.setMarketBrowserLink(
                                        String.valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                return loginData.updateAppInfo(appInfo);
                            }
                        });
                        // The server-address merge again runs inside the log argument, so this log
                        // call carries a side effect that must stay.
                        if (appInfo_from_LAN_server.getExtras() != null) {
                            Log.i(TAG,
                                    "=========[LAN2]=======isServerAddressChanged:"
                                            + parseServerAddressCache(
                                                    appInfo_from_LAN_server.getExtras()));
                            JSONObject extras = new JSONObject();
                            for (String key : appInfo_from_LAN_server.getExtras().keySet()) {
                                extras.put(key, appInfo_from_LAN_server.getExtras().get(key));
                            }
                        }
                    } else if (unifiedData.appInfoError != null) {
                        Log.e(TAG, "showNotice callback. error(" + unifiedData.appInfoError.getType()
                                + "):[" + unifiedData.appInfoError.getMessage() + "]"
                                + unifiedData.appInfoError.getLocalizedMessage());
                    } else {
                        Log.e(TAG,
                                "showNotice callback. error(unifiedData.appInfoError is null)");
                    }
                    JSONObject notificationData;
                    // An unserialized payload overwrites the collected bits with the UNKNOWN code
                    // here too, so a maintenance notice with a failed new-count part is not
                    // reported as maintenance.
                    if (TextUtils.isEmpty(strUnifiedData)) {
                        Log.e(TAG, "strUnifiedData is null.");
                        notificationData = new JSONObject();
                        errorCode = LGCoreStatus.UNKNOWN.getCode();
                    } else {
                        notificationData = new JSONObject(strUnifiedData);
                    }
                    if (errorCode == 0) {
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                                new JSONObject(), notificationData);
                    } else {
                        if (errorCode == LGCoreStatus.STAT_FORCE_UPDATE.getCode().intValue()) {
                            resetAppInfo();
                            JSONObject errorInfo = null;
                            LGErrorResponse response =
                                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_FORCE_UPDATE.getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            lgLanListener.onResultFromLan(coreCmd,
                                    LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, errorInfo,
                                    notificationData);
                        } else if (errorCode >= LGCoreStatus.STAT_MAINTENANCE.getCode()
                                .intValue()) {
                            resetAppInfo();
                            JSONObject errorInfo = null;
                            LGErrorResponse response =
                                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_MAINTENANCE.getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            lgLanListener.onResultFromLan(coreCmd,
                                    LGCoreStatus.STAT_MAINTENANCE, lanCmd, errorInfo,
                                    notificationData);
                        } else if (errorCode == LGCoreStatus.UNKNOWN.getCode()
                                .intValue()) {
                            // Same key overwriting as in noticeCallback: the last non-null part
                            // error decides the type and message, and only notificationError
                            // changes the status.
                            JSONObject error = new JSONObject();
                            LGCoreStatus status = LGCoreStatus.STAT_FAILURE;
                            if (unifiedData.notificationError != null) {
                                Log.e(TAG, "unifiedData.notificationError:"
                                        + unifiedData.notificationError.toString());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.notificationError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.notificationError.getMessage());
                                status = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
                            }
                            if (unifiedData.newCountError != null) {
                                Log.e(TAG,
                                        "showNotice callback. newCountError("
                                                + unifiedData.newCountError.getType() + "):["
                                                + unifiedData.newCountError.getMessage() + "]"
                                                + unifiedData.newCountError.getLocalizedMessage());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.newCountError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.newCountError.getMessage());
                            }
                            if (unifiedData.appInfoError != null) {
                                Log.e(TAG,
                                        "showNotice callback. appInfoError("
                                                + unifiedData.appInfoError.getType() + "):["
                                                + unifiedData.appInfoError.getMessage() + "]"
                                                + unifiedData.appInfoError.getLocalizedMessage());
                                error.put(LANErrorType.errorType.getCode(),
                                        unifiedData.appInfoError.getType());
                                error.put(LANErrorType.errorMessage.getCode(),
                                        unifiedData.appInfoError.getMessage());
                            }
                            JSONObject errorInfo = null;
                            LGErrorResponse response = LGNetworkUtil.isNetworkConnected()
                                    ? LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                            .getCode(),
                                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
                                                    .getCode())
                                    : LGErrorResponse
                                            .create(LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
                                                    .getCode(),
                                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
                                                            .getCode());
                            try {
                                errorInfo = new JSONObject(gson.toJson(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            lgLanListener.onResultFromLan(coreCmd, status, lanCmd, errorInfo, error);
                        }
                    }
                } else {
                    JSONObject errorInfo = new JSONObject();
                    errorInfo.put(LANErrorType.errorType.getCode(),
                            result.getError().getType());
                    errorInfo.put(LANErrorType.errorMessage.getCode(),
                            result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
                    Log.e(TAG,
                            ">>>>result.getError(localizedMsg):"
                                    + result.getError().getLocalizedMessage());
                    Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());
                    JSONObject errorJson = null;
                    LGErrorResponse response;
                    if (!("NETWORK_ERROR"
                            .equalsIgnoreCase(result.getError().getType().toString()))
                            && LGNetworkUtil.isNetworkConnected()) {
                        Log.e(TAG, "abnormal_error");
                        response = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN
                                .getCode(),
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
                                        .getCode());
                    } else {
                        Log.e(TAG, "network_error");
                        response = LGErrorResponse
                                .create(LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
                                        .getCode(),
                                        LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
                                                .getCode());
                    }
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, errorInfo);
                }
            } catch (Exception e) {
                Log.e(TAG, "ShowNotice data toJson Fail", e);
                JSONObject error = new JSONObject();
                JSONObject errorJson = null;
                LGErrorResponse response =
                        LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                try {
                    errorJson = new JSONObject(gson.toJson(response));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errorJson,
                        error);
            }
        }
    };

    /**
     * Reports the board's new-article count as text under the LANNoticeFieldNames.newCount key. It
     * branches on expr rather than result.isSuccess(). A null data object throws inside the try
     * and is reported as an internal error.
     */
    private LineNoticeCallback<BoardNewCount> boardNewCountCallback = new LineNoticeCallback<BoardNewCount>() {
        public void onResult(boolean expr, NoticeCallbackResult<BoardNewCount> result) {
            if (expr) {
                BoardNewCount data = result.getData();
                try {
                    JSONObject newCount = new JSONObject();
                    newCount.put(LANNoticeFieldNames.newCount.getCode(),
                            String.valueOf(data.getNewCount()));
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                            new JSONObject(), newCount);
                } catch (Exception e) {
                    Log.e(TAG, "board newcount get fail", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, new JSONObject());
                }
            } else {
                NoticeException exception = result.getError();
                try {
                    JSONObject error = new JSONObject();
                    // String.valueOf writes a null type or message as the text "null", so building
                    // the error object does not fail on null fields.
                    error.put(LANErrorType.errorType.getCode(),
                            String.valueOf(exception.getType()));
                    error.put(LANErrorType.errorMessage.getCode(),
                            String.valueOf(exception.getMessage()));
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, error);
                } catch (Exception e) {
                    // Reached only if building the error report itself throws. The listener then
                    // gets an internal error and an empty response.
                    Log.e(TAG, "board newcount get fail (error message created)", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, new JSONObject());
                }
            }
        }
    };

    /**
     * Converts a DocumentList page into JSON: next sequence number, document count, and one object
     * per document. Both branches fill the same data object, so the catch block sends whatever had
     * been written before the exception.
     */
    private LineNoticeCallback<DocumentList> boardListCallback = new LineNoticeCallback<DocumentList>() {
        public void onResult(boolean expr, NoticeCallbackResult<DocumentList> result) {
            JSONObject data = new JSONObject();
            try {
                if (expr) {
                    DocumentList documents = result.getData();
                    long nextSeq = documents.getNextSeq();
                    int documentCount = documents.getCount();
                    List<DocumentContent> documentContentList = documents.getDocuments();
                    // nextSeq is written under the key given by LANBoardFieldNames.newCount, so
                    // readers of this response find the next sequence number there.
                    data.put(LANBoardFieldNames.newCount.getCode(), nextSeq);
                    data.put(LANBoardFieldNames.count.getCode(), documentCount);
                    JSONArray JSONDocsArray = new JSONArray();
                    // An empty list gives an empty JSON array under the document key. A null list
                    // throws and ends in the catch block with an internal error.
                    for (DocumentContent content : documentContentList) {
                        JSONObject JSONDoc = new JSONObject();
                        JSONDoc.put(LANBoardFieldNames.id.getCode(), content.getId());
                        JSONDoc.put(LANBoardFieldNames.revision.getCode(), content.getRevision());
                        JSONDoc.put(LANBoardFieldNames.registered.getCode(), content.getRegistered());
                        JSONDoc.put(LANBoardFieldNames.updated.getCode(), content.getUpdated());
                        JSONDoc.put(LANBoardFieldNames.newBadge.getCode(), content.isNewBadge());
                        JSONDoc.put(LANBoardFieldNames.title.getCode(), content.getTitle());
                        JSONDoc.put(LANBoardFieldNames.body.getCode(), content.getBody());
                        JSONDocsArray.put(JSONDoc);
                    }
                    data.put(LANBoardFieldNames.document.getCode(), JSONDocsArray);

                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                            new JSONObject(), data);
                } else {
                    // On failure the SDK error's type and message go into data under the
                    // LANErrorType keys, and data is passed in the response slot with a
                    // received-fail LGErrorResponse.
                    data.put(LANErrorType.errorType.getCode(),
                            result.getError().getType());
                    data.put(LANErrorType.errorMessage.getCode(),
                            result.getError().getMessage());
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                }
                Log.d(TAG, "boardData:" + data.toString());
            } catch (Exception e) {
                Log.e(TAG, "board data get fail (error message created)", e);
                JSONObject errorJson = null;
                LGErrorResponse response =
                        LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                try {
                    errorJson = new JSONObject(gson.toJson(response));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errorJson,
                        data);
            }
        }
    };

    /**
     * Copies one board document into a JSONObject using literal key names, whereas
     * boardListCallback takes its keys from LANBoardFieldNames.
     */
    private LineNoticeCallback<DocumentContent> boardContentCallback = new LineNoticeCallback<DocumentContent>() {
        public void onResult(boolean expr, NoticeCallbackResult<DocumentContent> result) {
            JSONObject data = new JSONObject();
            if (expr) {
                DocumentContent content = result.getData();
                try {
                    data.put("id", content.getId());
                    data.put("revision", content.getRevision());
                    data.put("registered", content.getRegistered());
                    data.put("updated", content.getUpdated());
                    data.put("newBadge", content.isNewBadge());
                    data.put("title", content.getTitle());
                    data.put("body", content.getBody());
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                            new JSONObject(), data);
                } catch (Exception e) {
                    Log.e(TAG, "boardContentCallback", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                }
            } else {
                NoticeException exception = result.getError();
                try {
                    // The failure detail uses the literal keys "type" and "message" rather than
                    // the LANErrorType codes used by the other callbacks. A null exception throws
                    // here and falls to the inner catch.
                    data.put("type", exception.getType());
                    data.put("message", exception.getMessage());
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                } catch (Exception e) {
                    Log.e(TAG, "boardContentCallback", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                }
            }
        }
    };

    /**
     * Reports app info from the SDK and chooses between STAT_SUCCESS and STAT_REFRESH_APP_INFO.
     * The market links are compared with the stored ones, and the extras are merged into the
     * stored server addresses; a change in either yields the refresh status. Unlike the unified
     * callbacks, it loads and saves login data explicitly through LGCore.loadLoginData and
     * LGCore.saveLoginData.
     */
    private LineNoticeCallback<AppInfoData> appInfoDataCallback = new LineNoticeCallback<AppInfoData>() {
        public void onResult(boolean expr, NoticeCallbackResult<AppInfoData> result) {
            JSONObject data = new JSONObject();
            if (expr) {
                AppInfoData appInfo = result.getData();
                Log.d(TAG, "appInfoDataCallback.");
                Log.d(TAG, "strAppInfoData:" + gson.toJson(appInfo));
                try {
                    boolean isAppInfoChanged = false;
                    data.put(LANNoticeFieldNames.version.getCode(),
                            String.valueOf(appInfo.version));
                    data.put(LANNoticeFieldNames.versionCode.getCode(),
                            String.valueOf(appInfo.versionCode));
                    data.put(LANNoticeFieldNames.marketAppLink.getCode(),
                            String.valueOf(appInfo.marketAppLink));
                    data.put(LANNoticeFieldNames.marketBrowserLink.getCode(),
                            String.valueOf(appInfo.marketBrowserLink));
                    // marketShortUrl is put without String.valueOf. org.json's put removes the key
                    // when the value is null, so a null short URL leaves no key at all, while the
                    // other fields would show "null".
                    data.put(LANNoticeFieldNames.marketShortUrl.getCode(), appInfo.marketShortUrl);

                    // Missing stored login data or appInfo is created here, like the withLoginData
                    // paths do.
                    LGLoginData loginData = LGCore.loadLoginData();
                    if (loginData == null) {
                        loginData = LGLoginData.create(LGCore.getInstance().getsPhase());
                    }
                    AppInfo oldAppInfo = loginData.appInfo();
                    if (oldAppInfo == null) {
                        oldAppInfo = new AppInfo();
                    }
                    // Change is detected by text equality of both links after String.valueOf, and
                    // a difference in either sets the flag. Example: stored app link "a", server
                    // sends "b", so the flag is set and the listener receives
                    // STAT_REFRESH_APP_INFO with this data.
                    if (!(String.valueOf(appInfo.marketAppLink)
                            .equals(oldAppInfo.getMarketAppLink())
                            && String.valueOf(appInfo.marketBrowserLink)
                                    .equals(oldAppInfo.getMarketBrowserLink()))) {
                        isAppInfoChanged = true;
                    }
                    oldAppInfo.setAppVersion(String.valueOf(appInfo.version));
                    oldAppInfo.setMarketAppLink(String.valueOf(appInfo.marketAppLink));
                    oldAppInfo.setMarketBrowserLink(String.valueOf(appInfo.marketBrowserLink));

                    // Saved before the status is chosen, so the stored app info is already updated
                    // when the listener receives either the refresh or the success result.
                    LGCore.saveLoginData(loginData.updateAppInfo(oldAppInfo));

                    boolean isServerAddressChanged = false;
                    if (appInfo.getExtras() != null) {
                        // The return value of parseServerAddressCache is used here. A changed
                        // address alone is enough for the refresh status, even when the links are
                        // the same.
                        isServerAddressChanged = parseServerAddressCache(appInfo.getExtras());
                        JSONObject extras = new JSONObject();
                        for (String key : appInfo.getExtras().keySet()) {
                            extras.put(key, appInfo.getExtras().get(key));
                        }
                        // extras is added as a JSON string, not as a nested object, so readers of
                        // this field must parse the value a second time.
                        data.put("extras", extras.toString());
                    }
                    // The refresh status carries an LGErrorResponse with the refresh message as
                    // errorJson. The plain success path sends an empty errorJson instead; both
                    // send the same data.
                    if (isAppInfoChanged || isServerAddressChanged) {
                        Log.d(TAG, "Send restart msg!");
                        JSONObject errorJson = null;
                        LGErrorResponse response =
                                LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                        LGCoreErrorMsg.LGCORE_ERROR_MSG_REFRESH_APP_INFO.getCode());
                        try {
                            errorJson = new JSONObject(gson.toJson(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lgLanListener.onResultFromLan(coreCmd,
                                LGCoreStatus.STAT_REFRESH_APP_INFO, lanCmd, errorJson, data);
                    } else {
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd,
                                new JSONObject(), data);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "appinfo get fail", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                }
            } else {
                NoticeException exception = result.getError();
                try {
                    data.put(LANErrorType.errorType.getCode(),
                            String.valueOf(exception.getType()));
                    data.put(LANErrorType.errorMessage.getCode(),
                            String.valueOf(exception.getMessage()));
                    Log.e(TAG, "appinfo get fail. sAppInfoJson:" + data.toString());
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                } catch (Exception e) {
                    Log.e(TAG, "appinfo get fail (error message created)", e);
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd,
                            errorJson, data);
                }
            }
        }
    };

    /**
     * Receives the SDK's notice UI events through LanConfigure.setNoticeListener. Only
     * onFinishShowNotifications and onMoveTaskToBack send results to the listener, and they use
     * the coreCmd, lanCmd and isMaintenance left by the latest request.
     */
    private AbstractLineNoticeListener abstractLineNoticeListener = new AbstractLineNoticeListener() {
        public void onFinishShowNotifications() {
            Log.i(TAG,
                    "[onFinishShowNotifications] coreCmd:" + String.valueOf(coreCmd) + ", lanCmd:"
                            + String.valueOf(lanCmd) + ", isMaintenance:" + isMaintenance);
            // For CMD_LAN a result is always reported: STAT_WHITE_LIST_USER when a maintenance
            // notice was seen and the user is whitelisted, otherwise
            // STAT_FINISH_SHOW_NOTIFICATIONS with empty objects.
            if (coreCmd == LGCoreCommand.CMD_LAN) {
                if (isMaintenance && isWhiteListUser()) {
                    Log.i(TAG,
                            "[onFinishShowNotifications] LGCoreCommand.CMD_LAN >>>> only for maintenance");
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN_WHITELIST
                                    .getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_WHITELIST.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_WHITE_LIST_USER,
                            lanCmd, errorJson, new JSONObject());
                } else {
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FINISH_SHOW_NOTIFICATIONS,
                            lanCmd, new JSONObject(), new JSONObject());
                }
            } else if ((coreCmd == LGCoreCommand.CMD_LOGIN
                    || coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN
                    || coreCmd == LGCoreCommand.CMD_BILLING
                    || coreCmd == LGCoreCommand.CMD_INTERNAL_CHECK)
                    && (lanCmd == LGLanCommand.LGShowNoticeWithOption
                            || lanCmd == LGLanCommand.LGGetNoticeWithOption)) {
                // For the login, lead-line login, billing and internal-check commands, a result is
                // sent only for the option notice commands and only in the whitelisted maintenance
                // case. Otherwise the finish is just logged, and other command combinations are
                // ignored.
                if (isMaintenance && isWhiteListUser()) {
                    Log.i(TAG,
                            "[onFinishShowNotifications] coreCmd:(" + String.valueOf(coreCmd)
                                    + ")>>>> only for maintenance");
                    JSONObject errorJson = null;
                    LGErrorResponse response =
                            LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN_WHITELIST
                                    .getCode(),
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_WHITELIST.getCode());
                    try {
                        errorJson = new JSONObject(gson.toJson(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_WHITE_LIST_USER,
                            lanCmd, errorJson, new JSONObject());
                } else {
                    Log.i(TAG,
                            "[onFinishShowNotifications] finish!!! coreCmd:(" + String.valueOf(coreCmd)
                                    + ") isMaintenance:" + isMaintenance);
                }
            }
        }

        // Always forwarded with STAT_MOVE_TASK_TO_BACK and empty objects, whatever the current
        // commands are.
        public void onMoveTaskToBack() {
            Log.i(TAG,
                    "[onMoveTaskToBack] coreCmd:" + String.valueOf(coreCmd) + ", lanCmd:"
                            + String.valueOf(lanCmd) + ", isMaintenance:" + isMaintenance);
            lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_MOVE_TASK_TO_BACK, lanCmd,
                    new JSONObject(), new JSONObject());
        }

        public void onReceiveAppLink(String appLinkUrl) {
            // The link is only logged; no result is sent to the listener for it.
            Log.i(TAG, "[onReceiveAppLink] :" + appLinkUrl);
            Log.i(TAG, "[onReceiveAppLink] end");

        }

        public void onShowBanner(NotificationData notification) {
            Log.i(TAG, "[onShowBanner] :" + notification);
            Log.i(TAG, "[onShowBanner] end");
        }
    };

    /**
     * Only stores the settings. Nothing talks to the SDK until initialize builds LanConfigure.
     */
    public LGLan(String appId, String phase, String logLevel, String whiteList) {
        Log.d(TAG, "is called. appId:" + appId + ", phase:" + phase + ", whitelist:" + whiteList);
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.whitelist = whiteList;
    }

    /**
     * Maps the numeric option codes to NotificationType: 0 forceupdate, 1 maintenance, 2 update, 3
     * system, 4 page, 5 banner, and any other number undefined. Integer.parseInt throws
     * NumberFormatException for text such as " 1" or "", which the option methods catch and report
     * as an internal failure.
     */
    private NotificationType convertStringToNotificationType(String strNotificationType) {
        NotificationType notificationType = NotificationType.undefined;
        switch (Integer.parseInt(strNotificationType)) {
            case 0:
                notificationType = NotificationType.forceupdate;
                break;
            case 1:
                notificationType = NotificationType.maintenance;
                break;
            case 2:
                notificationType = NotificationType.update;
                break;
            case 3:
                notificationType = NotificationType.system;
                break;
            case 4:
                notificationType = NotificationType.page;
                break;
            case 5:
                notificationType = NotificationType.banner;
                break;
            default:
                notificationType = NotificationType.undefined;
                break;
        }
        return notificationType;
    }

    /**
     * Maps 1 to LATER and 2 to DONT_SHOW_AGAIN. 0 and every other value, for example 7 or -1, give
     * OK.
     */
    private NotificationReadResult convertToReadResult(int type) {
        NotificationReadResult result = NotificationReadResult.OK;
        switch (type) {
            case 0:
                result = NotificationReadResult.OK;
                break;
            case 1:
                result = NotificationReadResult.LATER;
                break;
            case 2:
                result = NotificationReadResult.DONT_SHOW_AGAIN;
                break;
            default:
                result = NotificationReadResult.OK;
                break;
        }
        return result;
    }

    /**
     * Delegates to LanConfigure, so it needs initialize to have run. It is consulted only when a
     * maintenance notice set isMaintenance, because of the && order in onFinishShowNotifications.
     */
    private boolean isWhiteListUser() {
        Log.d(TAG, "is called.");
        boolean isWhiteListUser = lanConfigure.isWhiteListUser();
        Log.d(TAG, "is end. isWhiteListUser:" + isWhiteListUser);
        return isWhiteListUser;
    }

    /**
     * Returns the map value only when it is non-empty. A missing key gives null from Map.get, and
     * TextUtils.isEmpty treats null and "" alike, so both keep defaultValue. Example:
     * {"gameServerIP": ""} keeps the phase default.
     */
    private String overwriteIfNotEmpty(Map<String, String> map, String key, String defaultValue) {
        String result;
        String value = map.get(key);
        if (!TextUtils.isEmpty(value)) {
            Log.i(TAG, "======[" + key + "]======:" + value);
            result = value;
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Starts from the phase's default ServerAddress, overrides each field for which the SDK sent a
     * non-empty value, and compares the result with the stored address through
     * ServerAddress.equals. The stored login data is replaced only when they differ, and the
     * return value says whether it was. Because the start is the phase default, a key the SDK
     * stops sending puts that field back to its default.
     */
    private boolean parseServerAddressCache(Map<String, String> cache) {
        final ServerAddress serverAddress = new ServerAddress(phase);

        // LineNotice에서 전달되었지만 LineGame에서 다른 이름으로 저장하고 있는 키에 대한 매핑
        serverAddress.GAMESERVER_ADDRESS = overwriteIfNotEmpty(cache, "gameServerIP",
                serverAddress.GAMESERVER_ADDRESS);
        serverAddress.GUESTAUTHSERVER_ADDRESS = overwriteIfNotEmpty(cache, "guestAuthServerIP",
                serverAddress.GUESTAUTHSERVER_ADDRESS);
        serverAddress.BILLINGWSERVER_ADDRESS = overwriteIfNotEmpty(cache, "billingGWServerIP",
                serverAddress.BILLINGWSERVER_ADDRESS);
        serverAddress.SCCSERVER_ADDRESS = overwriteIfNotEmpty(cache, "sccServerIP",
                serverAddress.SCCSERVER_ADDRESS);
        serverAddress.LGPROXYSERVER_ADDRESS = overwriteIfNotEmpty(cache, "proxyServerIP",
                serverAddress.LGPROXYSERVER_ADDRESS);
        serverAddress.LGTermsUrl = overwriteIfNotEmpty(cache, "termsURL", serverAddress.LGTermsUrl);
        serverAddress.CDNSERVER_ADDRESS = overwriteIfNotEmpty(cache, "cdnServerIP",
                serverAddress.CDNSERVER_ADDRESS);
        serverAddress.HTTPS_SERVER_ADDRESS = overwriteIfNotEmpty(cache, "httpsServerIP",
                serverAddress.HTTPS_SERVER_ADDRESS);

        // Holder written inside the Function and read after withLoginData returns. The result is
        // correct only if withLoginData calls the Function before it returns.
        Boolean[] isSvrAddrChanged = new Boolean[] {false};
        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Nullable
            @Override
            public LGLoginData apply(@Nullable LGLoginData loginData) {
                if (loginData == null) {
                    loginData = LGLoginData.create(LGCore.getInstance().getsPhase());
                }
                Log.i(TAG,
                        "======[serverAddress(LAN Updated)]====== : " + serverAddress.toString());
                Log.i(TAG, "======[loginData.serverAddress(Stored)]====== : "
                        + loginData.serverAddress().toString());
                // When nothing differs, the same loginData is returned unchanged to withLoginData.
                isSvrAddrChanged[0] = !serverAddress.equals(loginData.serverAddress());
                Log.d(TAG, "isSvrAddrChanged : " + String.valueOf(isSvrAddrChanged[0]));
                if (isSvrAddrChanged[0]) {
                    return loginData.updateServerAddress(serverAddress);
                }
                return loginData;
            }
        });

        return isSvrAddrChanged[0];
    }

    /**
     * Called by the unified callbacks just before they report force update or maintenance.
     */
    private void resetAppInfo() {
        Log.d(TAG, "is called.");
        lanConfigure.clearAppInfoData();
        Log.d(TAG, "is end.");
    }

    /**
     * Reports STAT_SUCCESS right after the delete call returns, without waiting for any callback.
     */
    public void deleteLANInfo() {
        Log.d(TAG, "is called.");
        lanConfigure.deleteLANInfo();
        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS,
                LGLanCommand.LGDeleteLANInfo, new JSONObject(), new JSONObject());
        Log.d(TAG, "is ended.");
    }

    /**
     * Performs the same LanConfigure delete as deleteLANInfo but sends no result to the listener.
     */
    public void deleteLANInfoForNotResponseService() {
        Log.d(TAG, "is called.");
        lanConfigure.deleteLANInfo();
        Log.d(TAG, "is called.");
    }

    /**
     * Sends the text "60" to LanConfigure.getAppInfo. coreCmd and lanCmd are left as they are, so
     * any callback result for this request is tagged with the commands of the latest notice
     * request.
     */
    public void getAppInfoData() {
        Log.d(TAG, "is called.");
        lanConfigure.getAppInfo(String.valueOf(60L));
        Log.d(TAG, "is ended.");
    }

    public String getAppInnerLinkCallbackName() {
        return this.appInnerLinkCallbackName;
    }

    /**
     * Expects JSON text such as {"category":"news","documentId":"12"}. A missing key or malformed
     * text throws and is reported at once as STAT_FAILURE with CMD_LAN and LGGetBoardContent, not
     * with the stored coreCmd and lanCmd that the board callbacks use.
     */
    public void getBoardContent(String data) {
        Log.d(TAG, "getBoardContent. request:" + data);
        try {
            JSONObject JSONData = new JSONObject(data);
            String category = JSONData.getString("category");
            String documentId = JSONData.getString("documentId");
            lanConfigure.getBoardContent(category, documentId);
        } catch (Exception e) {
            JSONObject errorJson = null;
            LGErrorResponse response =
                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
            try {
                errorJson = new JSONObject(gson.toJson(response));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE,
                    LGLanCommand.LGGetBoardContent, errorJson, new JSONObject());
            Log.e(TAG, "getBoardContent", e);
        }
        Log.d(TAG, "getBoardContent - end");
    }

    public void getBoardList(String data) {
        Log.d(TAG, "getBoardList. request:" + data);
        try {
            JSONObject JSONData = new JSONObject(data);
            String category = JSONData.getString("category");
            // getString coerces a numeric nextSeq to text, so both {"nextSeq":10} and
            // {"nextSeq":"10"} parse to 10. A non-numeric value makes Long.parseLong throw, and
            // the failure is reported with LGGetBoardList.
            String strNextSeq = JSONData.getString("nextSeq");
            long nextSeq = Long.parseLong(strNextSeq);
            lanConfigure.getBoardList(category, nextSeq);
        } catch (Exception e) {
            JSONObject errorJson = null;
            LGErrorResponse response =
                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
            try {
                errorJson = new JSONObject(gson.toJson(response));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE,
                    LGLanCommand.LGGetBoardList, errorJson, new JSONObject());
            Log.e(TAG, "getBoardList", e);
        }
        Log.d(TAG, "getBoardList - end");
    }

    /**
     * Needs only a category key. Parse failures are reported with LGGetBoardNewArticleCount and
     * CMD_LAN.
     */
    public void getBoardNewArticleCount(String data) {
        Log.d(TAG, "getBoardContent. request:" + data);
        try {
            JSONObject JSONData = new JSONObject(data);
            String category = JSONData.getString("category");
            lanConfigure.getBoardNewArticleCount(category);
        } catch (Exception e) {
            JSONObject errorJson = null;
            LGErrorResponse response =
                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
            try {
                errorJson = new JSONObject(gson.toJson(response));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
                    LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, errorJson,
                    new JSONObject());
            Log.e(TAG, "getBoardNewArticleCount", e);
        }
        Log.d(TAG, "getBoardNewArticleCount - end");
    }

    /**
     * Clears isMaintenance and records the commands before the request. The callback for this
     * request therefore starts from a cleared maintenance flag and reports under cmd and
     * LGGetNotice.
     */
    public void getNotice(LGCoreCommand cmd, boolean isLogin) {
        isMaintenance = false;
        coreCmd = cmd;
        lanCmd = LGLanCommand.LGGetNotice;
        lanConfigure.getLAN(isLogin);
    }

    public void getNoticeUseOption(LGCoreCommand cmd, String data, boolean isLogin) {
        Log.d(TAG, "getNoticeUseOption. command:" + cmd.getCode() + ", request:" + data
                + ", requestToServer:" + isLogin);
        coreCmd = cmd;
        isMaintenance = false;
        try {
            JSONObject JSONData = new JSONObject(data);
            // getString throws when options is absent, so the key is required. An empty value
            // falls back to a plain request tagged LGGetNotice.
            String options = JSONData.getString("options");
            if (TextUtils.isEmpty(options)) {
                lanCmd = LGLanCommand.LGGetNotice;
                lanConfigure.getLAN(isLogin);
            } else {
                NoticeOption noticeOption = new NoticeOption();
                // A comma splits the codes only when it is not the first character. "0,1" adds
                // forceupdate and maintenance, while ",1" is parsed whole and throws, ending in
                // the failure report. An empty piece, as in "1,,2", also throws, since
                // Integer.parseInt rejects empty text.
                if (options.indexOf(",") > 0) {
                    String[] array = options.split(",");
                    for (int i = 0; i < array.length; i++) {
                        noticeOption.addShowingType(convertStringToNotificationType(array[i]));
                    }
                } else {
                    noticeOption.addShowingType(convertStringToNotificationType(options));
                }
                lanCmd = LGLanCommand.LGGetNoticeWithOption;
                lanConfigure.getLANUseOption(isLogin, noticeOption);
            }
        } catch (Exception e) {
            // Any failure reports STAT_FAILURE with cmd and LGGetNoticeWithOption, even when the
            // options value was empty. coreCmd has already been updated, but lanCmd keeps its
            // previous value if the exception came before it was assigned.
            JSONObject errorJson = null;
            LGErrorResponse response =
                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
            try {
                errorJson = new JSONObject(gson.toJson(response));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            lgLanListener.onResultFromLan(cmd, LGCoreStatus.STAT_FAILURE,
                    LGLanCommand.LGGetNoticeWithOption, errorJson, new JSONObject());
            Log.e(TAG, "getNoticeUseOption", e);
        }
        Log.d(TAG, "getNoticeUseOption - end");
    }

    public String getShowBannerCallbackName() {
        return this.showBannerCallbackName;
    }

    /**
     * The listener is installed first. Then LanConfigure is created with the application context
     * and the stored settings, and only then are the six callbacks and the notice listener
     * registered on it. Calling this again replaces lanConfigure with a new instance.
     */
    public void initialize(LGLanListener listener) {
        Log.d(TAG, "is called. lgLanListener:" + listener);
        this.lgLanListener = listener;

        lanConfigure = new LanConfigure(LGResourceUtil.getContext(), appId, phase, logLevel, whitelist);

        lanConfigure.setLineNoticeCallback(showNoticeCallback, noticeCallback, boardListCallback,
                boardContentCallback, boardNewCountCallback, appInfoDataCallback);
        lanConfigure.setNoticeListener(abstractLineNoticeListener);
    }

    public void setAppInnerLinkCallbackName(String callbackName) {
        this.appInnerLinkCallbackName = callbackName;
    }

    /**
     * An empty or null code falls back to LGCoreConstants.defaultLanguageCode.
     */
    public void setLANLanguageCode(String languageCode) {
        Log.d(TAG, "is called. languageCode:" + languageCode);
        if (TextUtils.isEmpty(languageCode)) {
            Log.d(TAG, "use default languageCode:" + LGCoreConstants.defaultLanguageCode);
            lanConfigure.setLANLangaugeCode(LGCoreConstants.defaultLanguageCode);
        } else {
            lanConfigure.setLANLangaugeCode(languageCode);
            Log.d(TAG, "is ended.");
        }
    }

    /**
     * A null or empty id is skipped, and no call is made to LanConfigure.
     */
    public void setLanUserID(String mid) {
        Log.d(TAG, "is called. mid:" + mid);
        if (!TextUtils.isEmpty(mid)) {
            lanConfigure.setLanUserId(mid);
            Log.d(TAG, "is ended.");
        } else {
            Log.d(TAG, "skip setting userId.");
        }
    }

    /**
     * Failures, including a null model, are only printed and logged. The listener gets no result
     * from this method.
     */
    public void setNoticeReadConfirm(LGLanReadConfirmModel pLGLanReadConfirmModel) {
        Log.d(TAG, "input request:" + pLGLanReadConfirmModel);
        try {
            Long seq = pLGLanReadConfirmModel.id();
            NotificationReadResult readResult =
                    convertToReadResult(pLGLanReadConfirmModel.readConfirmType());
            lanConfigure.setNoticeReadConfirm(seq, readResult);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "invalid input parameter.");
        }
    }

    public void setNoticeStartup() {
        Log.d(TAG, "is called.");
        lanConfigure.setStartup(true);
        Log.d(TAG, "is ended.");
    }

    public void setShowBannerCallbackName(String callbackName) {
        this.showBannerCallbackName = callbackName;
    }

    /**
     * Reports STAT_SUCCESS as soon as showBoardLAN returns. Nothing here waits for the board or
     * checks that it opened.
     */
    public void showBoard(LGLanBoardModel pLGLanBoardModel) {
        Log.d(TAG, "showBoard. request:" + pLGLanBoardModel.toString());
        lanConfigure.showBoardLAN(pLGLanBoardModel.category());
        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS,
                LGLanCommand.LGShowBoard, new JSONObject(), new JSONObject());
        Log.d(TAG, "showBoard - End");
    }

    public void showBoardWithTermId(LGLanBoardModel pLGLanBoardModel) {
        Log.d(TAG, "showBoardWithTermId. request:" + pLGLanBoardModel.toString());
        // An empty or null title uses the two-argument showBoardLAN; otherwise the title goes
        // through showBoardLANWithTitle. Success is reported right after either call.
        if (TextUtils.isEmpty(pLGLanBoardModel.title())) {
            lanConfigure.showBoardLAN(pLGLanBoardModel.category(), pLGLanBoardModel.termId());
        } else {
            lanConfigure.showBoardLANWithTitle(pLGLanBoardModel.category(),
                    pLGLanBoardModel.termId(), pLGLanBoardModel.title());
        }
        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS,
                LGLanCommand.LGShowBoardWithTermId, new JSONObject(), new JSONObject());
        Log.d(TAG, "showBoardWithTermId - End");
    }

    /**
     * Same bookkeeping as getNotice, but it asks LanConfigure to show the notices and tags results
     * with LGShowNotice.
     */
    public void showNotice(LGCoreCommand cmd, boolean isLogin) {
        isMaintenance = false;
        coreCmd = cmd;
        lanCmd = LGLanCommand.LGShowNotice;
        lanConfigure.showLAN(isLogin);
    }

    /**
     * Parses options exactly as getNoticeUseOption does, choosing LGShowNotice for an empty value
     * and LGShowNoticeWithOption otherwise. For the login, billing and internal-check commands,
     * onFinishShowNotifications only reports results under the option commands.
     */
    public void showNoticeUseOption(LGCoreCommand cmd, String data, boolean isLogin) {
        Log.d(TAG, "showNoticeUseOption. command:" + cmd.getCode() + ", request:" + data
                + ", requestToServer:" + isLogin);
        coreCmd = cmd;
        isMaintenance = false;
        try {
            JSONObject JSONData = new JSONObject(data);
            String options = JSONData.getString("options");
            if (TextUtils.isEmpty(options)) {
                lanCmd = LGLanCommand.LGShowNotice;
                lanConfigure.showLAN(isLogin);
            } else {
                NoticeOption noticeOption = new NoticeOption();
                if (options.indexOf(",") > 0) {
                    String[] array = options.split(",");
                    for (int i = 0; i < array.length; i++) {
                        noticeOption.addShowingType(convertStringToNotificationType(array[i]));
                    }
                } else {
                    noticeOption.addShowingType(convertStringToNotificationType(options));
                }
                lanCmd = LGLanCommand.LGShowNoticeWithOption;
                lanConfigure.showLANUseOption(isLogin, noticeOption);
            }
        } catch (Exception e) {
            JSONObject errorJson = null;
            LGErrorResponse response =
                    LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
            try {
                errorJson = new JSONObject(gson.toJson(response));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            lgLanListener.onResultFromLan(cmd, LGCoreStatus.STAT_FAILURE,
                    LGLanCommand.LGShowNoticeWithOption, errorJson, new JSONObject());
            Log.e(TAG, "showNoticeUseOption", e);
        }
        Log.d(TAG, "showNoticeUseOption - End");
    }
}
